/*
 * Entry screen that searches for UPnP media servers and lets the user pick one, or picks the last
 * used one automatically, then opens SeTVMainActivity. It also runs a channel scan when the main
 * screen closed for that reason. onResume reads mInfoMng.mMainCloseReason to choose between the
 * scan and the device search. The search posts MSG_START_DEVICESELECT, which repeats every 100 ms
 * until the main screen is started and opens the select dialog once while mbDialogShowed is false.
 * Server list changes arrive through onDeviceChange, and scan messages arrive on mScanHandler and
 * end by returning to the device search.
 */
package com.gallatec.setv;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.gallatec.setv.adapter.UPnPDeviceAdapter;
import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.server.IDeviceChangeListener;
import com.gallatec.setv.server.SeTVDevice;
import com.gallatec.setv.upnp.DMSDeviceBrocastFactory;
import com.gallatec.setv.upnp.UpnpUtil;
import com.gallatec.setv.util.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;

public class SplashScreen extends Activity implements IDeviceChangeListener, IDeviceSelectDialogDoneListener, IChannelScanDialogDoneListener {
    private static final CommonLog log           = LogFactory.createLog();
    public  static final int MSG_START_DEVICESELECT  = 200;
    public  static final int MSG_START_CHANNELSCAN   = 201;
    /**
     * Posted from updateDeviceList when the last used server shows up again; it selects that
     * server automatically.
     */
    public  static final int MSG_AUTOSTART_PREVIOUS_DEVICE = 202;
    public  static final int SPLASH_FIRST_TIMEINT    = 100; //ms
    public  static final int SPLASH_TIMEINT          = 100; // ms
    public  static final int SPLASH_MATCH_COUNT      = 1;
    public  static final int SPLASH_TIMEOUT          = 30000; //ms
    public  static final int DEMOMODE_TIMEOUT        = 50000; //ms
    
    private DMTInfoManager     mInfoMng           = null;
    private DMTCommandManager  mCommandManager    = null; 
	private int                mTimerValue;
    private SeTVDevice         mSeTVDevice;
    private UPnPDeviceAdapter  mDevAdapter;
    private DMSDeviceBrocastFactory mBrocastFactory;
    /**
     * Chooses between SPLASH_FIRST_TIMEINT and SPLASH_TIMEINT in DoSelectDeviceStart; cleared
     * after the first search.
     */
    private boolean            mbDialogFirst        = true;
    /**
     * True while the device-select dialog is up, so the 100 ms loop shows it only once. Reset when
     * a selection starts the main screen or the dialog is cancelled.
     */
    private boolean            mbDialogShowed       = false;
    /**
     * Set when SeTVMainActivity is started. It stops the select loop and turns later selections
     * into no-ops until onResume clears it.
     */
    private boolean            mbActivityStarted    = false;
    
    private View               mAnimViewLoading;
    private AnimationDrawable  mAnimDrawableLoading;
    private DeviceSelectFragment mDSF    = null;
    private ChannelScanFragment  mCSF    = null;
    private FragmentTransaction  mFT     = null;
    
    /**
     * Server whose UDN matches the last used one; consumed and cleared by
     * MSG_AUTOSTART_PREVIOUS_DEVICE.
     */
    private Device mPreviousDevice       = null;
    
    private Handler  mHandlerSplash = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_DEVICESELECT:
				// The loop re-posts itself every SPLASH_TIMEINT until starting the main screen
				// sets mbActivityStarted. An exception from the dialog is logged so the loop keeps
				// running.
				if (!mbActivityStarted) {
					try{
						retryDeviceSelectDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandlerSplash.sendEmptyMessageDelayed(MSG_START_DEVICESELECT, SPLASH_TIMEINT);
				}
				break;		
			case MSG_AUTOSTART_PREVIOUS_DEVICE:
				log.d("received MSG_AUTOSTART_PREVIOUS_DEVICE");
				// updateDeviceList can post this message several times; only the first one finds
				// mPreviousDevice set, and later ones do nothing.
				if (mPreviousDevice != null) {
					if (mDSF != null && mDSF.isVisible()) {
						// The open select dialog is closed first so it does not remain over the
						// started main screen.
						mDSF.dismiss();
						mDSF = null;
					}
					// Goes through the same path as a user choice, which does nothing if the main
					// screen has already started.
					onDeviceSelectDialogDone(mPreviousDevice);
					mPreviousDevice = null;
				}
				break;
			}
		}
    };
    
    /**
     * Receives the command manager's scan messages once DoChannelScanStart has set it as the UI
     * callback handler. A socket disconnect is handled like the end of the scan.
     */
    private Handler  mScanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DMTCommandManager.MSGCMD_UI_SCAN_START: // scan dialog start
				DoChannelScanDialogStart(msg);
				break;
			case DMTCommandManager.MSGCMD_UI_SCAN_UPDATE: // scan dialog update
				DoChannelScanDialogUpdate(msg);
				break;
			case DMTCommandManager.MSGCMD_UI_SCAN_FOUND: // scan dialog update found
				DoChannelScanDialogUpdateFound(msg);
				break;
			case DMTCommandManager.MSGCMD_UI_SCAN_END: // scan dialog done
				DoChannelScanDialogDone();
				break;
			case DMTCommandManager.MSGCMD_UI_SOCKETDISCONNECT: // UI socket disconnected
				handleUISocketDisconnect();
			}
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        mTimerValue       = 0;
        mSeTVDevice       = SeTVDevice.getInstance(this);
        // The adapter starts empty and is filled from the DMS list by refreshData.
        mDevAdapter       = new UPnPDeviceAdapter(this, new ArrayList<Device> ());
        mBrocastFactory   = new DMSDeviceBrocastFactory(this);
        mBrocastFactory.registerListener(this);
        mAnimViewLoading  = findViewById(R.id.splash_loading_panel);
        ImageView animation_view = (ImageView)findViewById(R.id.loading_animation_view);
        mAnimDrawableLoading = (AnimationDrawable) animation_view.getBackground();
        mCommandManager  = SeTVApplication.getInstance().getCommandManager();
        mCommandManager.setStatusCallbackHandler(null);
        mInfoMng = SeTVApplication.getInstance().getInfoManager();
    }
 
	protected void onResume() {
		log.d("SplashScreen.onResume");
		// Clearing the flag on each return lets the select loop and a selection start the main
		// screen again.
		mbActivityStarted = false;
		mTimerValue       = 0;
		
		// The reason left by the main screen is read once and reset to NORMAL, so a later resume
		// takes the normal path.
		if (mInfoMng.mMainCloseReason == DMTInfoManager.ACTIVITY_CLOSE_REASON_SCAN) {
			log.d("SplashScreen.onResume - ACTIVITY_CLOSE_REASON_SCAN");
			mInfoMng.mMainCloseReason = DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL;
			mInfoMng.mbLoadLocalImageItem = true;
			// The loading animation is hidden while the scan dialog reports progress.
			showAnimViewLoading(false);
			DoChannelScanStart();
		} else if (mInfoMng.mMainCloseReason == DMTInfoManager.ACTIVITY_CLOSE_REASON_UPGRAADE) {
			log.d("SplashScreen.onResume - ACTIVITY_CLOSE_REASON_UPGRAADE");
			mInfoMng.mMainCloseReason = DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL;
			// On an upgrade return the known servers are cleared, so the list is rebuilt by the
			// new search.
			mSeTVDevice.clearDMSDevice();
			showAnimViewLoading(true);
			DoSelectDeviceStart();
		} else if (mInfoMng.mMainCloseReason == DMTInfoManager.ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT) {
			log.d("SplashScreen.onResume - ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT");
			mInfoMng.mMainCloseReason = DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL;
			mSeTVDevice.exitSearch();
			showAnimViewLoading(true);
			DoSelectDeviceStart();
        } else {
        	log.d("SplashScreen.onResume - NORMAL");
        	// A scan dialog left from an earlier scan is closed before the search.
        	if (mCSF != null) {
        		mCSF.dismiss();
        		mCSF = null;
        	}
        	showAnimViewLoading(true);
        	DoSelectDeviceStart();
        }
        super.onResume();
	}
	
	protected void onPause () {
        super.onPause();
	}
	
	protected void onStop () {
		super.onStop();
	}
	
	protected void onDestroy() {
		mBrocastFactory.unRegisterListener();
		// The device-select loop and a pending automatic start end with the splash.
		mHandlerSplash.removeCallbacksAndMessages(null);
	    super.onDestroy();  
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean bConsume = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back always finishes the splash and is reported as consumed.
    		finish();
    		bConsume = true;
    	} else {
    		bConsume = super.onKeyDown(keyCode, event);
    	}
    	return bConsume;
    }
	
    public void showAnimViewLoading(boolean isShow) {
    	if (isShow) {
    		mAnimDrawableLoading.start();
			mAnimViewLoading.setVisibility(View.VISIBLE);
    	} else {
    		mAnimDrawableLoading.stop();
			mAnimViewLoading.setVisibility(View.INVISIBLE);
    	}
    }
    
    //////////////////////////////////////////////////////////////////////////////
	// Private Method - Device Select
    //////////////////////////////////////////////////////////////////////////////

    private void updateDeviceList() {
    	// Called on each DMS change. An empty list switches the device list into demo mode, the
    	// adapter and any open dialog are refreshed, and the last used server is looked for by
    	// UDN.
    	List<Device> list = mSeTVDevice.getDMSDeviceList();
		int nListSize = list.size();
		if (nListSize > 0) {
			mInfoMng.mIsDeviceListDemoMode = false;
		} else {
			mInfoMng.mIsDeviceListDemoMode = true;
		}
		mDevAdapter.refreshData(list);
		if (mDSF != null) {
			mDSF.updateControls();
		}
		
		log.d("last UDN (" + mInfoMng.mLastDeviceUDN + ")");
		for (int i = 0; i < list.size(); i++) {
			Device device = list.get(i);
			String strUDN = device.getUDN();
			log.d("UDN (" + strUDN + ")");
			// The first match is remembered and an automatic selection is posted 1.5 s later; each
			// call that finds the server posts another message.
			if (strUDN.equals(mInfoMng.mLastDeviceUDN)) {
				mPreviousDevice = device;
				mHandlerSplash.sendEmptyMessageDelayed(MSG_AUTOSTART_PREVIOUS_DEVICE, 1500);
				break;
			}
		}
    }

	private void DoSelectDeviceStart() {
		// Any running command thread is destroyed before a new server is searched for.
		mCommandManager.DestroyCmdThread();
		
		List<Device> list = mSeTVDevice.getDMSDeviceList();
		int nListSize = list.size();
		// The demo flag is set from the servers already known; updateDeviceList corrects it as
		// servers are found.
		if (nListSize > 0) {
			mInfoMng.mIsDeviceListDemoMode = false;
		} else {
			mInfoMng.mIsDeviceListDemoMode = true;
		}
		mSeTVDevice.startSearch();
		// Both delays are 100 ms, so the first and later searches start the dialog loop at the
		// same pace.
		if (mbDialogFirst) {
			mHandlerSplash.sendEmptyMessageDelayed(MSG_START_DEVICESELECT, SPLASH_FIRST_TIMEINT);
			mbDialogFirst = false;
		} else {		
			mHandlerSplash.sendEmptyMessageDelayed(MSG_START_DEVICESELECT, SPLASH_TIMEINT);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// DMS Found
    //////////////////////////////////////////////////////////////////////////////
	@Override
	public void onDeviceChange(int nDeviceType, boolean isSelDeviceChange) {
		// Only media server changes refresh the list; a failure there is logged and not passed
		// back to the caller.
		if (nDeviceType == DEVICETYPE_DMS) {
			try{
				updateDeviceList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Device Select
    //////////////////////////////////////////////////////////////////////////////
	
	private void retryDeviceSelectDialog() {
		// Shows the dialog only once until mbDialogShowed is cleared; the adapter is refreshed
		// first so the dialog opens with the current list.
		if (!mbDialogShowed) {
			mbDialogShowed = true;
			mFT = getFragmentManager().beginTransaction();
			mDSF = DeviceSelectFragment.newInstance();
			mDSF.setDeviceAdapter(mDevAdapter);
			List<Device> list = mSeTVDevice.getDMSDeviceList();
			mDevAdapter.refreshData(list);
			mDSF.showDialog(mFT, "select device");
		}
	}
    
    public void onDeviceSelectDialogDone(Device selDevice) {
    	if (!mbActivityStarted) {
    		log.d("onDeviceSelectDialogDone");;
			// With an empty list the main screen starts in demo mode, and selDevice is ignored.
			if (mInfoMng.mIsDeviceListDemoMode) {
				mInfoMng.mIsDemoMode = true;
				mbActivityStarted    = true;
				mbDialogShowed       = false;
				startActivity(new Intent(SplashScreen.this, SeTVMainActivity.class));
			} else {
				// A null selection starts nothing, so mbActivityStarted stays false and the select
				// loop keeps running.
				if (selDevice != null) {
					mbActivityStarted = true;
					mInfoMng.mIsDemoMode = false;
					mSeTVDevice.setDMSSelectedDevice(selDevice);
					// The server IP and the device are stored before CreateCmdThread runs.
					mInfoMng.setServerIP(UpnpUtil.getDeviceIP(selDevice));
					mCommandManager.setDevice(selDevice);
					mCommandManager.CreateCmdThread();
					// clear previous view mode
					mInfoMng.mViewMode = DMTInfoManager.VIEWMODE_SINGLE;
					String strUDN = selDevice.getUDN();
					// The media item list is reset only when the server differs from the last one;
					// selecting the same UDN again keeps it.
					if (!strUDN.equals(mInfoMng.mLastDeviceUDN)) {
						mInfoMng.mLastDeviceUDN = selDevice.getUDN();
						mInfoMng.resetMediaItemList();
					}
					mbDialogShowed = false;
					startActivity(new Intent(SplashScreen.this, SeTVMainActivity.class));
				}
			}			
		}
	}
	
	/**
	 * Cancelling the select dialog finishes the splash; pending handler messages are then removed
	 * in onDestroy.
	 */
	public void onDeviceSelectDialogCancel() {
    	mbDialogShowed = false;
		this.finish();
	}
    
	//////////////////////////////////////////////////////////////////////////////
	// Channel Scan
    //////////////////////////////////////////////////////////////////////////////
    public void handleUISocketDisconnect() {
		log.d("SplashScreen.handleUISocketDisconnect");
		DoChannelScanDialogDone();
	}
    
    public void DoChannelScanStart() {
		// The scan callbacks (MSGCMD_UI_SCAN_* and MSGCMD_UI_SOCKETDISCONNECT) go to mScanHandler,
		// so the handler is set before the scan is requested.
		mCommandManager.setCallbackUIHandler(mScanHandler);
		mCommandManager.sendDoScanStart();
	}
	
	// Scan Callback
	public void DoChannelScanDialogStart(Message msg) {
		// Each start message opens a new scan dialog and replaces mCSF.
		mFT = getFragmentManager().beginTransaction();
		mCSF = ChannelScanFragment.newInstance();
		mCSF.showDialog(mFT, "Scan Channel...");
	}
	
	public void DoChannelScanDialogUpdate(Message msg) {
		// Progress that arrives before the dialog exists or after it closed is dropped. The bundle
		// carries Percent, NCURSEEK and NMAXSEEK.
		if (mCSF != null) {
			Bundle data = msg.getData();
			if (data != null) {
				int nPercent = data.getInt("Percent");
				int nCur     = data.getInt("NCURSEEK");
				int nMax     = data.getInt("NMAXSEEK");
				mCSF.updateProgress(nPercent, nCur, nMax);
			}
		}
	}
	
	public void DoChannelScanDialogUpdateFound(Message msg) {
		if (mCSF != null) {
			Bundle data = msg.getData();
			if (data != null) {
				int found_channel = data.getInt("found_channels");
				mCSF.updateFoundChannel(found_channel);
			}
		}	
	}
	
	/**
	 * The end of a scan returns to the device search.
	 */
	public void DoChannelScanDialogDone() {
		if (mCSF != null) {
			mCSF.dismiss();
			mCSF = null;
		}
		
		DoSelectDeviceStart();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Interface - IChannelScanDialogDoneListener
    //////////////////////////////////////////////////////////////////////////////
	public void onChannelScanDialogDone() {
		// Done and cancel of the scan dialog act the same way: close the dialog, send the scan
		// cancel, then search again.
		if (mCSF != null) {
			mCSF.dismiss();
			mCSF = null;
		}
		mCommandManager.sendDoScanCancel();
		// The device search restarts 1.5 s after the cancel is sent, without blocking the UI
		// thread meanwhile.
		mHandlerSplash.postDelayed(mSelectDeviceStartRunnable, 1500);
	}
	
	public void onChannelScanDialogCancel() {
		if (mCSF != null) {
			mCSF.dismiss();
			mCSF = null;
		}
		mCommandManager.sendDoScanCancel();
		mHandlerSplash.postDelayed(mSelectDeviceStartRunnable, 1500);
	}

	/**
	 * Shared by both scan dialog exits; removed with the other handler messages in onDestroy.
	 */
	private final Runnable mSelectDeviceStartRunnable = new Runnable() {
		@Override
		public void run() {
			DoSelectDeviceStart();
		}
	};
}
