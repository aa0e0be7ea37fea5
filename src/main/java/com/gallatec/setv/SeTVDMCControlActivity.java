/*
 * Activity that casts TV channels from a selected media server to a selected renderer over UPnP,
 * showing either one channel or a four-tile mosaic, with draggable channel lists, volume and
 * brightness gestures and a banner ad. Channel choices go from the list touch callbacks through
 * setCurrentChannel, or through the staged mosaic copy, into the shared DMTInfoManager, and then
 * into VideoDMCControlCenter and DMTCommandManager requests. Replies come back through
 * onVideoDMCControlCenterCallback, onPlayEngineCallBack and DMTCommandManagerUpdateHandler.
 * protectChannelChange locks input from the start of a change until playback reports play,
 * completion, error or a stop command. One Handler timer hides the system UI and centre overlays a
 * few seconds after the last interaction, and that hide is also when staged mosaic edits take
 * effect.
 */
package com.gallatec.setv;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.setv.adapter.ChannelListAdapter;
import com.gallatec.setv.adapter.FavoriteChannelListAdapter;
import com.gallatec.setv.adapter.MultiChannelListAdapter;
import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.ChannelImageManager;
import com.gallatec.setv.data.DMTDemoXMLItem;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.data.DMTOneChannel;
import com.gallatec.setv.data.DOMParserTextXML;
import com.gallatec.setv.server.IDeviceChangeListener;
import com.gallatec.setv.server.SeTVDevice;
import com.gallatec.setv.upnp.DMRDeviceBrocastFactory;
import com.gallatec.setv.upnp.DMSDeviceBrocastFactory;
import com.gallatec.setv.upnp.MultiPointController;
import com.gallatec.setv.util.CommonUtil;
import com.gallatec.setv.util.LogFactory;
import com.gallatec.setv.util.SystemUiHider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.CommonLog;

public class SeTVDMCControlActivity extends ActionBarActivity implements IDeviceChangeListener, OnClickListener,
    VideoDMCControlCenter.IVideoDMCControlCenterCallback, ChannelListTouchListener.ChannelListTouchCallback,
    FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback,
    MultiChannelListTouchListener.MultiChannelListTouchCallback, ServerMessageFragment.IServerMessageDialogDoneListener {

	private static final CommonLog log = LogFactory.createLog();
	private int mStreamType;

	private TextView mBtnBack;
	private ImageButton mBtnChannelMode;
	private TextView mLine1;
	private View mChannelLayoutChannel;
	private View mChannelLayoutFavorite;
	private View mChannelLayoutMulti;
	private ChannelListAdapter mChannelListAdapter;
	private FavoriteChannelListAdapter mFavoriteChannelListAdapter;
	private MultiChannelListAdapter mMultiChannelListAdapter;
	private ChannelListView mChannelListView;
	private FavoriteChannelListView mFavoriteChannelListView;
	private MultiChannelListView mMultiChannelListView;
	private ImageButton mChannelListLeft;
	private ImageButton mChannelListRight;
	private ImageButton mFavoriteChannelListLeft;
	private ImageButton mFavoriteChannelListRight;
	private ImageButton mMultiChannelListLeft;
	private ImageButton mMultiChannelListRight;
	/**
	 * Selected media server and renderer, read from SeTVDevice in initData; both stay null in demo
	 * mode.
	 */
	private Device mDMSDevice;
	private Device mDMRDevice;
	/**
	 * Device-change broadcasters; outside demo mode onResume registers this activity with them and
	 * onPause unregisters it.
	 */
	private DMSDeviceBrocastFactory mDMSBrocastFactory;
	private DMRDeviceBrocastFactory mDMRBrocastFactory;
	
	/**
	 * Renderer volume range and last known level. The max stays 100 until DMCCALLBACK_VOLUME_MAX
	 * reports the real one; the current level is refreshed by DMCCALLBACK_VOLUME_CUR, by the
	 * volume keys and by the volume gesture.
	 */
	private int mDMR_Device_Max_Volume = 100;
	private int mDMR_Device_Cur_Volume = 0;
	/**
	 * Device volume step for the hardware volume keys, set to max / MAX_STEP_VOLUME once the
	 * renderer reports its max; it is 1 until then.
	 */
	private int mVolumeIncrement = 1;
	
	public AnimationDrawable mAnimDrawableLoading;
	private View mLayout_single;
	private View mLayout_multi;
	private ImageView mImg_channel;
	private TextView mTxt_channel;
	private TextView mTxt_channel_noimage;
	private ImageView mImg_channel_lu;
	private TextView mTxt_channel_lu;
	private TextView mTxt_channel_lu_noimage;
	private ImageView mImg_channel_ru;
	private TextView mTxt_channel_ru;
	private TextView mTxt_channel_ru_noimage;
	private ImageView mImg_channel_lb;
	private TextView mTxt_channel_lb;
	private TextView mTxt_channel_lb_noimage;
	private ImageView mImg_channel_rb;
	private TextView mTxt_channel_rb;
	private TextView mTxt_channel_rb_noimage;

	private View mlayout_multi_lt;
	private View mlayout_multi_rt;
	private View mlayout_multi_lb;
	private View mlayout_multi_rb;
	private View mlayout_multi_lt_sound;
	private View mlayout_multi_rt_sound;
	private View mlayout_multi_lb_sound;
	private View mlayout_multi_rb_sound;

	private Drawable mLayoutBorder;
	private Drawable mLayoutBorderTransparent;

	/**
	 * Floating view that follows a dragged channel; the single and favorite lists share
	 * mImageDrag, the multi list uses mMultiImageDrag.
	 */
	private View mImageDrag = null;
	private View mMultiImageDrag = null;

	private SeTVCastViewTouchListner mTouchListner = null;

	/**
	 * List panel currently slid into view, chosen in ShowChannelListView.
	 */
	private View mChannelLayoutCur = null;

	/**
	 * Split point for drop quadrants, measured on first use from the bottom-right tile and cached
	 * while the x value is non-zero; all three FindViewRegion callbacks share it.
	 */
	private int mChannelIconCenterX = 0;
	private int mChannelIconCenterY = 0;

	/**
	 * Quadrant the drag last hovered over; -1 before any move, which matches no case in the
	 * highlight switches.
	 */
	private int mPrevMovePosition = -1;

	/**
	 * Created in initData outside demo mode with the selected renderer and a MultiPointController;
	 * its results come back through onVideoDMCControlCenterCallback and onPlayEngineCallBack.
	 */
	private VideoDMCControlCenter mVideoDMCControlCenter = null;
	private MultiPointController mController = null;

	private SeTVDevice mSeTVDevice = null;
	private DMTInfoManager mInfoMng = null;
	private ChannelImageManager mImageManager = null;
	private DMTCommandManager mCommandManager = null;
	
	private ImageView mBackgroundImage;
	/**
	 * Created in initData and handed to the command manager in onResume, so server replies reach
	 * the UI.
	 */
	DMTCommandManagerUpdateHandler mDMTCommandManagerUpdateHandler = null;

	public View mAnimViewBright;
	public View mAnimViewVolume;
	public View mAnimViewLoading;

	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final int AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO = 6000;
	private static final boolean TOGGLE_ON_CLICK = true;

	private static final int HIDER_FLAGS = 6;

	private SystemUiHider mSystemUiHider;

	AdView mAdView = null;

	/**
	 * Which centre overlay is showing, tracked in mCurCenterControl; only one shows at a time, and
	 * CONTROL_ALL is used only to hide every overlay.
	 */
	private static final int CONTROL_NONE = 0;
	private static final int CONTROL_VOLUME = 1;
	private static final int CONTROL_BRIGHT = 2;
	private static final int CONTROL_LOADING = 3;
	private static final int CONTROL_ALL = 10;
	/**
	 * Progress bars run 0..1000 so gesture offsets move in finer steps than percent; MAX_STEP_*
	 * sets the 0..15 number printed over each bar.
	 */
	private static final int CONTROL_PROGRESS_MAX = 1000;
	private static final int MAX_STEP_VOLUME = 15;
	private static final int MAX_STEP_BRIGHT = 15;
	
	ChannelListTouchListener mChannelListTouchListener = null;
	FavoriteChannelListTouchListener mFavoriteChannelListTouchListener = null;
	MultiChannelListTouchListener mMultiChannelListTouchListener = null;

	/**
	 * Current volume and brightness as percents, kept in step with the bars by setProgressVolume
	 * and setProgressBright.
	 */
	public int mPercentVolumeCur = 0;
	public int mPercentBrightCur = 0;
	public int mCurCenterControl = CONTROL_NONE;
	public TextView mAnimTextViewBright = null;
	public TextView mAnimTextViewVolume = null;
	public View mViewPanelBright = null;
	public View mViewPanelVolume = null;
	/**
	 * Brightness mode at creation, so onDestroy can switch automatic mode back on after
	 * setControlBright forced manual mode.
	 */
	public int mPreviousBrightnessMode = 0;
	
	/**
	 * Staging copy of the four mosaic channels: drops in four-tile view edit only this copy, and
	 * the system UI hide listener in onCreate commits it to mInfoMng.mCurChannelMulti.
	 */
	private DMTOneChannel mCurMosaicMulti = null;
	
	public VerticalProgressBar mProgressBright;
	public VerticalProgressBar mProgressVolume;
	
	/**
	 * Set when setChannelDrop changed the staging copy; cleared when the list panel is shown and
	 * when the hide listener handles the edit.
	 */
	private boolean mCurMosaicMultiModified = false;

	/**
	 * Set when a mosaic stop is sent with playback to follow; handleUIMosaicStop consumes it and
	 * calls goVideoPlayback.
	 */
	private boolean mbAutoPlayChannel = false;
	/**
	 * Set by onPause and cleared in onDestroy; while set, onResume does not restart playback, so
	 * only the first resume after creation starts a cast.
	 */
	private boolean mbPausedForSystemSleep = false;
	/**
	 * Mirror of the last protectChannelChange argument.
	 */
	private boolean mbProtectChannelChange = false;
	
	private int mStatusBarHeight = 0;
	/**
	 * 0 means not known yet; getActionBarHeight then falls back to 64dp.
	 */
	private int mActionBarHeight = 0;
	
	/**
	 * Reads the platform status_bar_height dimension by name; when the resource is not found the
	 * result is 0, and the action bar custom view then gets no top margin.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId =
			getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Rounds dp times display density; 64dp at density 2.0 gives 128 px, at 1.5 gives 96 px.
	 */
	private int dpToPx(int dp) {
		float density = getApplicationContext().getResources()
			.getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	/**
	 * Fills mActionBarHeight with 64dp only while it is still 0, and returns the cached value
	 * afterwards.
	 */
	public int getActionBarHeight() {
		if(mActionBarHeight == 0)
			mActionBarHeight = dpToPx(64);
		return mActionBarHeight;
	}
	
	/**
	 * Adds the view's left offset to that of each ancestor up to, but not including, the root
	 * view; e.g. left 20 inside a parent at left 300 whose parent is the root gives 320.
	 */
	private int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Same walk as getRelativeLeft, summing top offsets to give the view's y.
	 */
	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// These flags are added before super.onCreate and setContentView; the action bar custom
		// view below gets a top margin of the status bar height so it sits below the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setv_dmc_control);

		// Application-wide managers; this activity reads and writes the current channel, view
		// mode, list mode and audio region on mInfoMng.
		mInfoMng = SeTVApplication.getInstance().getInfoManager();
		mImageManager = SeTVApplication.getInstance().getChannelImageManager();
		mCurMosaicMulti = new DMTOneChannel();
		
        try {
        	// If the setting is missing, the mode stays 0, which is not automatic, so onDestroy
        	// restores nothing.
        	mPreviousBrightnessMode = CommonUtil.getCurrentBrightnessMode(this);
		} catch (SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		
		mStatusBarHeight = getStatusBarHeight();
		
        final ActionBar actionBar = getSupportActionBar();
        
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_cast_layout, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 0;
        lp.rightMargin = 30;
        lp.topMargin = mStatusBarHeight;
        actionBar.setCustomView(mCustomView, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        
        // Before layout this height is 0, so getActionBarHeight later substitutes 64dp.
        mActionBarHeight = mCustomView.getHeight();
        mCustomView.setOnClickListener(this);
        
        final View mainLayoutListView = findViewById(R.id.main_layout_listview);
        mainLayoutListView.setOnClickListener(this);
        
		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		// Demo mode hides the channel list and always uses the four-tile view.
		if(mInfoMng.mIsDemoMode) {
			mainLayoutListView.setVisibility(View.INVISIBLE);
			mInfoMng.mViewMode = DMTInfoManager.VIEWMODE_FOUR;
		}

		mShortAnimTime = getResources().getInteger(R.integer.setv_animation_time);
		
		boolean hasPermanentMenuKey = ViewConfiguration.get(this)
			.hasPermanentMenuKey();
		boolean hasVirtualKeys;
		// Devices without a permanent menu key are treated as having on-screen navigation keys.
		if(hasPermanentMenuKey) {
			hasVirtualKeys = false;
		} else {
			hasVirtualKeys = true;
		}
		
		mSystemUiHider = SystemUiHider.getInstance(this, mBackgroundImage, HIDER_FLAGS);
		mSystemUiHider.setup();
		mSystemUiHider.setHasVirtualKeys(hasVirtualKeys);

		// Runs when the system UI is shown or hidden: it slides the channel list in or out,
		// restarts the auto-hide timer when shown, and on hide commits any staged mosaic edit.
		mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
			int nChannellistTopY = 0;
			int nChannellistBottomY = 0;
			// Cached values.
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			@Override
			public void onVisibilityChange(boolean visible) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					// Positions are measured on first use and cached in the listener; a value
					// still 0 is read again on the next call.
					if(nChannellistTopY == 0)
						nChannellistTopY = getActionBarHeight();
					if(nChannellistBottomY == 0) {
						nChannellistBottomY = mainLayoutListView.getBottom();
					}
					ViewPropertyAnimator objAni = mainLayoutListView.animate();
					// Shown, the list moves down to the action bar height; hidden, it moves up by
					// three times its bottom edge, e.g. bottom 200 gives -600, well above the
					// screen.
					objAni.translationY(visible ? nChannellistTopY : -nChannellistBottomY * 3);
					objAni.setDuration(mShortAnimTime);
					objAni.start();
				} else {
					// Below HONEYCOMB_MR2 the list is shown or hidden without animation.
					mainLayoutListView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}

				if(visible) {
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
				
				// Edits dropped onto the mosaic while the list was open take effect here, so
				// several drops cost a single restart.
				if(!visible && mCurMosaicMultiModified == true) {					
					mCurMosaicMultiModified = false;
					
					// Different channels: lock input, commit the staged set and stop the cast with
					// a mosaic play to follow; same channels but a different audio region: only an
					// audio selection is sent.
					if(mInfoMng.mCurChannelMulti.isEqualChannels(mCurMosaicMulti) == false) {
						// Need to restart play
						onPlayEngineCallBack(VideoDMCControlCenter.PLAYER_LOADING);
	   	  		     	mInfoMng.mCurChannelMulti.copy(mCurMosaicMulti);
	   	  		     	mVideoDMCControlCenter.stopCastMediaAndMosaicPlay();
					} else if(mCommandManager.mnMosaicAudioChannel != mInfoMng.mChannelRegion) {
						// Need to request audio change
						setCurrentAudioToServer(mInfoMng.mChannelRegion);
					}
				}
			}
		});

		mBackgroundImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		// Background gestures: with bLeft true a scroll changes renderer volume, otherwise screen
		// brightness, each with its centre overlay; a tap toggles the system UI.
		mTouchListner = new SeTVCastViewTouchListner(this, mBackgroundImage) {
			@Override
			public boolean onScrollControl(boolean bLeft, int nOffset) {
				if(bLeft) {
					if(mCurCenterControl != CONTROL_VOLUME) {
						showCenterControl(CONTROL_VOLUME, true);
					}
					setControlVolume(nOffset);
				} else {
					if(mCurCenterControl != CONTROL_BRIGHT) {
						showCenterControl(CONTROL_BRIGHT, true);
					}
					setControlBright(nOffset);
				}
				
				// Each scroll step pushes the auto-hide back, so the overlay stays while the
				// finger moves.
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
				return true;
			}

			@Override
			public boolean onClickBackground(float left, float top) {
				if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
					ShowMainView(mInfoMng.mViewMode, 0);
					if(!mSystemUiHider.isVisible()) {
						showCenterControl(CONTROL_ALL, false);
						mSystemUiHider.show();
					} else{
						HideAllUIControl();
					}
				}
				else {
					ShowMainView(mInfoMng.mViewMode, mInfoMng.mChannelRegion);
					if(!mSystemUiHider.isVisible()) {
						showCenterControl(CONTROL_ALL, false);
						mSystemUiHider.show();
					} else{
						HideAllUIControl();
					}
				}
				return false;
			}
		};
		mBackgroundImage.setOnTouchListener(mTouchListner);

		// Show the controls again when the navigation bar reappears.
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					if(!mSystemUiHider.isVisible()) {
						mSystemUiHider.show();
					}
					
				}
			}
		});
		setupActionBar();
		// If the setting is missing, mPercentBrightCur stays 0 and the brightness bar starts
		// empty.
		try {
			mPercentBrightCur = CommonUtil.getCurrentBrightness(this);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		// initView must run first, since initData attaches adapters to the list views it looks up.
		initView();
		initData();
		
		mAdView = (AdView) findViewById(R.id.bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Trigger the initial hide() shortly after the activity has been
		// created, to briefly hint to the user that UI controls
		// are available.
		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}
	
	@Override
	protected void onResume() {
		log.d("onResume() was called");

		// Outside demo mode, closes at once if no media server is selected; otherwise re-registers
		// the device listeners and routes command replies to the UI handler before any request is
		// sent.
		if (!mInfoMng.mIsDemoMode) {
			if (mSeTVDevice.getDMSSelectedDevice() == null) {
				this.finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
				super.onResume();
				return;
			}
			mDMSBrocastFactory.registerListener(this);
			mDMRBrocastFactory.registerListener(this);
			mCommandManager.setCallbackUIHandler(mDMTCommandManagerUpdateHandler);
		}

		// Asks the renderer for its max and current volume; the answers arrive in
		// onVideoDMCControlCenterCallback.
		mVideoDMCControlCenter.getMaxVolume();
		mVideoDMCControlCenter.getVolume();
		
		mAdView.resume();

		setCurrentChannelDrawUI(mInfoMng.mChannelRegion);

		if (!mInfoMng.mIsDemoMode) {
			ShowChannelListView(mInfoMng.mViewMode);
			ShowMainView(mInfoMng.mViewMode, mInfoMng.mChannelRegion);
			// Favorites mode is shown as the selected state of the channel-mode button.
			if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_FAV) {
				mBtnChannelMode.setSelected(true);
			} else {
				mBtnChannelMode.setSelected(false);
			}

			mSystemUiHider.show();
			
		} else {
			// In demo mode the list is hidden, so switching list mode is disabled.
			mBtnChannelMode.setEnabled(false);
		}

		// Input is locked before the cast starts and unlocked by the play-engine callbacks, or at
		// once by goVideoPlayback when no URL is found.
		if(!mbPausedForSystemSleep) {
			protectChannelChange(true);
			goVideoPlayback();
		}
		mInfoMng.mIsDmrPlaying = true;
		
		mLine1.setText(getString(R.string.ccl_casting_to_device, mDMRDevice.getFriendlyName()));
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops device-change callbacks while in the background; mbPausedForSystemSleep keeps the
		// next onResume from restarting playback.
		if (!mInfoMng.mIsDemoMode) {
			mDMSBrocastFactory.unRegisterListener();
			mDMRBrocastFactory.unRegisterListener();
		}
		
		mAdView.pause();
		
		mbPausedForSystemSleep = true;

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		mAdView.destroy();
		
		mInfoMng.save();

		super.onDestroy();
		mbPausedForSystemSleep = false;

		// Automatic brightness is restored only when it was on at creation; a manual mode is left
		// as setControlBright set it.
		if(mPreviousBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
			CommonUtil.setCurrentBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, this);
	}

	private void doStopCasting() {
		// Stops the cast only when the control centre reports remote playback.
		if (mVideoDMCControlCenter.isRemoteMoviePlaying()) {
			mVideoDMCControlCenter.stopCastMedia();
		}
	}

	/**
	 * Volume keys step the renderer volume by mVolumeIncrement and then fall through to super;
	 * back closes through finishMainActivity and returns without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			onVolumeChange(mVolumeIncrement);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			onVolumeChange(-mVolumeIncrement);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
			return handled;
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	private void onVolumeChange(int nIncrement) {
		if (mVideoDMCControlCenter != null) {
			// Builds on the last volume recorded in mDMR_Device_Cur_Volume and records the new one
			// there.
			int nVolume = mDMR_Device_Cur_Volume + nIncrement;
			mDMR_Device_Cur_Volume = nVolume;
			mVideoDMCControlCenter.setVolume(nVolume);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	/**
	 * Every menu item is reported as handled without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Tile and tile caption ids map to regions 0 top-left, 1 top-right, 2 bottom-left, 3
	 * bottom-right; the highlight moves first, then the audio request is sent. Every click,
	 * matched or not, restarts the auto-hide timer.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			this.finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
			break;
		case R.id.btnChannelMode:
			// The visible panel slides out before mChannelSwitch changes, because
			// HideChannelListView picks its panel from the current switch.
			HideChannelListView();
			mBtnChannelMode.setSelected(!mBtnChannelMode.isSelected());
			if(mBtnChannelMode.isSelected())
				mInfoMng.mChannelSwitch = CHANNELLISTMODE_FAV;
			else
				mInfoMng.mChannelSwitch = CHANNELLISTMODE_ALL;
			ShowChannelListView(mInfoMng.mViewMode);
			break;
		case R.id.btnChannelListLeft:
		case R.id.btnFavoriteChannelListLeft:
		case R.id.btnMultiChannelListLeft:
			scrollChannelListLeft();
			break;
		case R.id.btnChannelListRight:
		case R.id.btnFavoriteChannelListRight:
		case R.id.btnMultiChannelListRight:
			scrollChannelListRight();
			break;
		case R.id.image_multiview_LT:
		case R.id.channel_content_lu:
			setCurrentAudioUI(0);
			setCurrentAudioToServer(0);
			break;
		case R.id.image_multiview_RT:
		case R.id.channel_content_ru:
			setCurrentAudioUI(1);
			setCurrentAudioToServer(1);
			break;
		case R.id.image_multiview_LB:
		case R.id.channel_content_lb:
			setCurrentAudioUI(2);
			setCurrentAudioToServer(2);
			break;
		case R.id.image_multiview_RB:
		case R.id.channel_content_rb:
			setCurrentAudioUI(3);
			setCurrentAudioToServer(3);
			break;
		}
		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}

	/**
	 * Hides the system UI and clears every centre overlay, including the loading spinner shown
	 * during an audio switch.
	 */
	private void HideAllUIControl() {
		mSystemUiHider.hide();
		showCenterControl(CONTROL_ALL, false);
	}

	/**
	 * Created on the UI thread with the activity; delayedHide and the list DOWN callbacks share
	 * this one pending runnable.
	 */
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			HideAllUIControl();
		}
	};

	/**
	 * Schedules a call to HideAllUIControl() in [delay] milliseconds, canceling any
	 * previously scheduled calls.
	 */
	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	/**
	 * Looks up views and wires click handlers; each quadrant tile and tile caption routes to
	 * onClick.
	 */
	private void initView() {
		mBtnBack = (TextView) findViewById(R.id.actionbar_back);
		mBtnBack.setOnClickListener(this);

		mBtnChannelMode = (ImageButton) findViewById(R.id.btnChannelMode);
		mBtnChannelMode.setOnClickListener(this);

		mLine1 = (TextView)findViewById(R.id.textView1);

		mChannelLayoutChannel = findViewById(R.id.main_layout_channellist);
		mChannelLayoutFavorite = findViewById(R.id.main_layout_favoritechannellist);
		mChannelLayoutMulti = findViewById(R.id.main_layout_multichannellist);

		mChannelListLeft = (ImageButton)mChannelLayoutChannel.findViewById(R.id.btnChannelListLeft);
		mChannelListLeft.setOnClickListener(this);
		mChannelListRight = (ImageButton)mChannelLayoutChannel.findViewById(R.id.btnChannelListRight);
		mChannelListRight.setOnClickListener(this);

		mFavoriteChannelListLeft = (ImageButton)mChannelLayoutFavorite.findViewById(R.id.btnFavoriteChannelListLeft);
		mFavoriteChannelListLeft.setOnClickListener(this);
		mFavoriteChannelListRight = (ImageButton)mChannelLayoutFavorite.findViewById(R.id.btnFavoriteChannelListRight);
		mFavoriteChannelListRight.setOnClickListener(this);

		mMultiChannelListLeft = (ImageButton)mChannelLayoutMulti.findViewById(R.id.btnMultiChannelListLeft);
		mMultiChannelListLeft.setOnClickListener(this);
		mMultiChannelListRight = (ImageButton)mChannelLayoutMulti.findViewById(R.id.btnMultiChannelListRight);
		mMultiChannelListRight.setOnClickListener(this);

		// Moves the full list to one side and the favorite and multi lists to the other, the same
		// directions HideChannelListView slides them.
		mChannelLayoutChannel.setLeft(mChannelLayoutChannel.getWidth());
		mChannelLayoutFavorite.setLeft(-mChannelLayoutFavorite.getWidth());
		mChannelLayoutMulti.setLeft(-mChannelLayoutMulti.getWidth());

		mLayout_single = findViewById(R.id.channel_item_layer_single);
		mLayout_multi = findViewById(R.id.channel_item_layer_multi);

		mImg_channel = (ImageView)findViewById(R.id.channel_image);
		mTxt_channel = (TextView)findViewById(R.id.channel_content);
		mTxt_channel_noimage = (TextView)findViewById(R.id.channel_image_noimage);
		mImg_channel_lu = (ImageView)findViewById(R.id.channel_image_lu);
		mTxt_channel_lu = (TextView)findViewById(R.id.channel_content_lu);
		mTxt_channel_lu_noimage = (TextView)findViewById(R.id.channel_image_lu_noimage);
		mImg_channel_ru = (ImageView)findViewById(R.id.channel_image_ru);
		mTxt_channel_ru = (TextView)findViewById(R.id.channel_content_ru);
		mTxt_channel_ru_noimage = (TextView)findViewById(R.id.channel_image_ru_noimage);
		mImg_channel_lb = (ImageView)findViewById(R.id.channel_image_lb);
		mTxt_channel_lb = (TextView)findViewById(R.id.channel_content_lb);
		mTxt_channel_lb_noimage = (TextView)findViewById(R.id.channel_image_lb_noimage);
		mImg_channel_rb = (ImageView)findViewById(R.id.channel_image_rb);
		mTxt_channel_rb = (TextView)findViewById(R.id.channel_content_rb);
		mTxt_channel_rb_noimage = (TextView)findViewById(R.id.channel_image_rb_noimage);
		
		mlayout_multi_lt = findViewById(R.id.image_multiview_LT);
		mlayout_multi_rt = findViewById(R.id.image_multiview_RT);
		mlayout_multi_lb = findViewById(R.id.image_multiview_LB);
		mlayout_multi_rb = findViewById(R.id.image_multiview_RB);
		mlayout_multi_lt_sound = findViewById(R.id.main_view_sound_lu);
		mlayout_multi_rt_sound = findViewById(R.id.main_view_sound_ru);
		mlayout_multi_lb_sound = findViewById(R.id.main_view_sound_lb);
		mlayout_multi_rb_sound = findViewById(R.id.main_view_sound_rb);

		mlayout_multi_lt.setOnClickListener(this);
		mlayout_multi_rt.setOnClickListener(this);
		mlayout_multi_lb.setOnClickListener(this);
		mlayout_multi_rb.setOnClickListener(this);

		mTxt_channel_lu.setOnClickListener(this);
		mTxt_channel_ru.setOnClickListener(this);
		mTxt_channel_lb.setOnClickListener(this);
		mTxt_channel_rb.setOnClickListener(this);

		mLayoutBorder = getResources().getDrawable(R.drawable.layout_remote_border);
		mLayoutBorderTransparent = getResources().getDrawable(R.drawable.layout_border_transparent);

		mChannelListView = (ChannelListView)findViewById(R.id.singlelistchannel);
		mFavoriteChannelListView = (FavoriteChannelListView)findViewById(R.id.favoritelistchannel);
		mMultiChannelListView = (MultiChannelListView)findViewById(R.id.multilistchannel);

		mChannelListView.setImageButtons(mChannelListLeft, mChannelListRight);
		mFavoriteChannelListView.setImageButtons(mFavoriteChannelListLeft, mFavoriteChannelListRight);
		mMultiChannelListView.setImageButtons(mMultiChannelListLeft, mMultiChannelListRight);

		mImageDrag = findViewById(R.id.channel_item_drag);
		mMultiImageDrag = findViewById(R.id.multichannel_item_drag);

		// Drag offsets: x is the width of the list's left arrow image, y the action bar height,
		// passed to each list touch listener.
		Drawable d = getResources().getDrawable(R.drawable.channellist_left_blue);
		int nOffsetX = d.getIntrinsicWidth();
		int nOffsetY = getActionBarHeight();
		
		mChannelListTouchListener = new ChannelListTouchListener(mChannelListView, mBackgroundImage, mImageDrag, this);
		mChannelListTouchListener.setOffset(nOffsetX, nOffsetY);
		mFavoriteChannelListTouchListener = new FavoriteChannelListTouchListener(mFavoriteChannelListView, mBackgroundImage, mImageDrag, this);
		mFavoriteChannelListTouchListener.setOffset(nOffsetX, nOffsetY);
		mMultiChannelListTouchListener = new MultiChannelListTouchListener(mMultiChannelListView, mBackgroundImage, mMultiImageDrag, this);
		mMultiChannelListTouchListener.setOffset(nOffsetX, nOffsetY);

		mAnimViewLoading = findViewById(R.id.center_loading_panel);
		mAnimViewBright = findViewById(R.id.center_bright_panel);
		mAnimViewVolume = findViewById(R.id.center_volume_panel);

		mAnimTextViewBright = (TextView) mAnimViewBright.findViewById(R.id.center_bright_val);
		mAnimTextViewVolume = (TextView) mAnimViewVolume.findViewById(R.id.center_volume_val);

		// The loading animation is the background drawable of this image view, started and stopped
		// by showAnimViewLoading.
		ImageView animation_view = (ImageView) findViewById(R.id.loading_animation_view);
		mAnimDrawableLoading = (AnimationDrawable) animation_view.getBackground();

		mViewPanelBright = findViewById(R.id.bright_progressbar_panel);
		mViewPanelVolume = findViewById(R.id.volume_progressbar_panel);

		mProgressBright = (VerticalProgressBar) mViewPanelBright.findViewById(R.id.bright_vertical_progressbar);
		mProgressVolume = (VerticalProgressBar) mViewPanelVolume.findViewById(R.id.volume_vertical_progressbar);

	}
	
	/**
	 * With true, turns off background gestures, the three list views and the four tiles with their
	 * captions while a channel change or cast start is in flight; false turns them all back on.
	 * The null check on mlayout_multi_lt covers the tile group as a whole.
	 */
	private void protectChannelChange(boolean bProtectChannelChange) {
		mbProtectChannelChange = bProtectChannelChange;

		if(bProtectChannelChange) {
			mBackgroundImage.setEnabled(false);
	   		mChannelListView.setEnabled(false);
	   		mFavoriteChannelListView.setEnabled(false);
	   		mMultiChannelListView.setEnabled(false);
	   		if(mlayout_multi_lt != null) {
	   			mlayout_multi_lt.setEnabled(false);
	   			mlayout_multi_rt.setEnabled(false);
	   			mlayout_multi_lb.setEnabled(false);
	   			mlayout_multi_rb.setEnabled(false);
	   			mTxt_channel_lu.setEnabled(false);
	   			mTxt_channel_ru.setEnabled(false);
	   			mTxt_channel_lb.setEnabled(false);
	   			mTxt_channel_rb.setEnabled(false);
	   		}
		} else {
			mBackgroundImage.setEnabled(true);
	   		mChannelListView.setEnabled(true);
	   		mFavoriteChannelListView.setEnabled(true);
	   		mMultiChannelListView.setEnabled(true);
	   		if(mlayout_multi_lt != null) {
	   			mlayout_multi_lt.setEnabled(true);
	   			mlayout_multi_rt.setEnabled(true);
	   			mlayout_multi_lb.setEnabled(true);
	   			mlayout_multi_rb.setEnabled(true);
	   			mTxt_channel_lu.setEnabled(true);
	   			mTxt_channel_ru.setEnabled(true);
	   			mTxt_channel_lb.setEnabled(true);
	   			mTxt_channel_rb.setEnabled(true);
	   		}
		}
	}

	/**
	 * For any reason except a socket drop it only sends a renderer stop, and the activity finishes
	 * later in handleUIDMRStop when the reply arrives; after a socket drop it finishes at once.
	 */
	private void finishMainActivity(int nReason) {
		this.doStopCasting();

		mInfoMng.mMainCloseReason = nReason;

		if(nReason != DMTInfoManager.ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT) {
			mCommandManager.sendDoDMRStopWithLastIP(mInfoMng.mLastIP);
		} else{
			finish();
		}
	}

	/**
	 * Skipped in demo mode, which leaves the device, command manager, control centre, adapters and
	 * broadcasters null.
	 */
	private void initData() {
		if (!mInfoMng.mIsDemoMode) {
			mSeTVDevice = SeTVDevice.getInstance(this);
			mDMSDevice = mSeTVDevice.getDMSSelectedDevice();
			mDMRDevice = mSeTVDevice.getDMRSelectedDevice();

			// Created on the UI thread from onCreate, so its messages are handled on the main
			// looper.
			mDMTCommandManagerUpdateHandler = new DMTCommandManagerUpdateHandler();
			mCommandManager = SeTVApplication.getInstance().getCommandManager();

			mController = new MultiPointController();
			mVideoDMCControlCenter = new VideoDMCControlCenter(this);
			mVideoDMCControlCenter.setDMRDevice(mDMRDevice);
			mVideoDMCControlCenter.setMultiPointController(mController);

			// Adapters get the info manager's channel lists, the same lists FavoriteChannelListAdd
			// and FavoriteChannelListRemove edit and pass back through refreshData.
			mChannelListAdapter = new ChannelListAdapter(this, mInfoMng.mChannelListSingle.getChannels());
			mChannelListView.setAdapter(mChannelListAdapter);
			mFavoriteChannelListAdapter = new FavoriteChannelListAdapter(this, mInfoMng.mChannelListFavorite.getChannels());
			mFavoriteChannelListView.setAdapter(mFavoriteChannelListAdapter);
			mMultiChannelListAdapter = new MultiChannelListAdapter(this, mInfoMng.mChannelListMulti.getChannels());
			mMultiChannelListView.setAdapter(mMultiChannelListAdapter);

			mDMSBrocastFactory = new DMSDeviceBrocastFactory(this);
			mDMRBrocastFactory = new DMRDeviceBrocastFactory(this);
		}
	}

	/**
	 * The URL is looked up only to check that one exists. When it is empty, error tip 1 is shown,
	 * no cast starts and channel changes are unlocked again.
	 */
	private void goVideoPlayback() {
		if (!mInfoMng.mIsDemoMode) {
			// Four-tile view checks the mosaic URL, otherwise the URL for the current single
			// channel is resolved; both success paths call the same startCastMedia.
			if (mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_FOUR) {
				String channelURL = mInfoMng.getMosaicURL();
				if(channelURL.isEmpty()) {
					showPlayErrorTip(1);
					protectChannelChange(false);
				} else {
					mVideoDMCControlCenter.startCastMedia();
				}
			} else {
				String channelURL = mInfoMng.getCurrentURL(mInfoMng.mCurChannel.channel.channelURL);
				if(channelURL.isEmpty()) {
					showPlayErrorTip(1);
					protectChannelChange(false);
				} else {
					mVideoDMCControlCenter.startCastMedia();
				}
			}
		}
	}

	@Override
	public void onDeviceChange(int nDeviceType, boolean isSelDeviceChange) {
		// Only a change to a selected device matters: losing the chosen server or renderer shows a
		// toast and closes the screen; other device types are ignored.
		if (isSelDeviceChange) {
			if (nDeviceType == DEVICETYPE_DMS) {
				CommonUtil.showToast(this, getString(R.string.dms_device_dropped));
				finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
			} else if (nDeviceType == DEVICETYPE_DMR) {
				CommonUtil.showToast(this, getString(R.string.dmr_device_dropped));
				finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_NORMAL);
			}
		}
	}

	/**
	 * Hides the home, logo and title parts of the support action bar.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * Shows the volume as a step on a 0..15 scale with two digits; e.g. 60 percent gives 60*15/100
	 * = 9, shown as 09.
	 */
	public void showAnimViewVolume(boolean isShow, int percent) {
		if(isShow) {
			int nValue = percent * MAX_STEP_VOLUME / 100;
			String strText = String.format("%02d", nValue);

			mAnimViewVolume.setVisibility(View.VISIBLE);
			mAnimTextViewVolume.setText(strText); 
		} else {
			mAnimViewVolume.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same scale as the volume text; e.g. 100 percent gives 15 and 33 percent gives 4, shown as
	 * 04.
	 */
	public void showAnimViewBright(boolean isShow, int percent) {
		if(isShow) {
			int nValue = percent * MAX_STEP_BRIGHT / 100;
			String strText = String.format("%02d", nValue);

			mAnimViewBright.setVisibility(View.VISIBLE);
			mAnimTextViewBright.setText(strText);
		} else {
			mAnimViewBright.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Goes through showCenterControl so the spinner replaces any volume or brightness overlay.
	 */
	public void showMainViewLoading(boolean isShow) {
		if(isShow) {
			showCenterControl(CONTROL_LOADING, true);
		} else {
			showCenterControl(CONTROL_LOADING, false);
		}
	}

	/**
	 * The frame animation runs only while the panel is visible; hiding stops it too.
	 */
	public void showAnimViewLoading(boolean isShow) {
		if(isShow) {
			mAnimDrawableLoading.start();
			mAnimViewLoading.setVisibility(View.VISIBLE);
		} else {
			mAnimDrawableLoading.stop();
			mAnimViewLoading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Converts percent to the 0..1000 bar scale, e.g. 42 gives 420; visibility is set only when
	 * the panel is not already visible.
	 */
	public void showViewPanelBright(boolean isShow, int nPercent) {
		if(isShow) {
			mProgressBright.setProgress(nPercent*CONTROL_PROGRESS_MAX/100);
			if(mViewPanelBright.getVisibility() != View.VISIBLE) {
				mViewPanelBright.setVisibility(View.VISIBLE);
			}
		} else {
			mViewPanelBright.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same conversion as showViewPanelBright, applied to the volume bar.
	 */
	public void showViewPanelVolume(boolean isShow, int nPercent) {
		if(isShow) {
			mProgressVolume.setProgress(nPercent*CONTROL_PROGRESS_MAX/100);
			if(mViewPanelVolume.getVisibility() != View.VISIBLE) {
				mViewPanelVolume.setVisibility(View.VISIBLE);
			}
		} else {
			mViewPanelVolume.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Showing a new kind hides the current kind, shows the new one and records it; asking for the
	 * kind already shown does nothing. Hiding a single kind or CONTROL_ALL resets
	 * mCurCenterControl to CONTROL_NONE, even when a different kind was showing.
	 */
	public void showCenterControl(int nCenterControl, boolean isShow) {
		if(isShow) {
			if(mCurCenterControl != nCenterControl) {
				if(mCurCenterControl == CONTROL_VOLUME) {
					showAnimViewVolume(false, mPercentVolumeCur);
					showViewPanelVolume(false, mPercentVolumeCur);
				} else if(mCurCenterControl == CONTROL_BRIGHT) {
					showAnimViewBright(false, mPercentBrightCur);
					showViewPanelBright(false, mPercentBrightCur);
				} else if(mCurCenterControl == CONTROL_LOADING) {
					showAnimViewLoading(false);
				}

				if(nCenterControl == CONTROL_VOLUME) {
					showAnimViewVolume(true, mPercentVolumeCur);
					showViewPanelVolume(true, mPercentVolumeCur);
				} else if(nCenterControl == CONTROL_BRIGHT) {
					showAnimViewBright(true, mPercentBrightCur);
					showViewPanelBright(true, mPercentBrightCur);
				} else if(nCenterControl == CONTROL_LOADING) {
					showAnimViewLoading(true);
				}
				mCurCenterControl = nCenterControl;
			}
		} else {
			if(nCenterControl == CONTROL_ALL) {
				showAnimViewVolume(false, mPercentVolumeCur);
				showViewPanelVolume(false, mPercentVolumeCur);
				showAnimViewBright(false, mPercentVolumeCur);
				showViewPanelBright(false, mPercentVolumeCur);
				showAnimViewLoading(false);

				mCurCenterControl = CONTROL_NONE;
			} else {
				if(nCenterControl == CONTROL_VOLUME) {
					showAnimViewVolume(false, mPercentVolumeCur);
					showViewPanelVolume(false, mPercentVolumeCur);
				} else if(nCenterControl == CONTROL_BRIGHT) {
					showAnimViewBright(false, mPercentVolumeCur);
					showViewPanelBright(false, mPercentVolumeCur);
				} else if(nCenterControl == CONTROL_LOADING) {
					showAnimViewLoading(false);
				}
				mCurCenterControl = CONTROL_NONE;
			}
		}
	}

	/**
	 * Values of mInfoMng.mChannelSwitch: the full channel list, or the favorite list (saved
	 * mosaics in four-tile view).
	 */
	public static final int CHANNELLISTMODE_ALL = 0;
	public static final int CHANNELLISTMODE_FAV = 1;

	/**
	 * Animation duration from resources, read in onCreate before any listener can use it.
	 */
	private int mShortAnimTime;

	/**
	 * Slides one panel into place: the full list in either view mode with ALL, favorites in single
	 * view or saved mosaics in four-tile view with FAV. Four-tile view also resets the staging
	 * copy to the active mosaic, so drops start from what is playing.
	 */
	public void ShowChannelListView(int nViewMode) {
		if (!mInfoMng.mIsDemoMode) {
			ViewPropertyAnimator objAni;
			
			if(nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
				if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
					mChannelLayoutChannel.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutChannel;
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(0);
				} else {
					mChannelLayoutFavorite.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutFavorite;
					objAni = mChannelLayoutFavorite.animate();
					objAni.translationX(0);
				}
			} else {
				if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
					mChannelLayoutChannel.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutChannel;
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(0);
				} else {
					mChannelLayoutMulti.setVisibility(View.VISIBLE);
					mChannelLayoutCur = mChannelLayoutMulti;
					objAni = mChannelLayoutMulti.animate();
					objAni.translationX(0);
				}

				mCurMosaicMultiModified = false;
				mCurMosaicMulti.copy(mInfoMng.mCurChannelMulti);
			}
			objAni.setDuration(mShortAnimTime);
			objAni.start();
		}
	}
	
	/**
	 * Slides out the panel chosen by the stored view mode and switch, by its own width: the full
	 * list to the right, the favorite and multi lists to the left.
	 */
	public void HideChannelListView() {
		if (!mInfoMng.mIsDemoMode) {
			int nPos;
			ViewPropertyAnimator objAni;
			
			if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
				if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
					nPos = mChannelLayoutChannel.getWidth();
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(nPos);
				} else {
					nPos = mChannelLayoutFavorite.getWidth();
					objAni = mChannelLayoutFavorite.animate();
					objAni.translationX(-nPos);
				}
			} else {
				if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
					nPos = mChannelLayoutChannel.getWidth();
					objAni = mChannelLayoutChannel.animate();
					objAni.translationX(nPos);
				} else {
					nPos = mChannelLayoutMulti.getWidth();
					objAni = mChannelLayoutMulti.animate();
					objAni.translationX(-nPos);
				}
			}
			objAni.setDuration(mShortAnimTime);
			objAni.start();
		}
	}

	/**
	 * Adds nVolume bar units to the current percent on the 0..1000 scale, clamps, stores the new
	 * percent and returns the bar value. E.g. 40 percent is 400; +25 gives 425 and a stored 42
	 * percent; +700 would clamp to 1000.
	 */
	public int setProgressVolume(int nVolume) {
		int nValue = mPercentVolumeCur*CONTROL_PROGRESS_MAX/100;
		nValue += nVolume;
		if(nValue > CONTROL_PROGRESS_MAX)
			nValue = CONTROL_PROGRESS_MAX;
		else if(nValue < 0)
			nValue = 0;

		mProgressVolume.setProgress(nValue);
		mProgressVolume.invalidate();
		mPercentVolumeCur = nValue*100/CONTROL_PROGRESS_MAX;

		return nValue;
	}

	/**
	 * Same as setProgressVolume for brightness; e.g. 5 percent is 50, and -80 gives -30, clamped
	 * to 0.
	 */
	public int setProgressBright(int nBright) {
		int nValue = mPercentBrightCur*CONTROL_PROGRESS_MAX/100;
		nValue += nBright;
		if(nValue > CONTROL_PROGRESS_MAX)
			nValue = CONTROL_PROGRESS_MAX;
		else if(nValue < 0)
			nValue = 0;

		mProgressBright.setProgress(nValue);
		mProgressBright.invalidate();
		mPercentBrightCur = nValue*100/CONTROL_PROGRESS_MAX;

		return nValue;
	}

	/**
	 * E.g. bar value 425 shows step 425*15/1000 = 6 and, with a max of 100, sets device volume 42,
	 * which the volume keys then build on.
	 */
	public void setControlVolume(int nOffset) {
		int nProgress = setProgressVolume(nOffset);

		int nValue = nProgress * MAX_STEP_VOLUME / CONTROL_PROGRESS_MAX;
		String strText = String.format("%02d", nValue);
		mAnimTextViewVolume.setText(strText); 
		mAnimTextViewVolume.invalidate();
		
		mDMR_Device_Cur_Volume = mDMR_Device_Max_Volume * nProgress / CONTROL_PROGRESS_MAX;
		mVideoDMCControlCenter.setVolume(mDMR_Device_Cur_Volume);
	}

	/**
	 * Updates the brightness text, then applies the level both to the system setting and to this
	 * window.
	 */
	public void setControlBright(int nOffset) {
		int nProgress = setProgressBright(nOffset);

		int nValue = nProgress * MAX_STEP_BRIGHT / CONTROL_PROGRESS_MAX;
		String strText = String.format("%02d", nValue);
		mAnimTextViewBright.setText(strText);
		mAnimTextViewBright.invalidate();

		// Automatic mode is switched to manual before the level is written; onDestroy turns
		// automatic back on if it was on at creation.
		try {
			if(CommonUtil.getCurrentBrightnessMode(this) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				CommonUtil.setCurrentBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, this);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		// The percent goes to CommonUtil.setCurrentBrightness, whose result is divided by 255 for
		// the window's 0..1 brightness; e.g. 107 gives about 0.42, and anything under 26 (below
		// 0.1) is raised to 0.1.
		int percent = nProgress * 100 / CONTROL_PROGRESS_MAX;
		nValue = CommonUtil.setCurrentBrightness(percent, this);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		float fValue = (float)(nValue / 255.0);
		if(fValue < 0.1)
			fValue = (float) 0.1;
		layout.screenBrightness = fValue;
		getWindow().setAttributes(layout);
	}

	/**
	 * Returns the index of the first saved entry equal to what is playing, or -1. Single view
	 * matches name and URL against the favorites; four-tile view needs name and URL to match in
	 * all four tiles of a saved mosaic.
	 */
	public int getFavoriteChannel(int nViewMode) {
		if(nViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListFavorite.getChannels();
			for(int i=0; i<favChannels.size(); i++) {
				DMTOneChannel oneChannel = favChannels.get(i);
				if(oneChannel.channel.channelNameTotal.equals(mInfoMng.mCurChannel.channel.channelNameTotal)) {
					if(oneChannel.channel.channelURL.equals(mInfoMng.mCurChannel.channel.channelURL)){
						return i;
					}
				}
			}
		} else {
			ArrayList<DMTOneChannel> multiChannels = mInfoMng.mChannelListMulti.getChannels();
			for(int i=0; i<multiChannels.size(); i++) {
				DMTOneChannel oneChannel = multiChannels.get(i);

				if(oneChannel.channelLU.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelLU.channelNameTotal)) {
					if(oneChannel.channelLU.channelURL.equals(mInfoMng.mCurChannelMulti.channelLU.channelURL)){
						if(oneChannel.channelRU.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelRU.channelNameTotal)) {
							if(oneChannel.channelRU.channelURL.equals(mInfoMng.mCurChannelMulti.channelRU.channelURL)){
								if(oneChannel.channelLB.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelLB.channelNameTotal)) {
									if(oneChannel.channelLB.channelURL.equals(mInfoMng.mCurChannelMulti.channelLB.channelURL)){
										if(oneChannel.channelRB.channelNameTotal.equals(mInfoMng.mCurChannelMulti.channelRB.channelNameTotal)) {
											if(oneChannel.channelRB.channelURL.equals(mInfoMng.mCurChannelMulti.channelRB.channelURL)){
												return i;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return -1;
	}

	public boolean isFavoriteChannel(int nViewMode) {
		int nIndex = getFavoriteChannel(nViewMode);
		return nIndex>=0 ? true : false;
	}

	/**
	 * Pages the visible list back, with the same panel choice as ShowChannelListView.
	 */
	public void scrollChannelListLeft() {
		if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollPrevPage();
			} else {
				mFavoriteChannelListView.scrollPrevPage();
			}
		} else {
			if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollPrevPage();
			} else {
				mMultiChannelListView.scrollPrevPage();	
			}
		}
	}

	/**
	 * Pages the visible list forward, with the same panel choice as ShowChannelListView.
	 */
	public void scrollChannelListRight() {
		if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollNextPage();
			} else {
				mFavoriteChannelListView.scrollNextPage();
			}
		} else {
			if(mInfoMng.mChannelSwitch == CHANNELLISTMODE_ALL) {
				mChannelListView.scrollNextPage();
			} else {
				mMultiChannelListView.scrollNextPage();	
			}
		}
	}

	/**
	 * Adds what is playing only when getFavoriteChannel finds no match, so repeated adds make no
	 * duplicates: single view copies the current channel into favorites, four-tile view copies the
	 * current mosaic into the saved-mosaic list. The adapter is refreshed and the list saved.
	 */
	public void FavoriteChannelListAdd() {
		if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			if(nIndex < 0) {
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListFavorite.getChannels();
				DMTOneChannel oneChannel = new DMTOneChannel(mInfoMng.mCurChannel);
				favChannels.add(oneChannel);
				mFavoriteChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_FAVORITE);
			}
		} else {
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			if(nIndex < 0) {
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListMulti.getChannels();
				DMTOneChannel oneChannel = new DMTOneChannel(mInfoMng.mCurChannelMulti);
				favChannels.add(oneChannel);
				mMultiChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_MULTI);
			}
		}
	}

	/**
	 * Removes the first match found by getFavoriteChannel; with no match nothing changes and
	 * nothing is saved.
	 */
	public void FavoriteChannelListRemove() {
		if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			if(nIndex >= 0) {
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListFavorite.getChannels();
				favChannels.remove(nIndex);
				mFavoriteChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_FAVORITE);
			}
		} else {
			int nIndex = getFavoriteChannel(mInfoMng.mViewMode);
			if(nIndex >= 0) {
				ArrayList<DMTOneChannel> favChannels = mInfoMng.mChannelListMulti.getChannels();
				favChannels.remove(nIndex);
				mMultiChannelListAdapter.refreshData(favChannels);
				mInfoMng.saveFavoriteChannelList(DMTInfoManager.DMTCHANNELMODE_MULTI);
			}
		}
	}

	/**
	 * Outside single view, draws the border and sound marker on tile nRegion; values outside 0..3
	 * draw nothing. The region is stored in every view mode. The old tile is not cleared, so the
	 * drop handlers call HideMainView first.
	 */
	public void ShowMainView(int nViewMode, int nRegion) {
		if(nViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch(nRegion) {
			case 0:
				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_lt_sound.setVisibility(View.VISIBLE);
				break;
			case 1:
				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_rt_sound.setVisibility(View.VISIBLE);
				break;
			case 2:
				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_lb_sound.setVisibility(View.VISIBLE);
				break;
			case 3:
				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorder);
				mlayout_multi_rb_sound.setVisibility(View.VISIBLE);
				break;
			}
		}

		mInfoMng.mChannelRegion = nRegion;
	}
	
	/**
	 * Border only, with no sound marker and no change to mChannelRegion; used to preview the drop
	 * target while dragging.
	 */
	public void ShowMainViewWithoutSound(int nViewMode, int nRegion) {
		if(nViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch(nRegion) {
			case 0:
				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorder);
				break;
			case 1:
				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorder);
				break;
			case 2:
				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorder);
				break;
			case 3:
				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorder);
				break;
			}
		}
	}

	/**
	 * Clears the border and sound marker of the stored region, undoing ShowMainView.
	 */
	public void HideMainView() {
		if(mInfoMng.mViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch(mInfoMng.mChannelRegion) {
			case 0:
				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_lt_sound.setVisibility(View.INVISIBLE);
				break;
			case 1:
				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_rt_sound.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_lb_sound.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorderTransparent);
				mlayout_multi_rb_sound.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Clears only the border of tile nRegion for the drag preview; the view mode test uses the
	 * stored mode.
	 */
	public void HideMainViewWithoutSound(int nViewMode, int nRegion) {
		if(mInfoMng.mViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			switch(nRegion) {
			case 0:
				mlayout_multi_lt.setBackgroundDrawable(mLayoutBorderTransparent);
				break;
			case 1:
				mlayout_multi_rt.setBackgroundDrawable(mLayoutBorderTransparent);
				break;
			case 2:
				mlayout_multi_lb.setBackgroundDrawable(mLayoutBorderTransparent);
				break;
			case 3:
				mlayout_multi_rb.setBackgroundDrawable(mLayoutBorderTransparent);
				break;
			}
		}
	}
	
	/**
	 * Moves the border and sound marker from the stored region to nRegion and stores it. There is
	 * no view mode test; in single view the tiles sit in the multi layer, which is then gone.
	 */
	public void setCurrentAudioUI(int nRegion) {
		switch(mInfoMng.mChannelRegion) {
		case 0:
			mlayout_multi_lt.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_lt_sound.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mlayout_multi_rt.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_rt_sound.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mlayout_multi_lb.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_lb_sound.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mlayout_multi_rb.setBackgroundDrawable(mLayoutBorderTransparent);
			mlayout_multi_rb_sound.setVisibility(View.INVISIBLE);
			break;
		}
		
		mInfoMng.mChannelRegion = nRegion;
		
		switch(nRegion) {
		case 0:
			mlayout_multi_lt.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_lt_sound.setVisibility(View.VISIBLE);
			break;
		case 1:
			mlayout_multi_rt.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_rt_sound.setVisibility(View.VISIBLE);
			break;
		case 2:
			mlayout_multi_lb.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_lb_sound.setVisibility(View.VISIBLE);
			break;
		case 3:
			mlayout_multi_rb.setBackgroundDrawable(mLayoutBorder);
			mlayout_multi_rb_sound.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Only in four-tile view outside demo mode: asks the server to move audio to the region, shows
	 * the loading spinner and sets the auto-hide to 6 s, whose hide then clears the spinner with
	 * the other overlays.
	 */
	public void setCurrentAudioToServer(int nRegion) {
		if(!mInfoMng.mIsDemoMode) {
			if(mInfoMng.mViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
				mCommandManager.sendDoSelectAudioWithLastIP(mInfoMng.mLastIP, nRegion);
				showCenterControl(CONTROL_LOADING, true);
				delayedHide(AUTO_HIDE_DELAY_MILLIS_SELECT_AUDIO);
			}
		}
	}
	
	@Override
	public void onChannelListItemClick(int position) {
	}

	@Override
	public void onChannelListEvent(int nEvent, int position, int index) {
		// position is a quadrant 0..3 from onChannelListFindViewRegion and index the list item;
		// DOWN cancels the auto-hide so the UI stays up during a drag.
		DMTOneChannel item;

		switch(nEvent) {
		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_DOWN:
			mHideHandler.removeCallbacks(mHideRunnable);
			break;
		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_CHANNEL_DROP:
			// index -1 means the drop hit no item. Single view switches channel at once, skipping
			// an identical channel; four-tile view only stages the channel into its tile through
			// setChannelDrop.
			if(index != -1) {
				HideMainView();
				ShowMainView(mInfoMng.mViewMode, position);
				
				DMTOneChannel itemChannel = (DMTOneChannel)mChannelListView.getItemAtPosition(index);
				if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
					setCurrentChannel(itemChannel, position, false, false, true);
				} else {
					setChannelDrop(itemChannel, position);
				}
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			break;
		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_SELECT:
			// Loads the pressed item's image into the drag view.
			item = (DMTOneChannel)mChannelListView.getItemAtPosition(position);
			mChannelListAdapter.setItemImage(item, mImageDrag);
			break;
		case ChannelListTouchListener.ChannelListTouchCallback.CALLBACK_CHANNEL_MOVE:
			// Moves the border preview between quadrants, leaving the active audio tile as it is;
			// a move within the same quadrant does nothing.
			if(mPrevMovePosition != position) {
				if(mPrevMovePosition != mInfoMng.mChannelRegion) {
					HideMainViewWithoutSound(mInfoMng.mViewMode, mPrevMovePosition);
				}
				if(position != mInfoMng.mChannelRegion) {
					ShowMainViewWithoutSound(mInfoMng.mViewMode, position);
				}
				mPrevMovePosition = position;
			}
			break;
		}
	}

	@Override
	public int onChannelListFindViewRegion(int x, int y) {
		// Splits the screen at a point left of and above the bottom-right tile by half the drag
		// view's size. E.g. with the point at (500, 300): (200, 100) gives 0, (700, 100) gives 1,
		// (200, 400) gives 2 and (700, 400) gives 3; points on the split go right or down.
		int nValue;

		if(mChannelIconCenterX == 0) {
			mChannelIconCenterX = getRelativeLeft(mImg_channel_rb)-mImageDrag.getWidth()/2;
			mChannelIconCenterY = getRelativeTop(mImg_channel_rb)-mImageDrag.getHeight()/2;
		}

		if(x < mChannelIconCenterX) {
			if(y < mChannelIconCenterY) {
				nValue = 0;
			} else {
				nValue = 2;
			}
		} else {
			if(y < mChannelIconCenterY) {
				nValue = 1;
			} else {
				nValue = 3;
			}
		}

		return nValue;
	}

	@Override
	public void onFavoriteChannelListItemClick(int position) {
	}

	@Override
	public void onFavoriteChannelListEvent(int nEvent, int position, int index) {
		// Same flow as onChannelListEvent for the favorite list, without the hover preview.
		DMTOneChannel item;
		switch(nEvent) {
		case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_DOWN:
			mHideHandler.removeCallbacks(mHideRunnable);
			break;
		case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_CHANNEL_DROP:
			if(index != -1) {
				HideMainView();
				ShowMainView(mInfoMng.mViewMode, position);
				
				DMTOneChannel itemChannel = (DMTOneChannel)mFavoriteChannelListView.getItemAtPosition(index);
				if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
					setCurrentChannel(itemChannel, position, false, false, true);
				} else {
					setChannelDrop(itemChannel, position);
				}
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			break;
		case FavoriteChannelListTouchListener.FavoriteChannelListTouchCallback.CALLBACK_SELECT:
			item = (DMTOneChannel)mFavoriteChannelListView.getItemAtPosition(position);
			mFavoriteChannelListAdapter.setItemImage(item, mImageDrag);
			break;
		}
	}

	@Override
	public int onFavoriteChannelListFindViewRegion(int x, int y) {
		// Same quadrant split and shared cache as onChannelListFindViewRegion.
		int nValue;

		if(mChannelIconCenterX == 0) {
			mChannelIconCenterX = getRelativeLeft(mImg_channel_rb)-mImageDrag.getWidth()/2;
			mChannelIconCenterY = getRelativeTop(mImg_channel_rb)-mImageDrag.getHeight()/2;
		}

		if(x < mChannelIconCenterX) {
			if(y < mChannelIconCenterY) {
				nValue = 0;
			} else {
				nValue = 2;
			}
		} else {
			if(y < mChannelIconCenterY) {
				nValue = 1;
			} else {
				nValue = 3;
			}
		}

		return nValue;
	}

	@Override
	public void onMultiChannelListItemClick(int position) {
	}

	@Override
	public void onMultiChannelListEvent(int nEvent, int position, int index) {
		// Multi list items are whole saved mosaics: a drop replaces all four tiles and restarts
		// mosaic play at once, without staging, and the same-set check skips replaying what is
		// already playing.
		DMTOneChannel item;
		switch(nEvent) {
		case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_DOWN:
			mHideHandler.removeCallbacks(mHideRunnable);
			break;
		case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_CHANNEL_DROP:
			if(index != -1) {
				HideMainView();
				ShowMainView(mInfoMng.mViewMode, position);

				DMTOneChannel itemChannel = (DMTOneChannel)mMultiChannelListView.getItemAtPosition(index);
				setCurrentChannel(itemChannel, position, false, true, true);
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			break;
		case MultiChannelListTouchListener.MultiChannelListTouchCallback.CALLBACK_SELECT:
			item = (DMTOneChannel)mMultiChannelListView.getItemAtPosition(position);
			mMultiChannelListAdapter.setItemImage(item, mMultiImageDrag);
			break;
		}
	}

	@Override
	public int onMultiChannelListFindViewRegion(int x, int y) {
		// Same quadrant split and shared cache as onChannelListFindViewRegion.
		int nValue;

		if(mChannelIconCenterX == 0) {
			mChannelIconCenterX = getRelativeLeft(mImg_channel_rb)-mImageDrag.getWidth()/2;
			mChannelIconCenterY = getRelativeTop(mImg_channel_rb)-mImageDrag.getHeight()/2;
		}

		if(x < mChannelIconCenterX) {
			if(y < mChannelIconCenterY) {
				nValue = 0;
			} else {
				nValue = 2;
			}
		} else {
			if(y < mChannelIconCenterY) {
				nValue = 1;
			} else {
				nValue = 3;
			}
		}

		return nValue;
	}


	private void setChannelImage(int nRegion, String imageName, String broadcastName) {
		// Fills tile nRegion with the channel image and name. With no image a dummy image is used
		// and the name is also shown in the tile's no-image text; with an image that text is
		// hidden. Regions outside 0..3 change nothing.
		Drawable img = mImageManager.getDrawableWithChannelImageName(imageName);
		if(img != null) {
			switch(nRegion) {
			case 0:
				mImg_channel_lu.setImageDrawable(img);
				mTxt_channel_lu.setText(broadcastName);
				mTxt_channel_lu_noimage.setVisibility(View.GONE);
				break;
			case 1:
				mImg_channel_ru.setImageDrawable(img);
				mTxt_channel_ru.setText(broadcastName);
				mTxt_channel_ru_noimage.setVisibility(View.GONE);
				break;
			case 2:
				mImg_channel_lb.setImageDrawable(img);
				mTxt_channel_lb.setText(broadcastName);
				mTxt_channel_lb_noimage.setVisibility(View.GONE);
				break;
			case 3:
				mImg_channel_rb.setImageDrawable(img);
				mTxt_channel_rb.setText(broadcastName);
				mTxt_channel_rb_noimage.setVisibility(View.GONE);
				break;
			}
		} else {
			img = mImageManager.getDrawableDummy();
			switch(nRegion) {
			case 0:
				mImg_channel_lu.setImageDrawable(img);
				mTxt_channel_lu.setText(broadcastName);
				mTxt_channel_lu_noimage.setText(broadcastName);
				mTxt_channel_lu_noimage.setVisibility(View.VISIBLE);
				break;
			case 1:
				mImg_channel_ru.setImageDrawable(img);
				mTxt_channel_ru.setText(broadcastName);
				mTxt_channel_ru_noimage.setText(broadcastName);
				mTxt_channel_ru_noimage.setVisibility(View.VISIBLE);
				break;
			case 2:
				mImg_channel_lb.setImageDrawable(img);
				mTxt_channel_lb.setText(broadcastName);
				mTxt_channel_lb_noimage.setText(broadcastName);
				mTxt_channel_lb_noimage.setVisibility(View.VISIBLE);
				break;
			case 3:
				mImg_channel_rb.setImageDrawable(img);
				mTxt_channel_rb.setText(broadcastName);
				mTxt_channel_rb_noimage.setText(broadcastName);
				mTxt_channel_rb_noimage.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	public void setCurrentChannelDrawUI(int nRegion) {
		// Redraws the playing channels, shows the matching layer and moves the audio highlight to
		// nRegion. Demo mode fills tiles from the first four demo items, or with an unknown image
		// and blank name when fewer than four exist.
		if (mInfoMng.mIsDemoMode) {
			if(mInfoMng.mDemoXMLItems.size() < 4) {
				setChannelImage(0, "unknown", " ");
				setChannelImage(1, "unknown", " ");
				setChannelImage(2, "unknown", " ");
				setChannelImage(3, "unknown", " ");
			} else {
				DMTDemoXMLItem pItem0 = mInfoMng.mDemoXMLItems.get(0);
				DMTDemoXMLItem pItem1 = mInfoMng.mDemoXMLItems.get(1);
				DMTDemoXMLItem pItem2 = mInfoMng.mDemoXMLItems.get(2);
				DMTDemoXMLItem pItem3 = mInfoMng.mDemoXMLItems.get(3);
			
				setChannelImage(0, pItem0.mImageName, pItem0.mBroadcastName);
				setChannelImage(1, pItem1.mImageName, pItem1.mBroadcastName);
				setChannelImage(2, pItem2.mImageName, pItem2.mBroadcastName);
				setChannelImage(3, pItem3.mImageName, pItem3.mBroadcastName);
			}

			mLayout_multi.setVisibility(View.VISIBLE);
			mLayout_single.setVisibility(View.GONE);
		} else if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
			Drawable img = mImageManager.getDrawableWithChannelImageName(mInfoMng.mCurChannel.channel.channelImageName);
			if(img != null) {
				mImg_channel.setImageDrawable(img);
				mTxt_channel.setText(mInfoMng.mCurChannel.channel.channelNameTotal);
				mTxt_channel_noimage.setVisibility(View.GONE);
			} else {
				img = mImageManager.getDrawableDummy();
				mImg_channel.setImageDrawable(img);
				mTxt_channel.setText(mInfoMng.mCurChannel.channel.channelNameTotal);
				mTxt_channel_noimage.setText(mInfoMng.mCurChannel.channel.channelNameTotal);
				mTxt_channel_noimage.setVisibility(View.VISIBLE);
			}

			mLayout_single.setVisibility(View.VISIBLE);
			mLayout_multi.setVisibility(View.GONE);
		} else {
			setChannelImage(0, mInfoMng.mCurChannelMulti.channelLU.channelImageName, 
				mInfoMng.mCurChannelMulti.channelLU.channelNameTotal);
			setChannelImage(1, mInfoMng.mCurChannelMulti.channelRU.channelImageName, 
				mInfoMng.mCurChannelMulti.channelRU.channelNameTotal);
			setChannelImage(2, mInfoMng.mCurChannelMulti.channelLB.channelImageName, 
				mInfoMng.mCurChannelMulti.channelLB.channelNameTotal);
			setChannelImage(3, mInfoMng.mCurChannelMulti.channelRB.channelImageName, 
				mInfoMng.mCurChannelMulti.channelRB.channelNameTotal);
			
        	mLayout_multi.setVisibility(View.VISIBLE);
        	mLayout_single.setVisibility(View.GONE);
		}

		setCurrentAudioUI(nRegion);
	}
	
	public void setCurrentChannel(DMTOneChannel item, int nRegion, boolean bNeedMosaicStop, boolean bNeedMosaicPlay, boolean bCheckSameChannel) {
		// A mosaic item replaces all four tiles; a single item replaces the channel in single view
		// or tile nRegion in four-tile view, where a region outside 0..3 returns with nothing
		// changed. With bCheckSameChannel, an identical mosaic or single channel returns early.
		if(item.multiChannel) {
			if(bCheckSameChannel) {
				if(mInfoMng.mCurChannelMulti.isEqualChannels(item)) {
					return;
				}
			}
			mInfoMng.mCurChannelMulti.copy(item);
		} else {
			if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
				if(bCheckSameChannel) {
					if(mInfoMng.mCurChannel.isEqualChannels(item)) {
						return;
					}
				}
				mInfoMng.mCurChannel.channel.copy(item.channel);
			} else {
				switch(nRegion) {
				case 0:
					mInfoMng.mCurChannelMulti.channelLU.copy(item.channel);
					break;
				case 1:
					mInfoMng.mCurChannelMulti.channelRU.copy(item.channel);
					break;
				case 2:
					mInfoMng.mCurChannelMulti.channelLB.copy(item.channel);
					break;
				case 3:
					mInfoMng.mCurChannelMulti.channelRB.copy(item.channel);
					break;
				default:
					return;
				}
			}
		}

		// Playback restarts one of three ways: bNeedMosaicStop sends a mosaic stop and sets
		// mbAutoPlayChannel for handleUIMosaicStop; otherwise input is locked and the cast stopped
		// with mosaic or single play to follow.
		setCurrentChannelDrawUI(nRegion);

		if(bNeedMosaicStop) {
			mbAutoPlayChannel = true;
			mCommandManager.sendDoMosaicStopWithLastIP(mInfoMng.mLastIP);
		} else if(bNeedMosaicPlay) {
			onPlayEngineCallBack(VideoDMCControlCenter.PLAYER_LOADING);
			mVideoDMCControlCenter.stopCastMediaAndMosaicPlay();
		} else {
   	  		onPlayEngineCallBack(VideoDMCControlCenter.PLAYER_LOADING);
   	  		mVideoDMCControlCenter.stopCastMediaAndSinglePlay();
		}
	}

	public void setChannelDrop(DMTOneChannel item, int nRegion) {
		// Stages a single channel into one tile of mCurMosaicMulti, draws it and marks the copy
		// modified; mosaic items, single view and regions outside 0..3 are ignored. Nothing plays
		// until the hide listener commits the copy.
		if(mInfoMng.mViewMode != DMTInfoManager.VIEWMODE_SINGLE) {
			if(item.multiChannel == false) {
				switch(nRegion) {
				case 0:
					mCurMosaicMulti.channelLU.copy(item.channel);
					setChannelImage(0, mCurMosaicMulti.channelLU.channelImageName, 
						mCurMosaicMulti.channelLU.channelNameTotal);
					break;
				case 1:
					mCurMosaicMulti.channelRU.copy(item.channel);
					setChannelImage(1, mCurMosaicMulti.channelRU.channelImageName, 
						mCurMosaicMulti.channelRU.channelNameTotal);
					break;
				case 2:
					mCurMosaicMulti.channelLB.copy(item.channel);
					setChannelImage(2, mCurMosaicMulti.channelLB.channelImageName, 
						mCurMosaicMulti.channelLB.channelNameTotal);
					break;
				case 3:
					mCurMosaicMulti.channelRB.copy(item.channel);
					setChannelImage(3, mCurMosaicMulti.channelRB.channelImageName, 
						mCurMosaicMulti.channelRB.channelNameTotal);
					break;
				default:
					return;
				}
				mCurMosaicMultiModified = true;
			}
		}
	}
	
	/**
	 * Receives DMTCommandManager replies once onResume registers it and dispatches each message
	 * type to a handleUI method; other types are ignored.
	 */
	private class DMTCommandManagerUpdateHandler extends Handler {
		public DMTCommandManagerUpdateHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Updates the UI on responses from the server.
			log.d("DMTCommandManagerUpdateHandler --- handleMessage");
			switch (msg.what) {
			case DMTCommandManager.MSGCMD_UI_RES_MOSAIC_PLAY:
				log.d("SeTVDMCControlActivity --- MSGCMD_UI_RES_MOSAIC_PLAY");
				handleUIMosaicPlay();
				break;
			case DMTCommandManager.MSGCMD_UI_RES_MOSAIC_STOP:
				log.d("SeTVDMCControlActivity --- MSGCMD_UI_RES_MOSAIC_STOP");
				handleUIMosaicStop();
				break;
			case DMTCommandManager.MSGCMD_UI_RES_DMR_STOP:
				log.d("SeTVDMCControlActivity --- MSGCMD_UI_RES_DMR_STOP");
				handleUIDMRStop();
				break;
			case DMTCommandManager.MSGCMD_UI_RES_TEXT_DISPLAY:
				log.d("SeTVDMCControlActivity --- MSGCMD_UI_RES_TEXT_DISPLAY");
				handleUIServerMessage(msg);
				break;
			case DMTCommandManager.MSGCMD_UI_RES_PLAYER_COMMAND:
				log.d("SeTVDMCControlActivity --- MSGCMD_UI_RES_PLAYER_COMMAND");
				handleUIPlayerCommand(msg);
				break;
			case DMTCommandManager.MSGCMD_UI_SOCKETDISCONNECT:
				log.d("SeTVDMCControlActivity --- MSGCMD_UI_SOCKETDISCONNECT");
				handleUISocketDisconnect();
				break;
			}
		}
	}
	
	/**
	 * True while a server message dialog is open, so a second one is not opened.
	 */
	private boolean mbServerMessageDialog = false;
	
	private void handleUIMosaicPlay() {
		log.d("handleUIMosaicPlay");

		// Starts the cast once the mosaic-play reply arrives.
		mVideoDMCControlCenter.startCastMedia();
	}

	private void handleUIMosaicStop() {
		log.d("handleUIMosaicStop");

		// Restarts playback only when setCurrentChannel asked for it; the flag is cleared first so
		// a later stop reply does nothing.
		if(mbAutoPlayChannel) {
			mbAutoPlayChannel = false;
			goVideoPlayback();
		}
	}
	
	private void handleUIDMRStop() {
		log.d("handleUIDMRStop");
		// Completes finishMainActivity for normal closes: the renderer-stop reply finishes the
		// activity.
		finish();
	}
	
	private void goServerMessageDialog(String strText) {
		// Cancels the auto-hide while the dialog is up; onServerMessageDialogDone clears the flag
		// and restarts the timer.
		if(!mbServerMessageDialog) {
			mHideHandler.removeCallbacks(mHideRunnable);

			mbServerMessageDialog = true;

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ServerMessageFragment dsf = ServerMessageFragment.newInstance();
			dsf.updateServerMessage(strText);
			dsf.showDialog(ft, "Server Message");
		}
	}
	
	@Override
	public void onServerMessageDialogDone() {
		mbServerMessageDialog = false;
		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}
	
	private void goServerMessageToast(String strText) {
		CommonUtil.showToast(this, strText);
	}
	
	private void handleUIServerMessage(Message msg) {
		log.d("handleUIServerMessage");
		
		// Looks up the TextID in the server text list and toasts the first match; missing data, a
		// null list or no match shows nothing.
		Bundle data = msg.getData();
		if(data != null) {
			if(mInfoMng.mTextXMLItems == null) {
				return;
			}
			int nTextID = data.getInt("TextID");
			int nCount = mInfoMng.mTextXMLItems.size();
			for(int nIdx=0; nIdx<nCount; nIdx++) {
				DOMParserTextXML.DMTTextXMLItem pItem = mInfoMng.mTextXMLItems.get(nIdx);
				if(pItem != null) {
					if(pItem.mID == nTextID) {
						goServerMessageToast(pItem.mStrText);
						break;
					}
				}
			}
		}
	}
	
	private void handleUIPlayerCommand(Message msg) {
		log.d("handleUIPlayerCommand");

		Bundle data = msg.getData();
		if(data != null) {
			// Server commands: STOP stops the cast and unlocks input, PLAYURL locks input and
			// starts playback, PLAYWITHCHANNELCHANGE replays the current channel or mosaic.
			int nCMDID = data.getInt("CMDID");
			switch(nCMDID)
			{
	    		case DMTCommandManager.MSGCMD_CMDID_PARAM_STOP :
	    			mVideoDMCControlCenter.stopCastMedia();
	    			protectChannelChange(false);
	    			break;
	    		case DMTCommandManager.MSGCMD_CMDID_PARAM_PLAYURL :
	    			protectChannelChange(true);
	    			goVideoPlayback();
	    			break;
	    		case DMTCommandManager.MSGCMD_CMDID_PARAM_PLAYWITHCHANNELCHANGE : // Restart the current channel
	    			if(mInfoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE) {
	    				// bCheckSameChannel is false here, otherwise the equality check would
	    				// return before the replay.
	    				setCurrentChannel(mInfoMng.mCurChannel, mInfoMng.mChannelRegion, false, false, false);
	    			} else {
		    			setCurrentChannel(mInfoMng.mCurChannelMulti, mInfoMng.mChannelRegion, false, true, false);
		    		}
	    			break;
			}
		}
	}
	
	private void handleUISocketDisconnect() {
		log.d("handleUISocketDisconnect");
		
		this.finishMainActivity(DMTInfoManager.ACTIVITY_CLOSE_REASON_SOCKETDISCONNECT);
	}
	
	public void setLine1(String text) {
		String s = text;
		// A null text is shown as an empty line.
		if (s == null) {
			s = "";
		}
		mLine1.setText(s);
	}

	@Override
	public void onVideoDMCControlCenterCallback(int nType, int nValue) {
		switch(nType) {
		case VideoDMCControlCenter.DMCCALLBACK_VOLUME_MAX:
			log.d("DMCCALLBACK_VOLUME_MAX --->" + nValue);

			mDMR_Device_Max_Volume = nValue;
			// E.g. max 100 gives a key step of 100/15 = 6; a max below 15 gives a step of 0.
			mVolumeIncrement = nValue / MAX_STEP_VOLUME;
			break;
		case VideoDMCControlCenter.DMCCALLBACK_VOLUME_CUR:
			log.d("DMCCALLBACK_VOLUME_CUR --->" + nValue);

			mDMR_Device_Cur_Volume = nValue;
			// Converts to percent for the volume bar, e.g. 30 of a max of 60 gives 50.
			mPercentVolumeCur = nValue * 100 / mDMR_Device_Max_Volume;
			break;
		case VideoDMCControlCenter.DMCCALLBACK_STOPPED_AND_SINGLEPLAY:
			log.d("DMCCALLBACK_STOPPED_AND_SINGLEPLAY --->");

			// This comes from the control centre's worker thread; the error tip and the views
			// need the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					goVideoPlayback();
				}});
			break;
		case VideoDMCControlCenter.DMCCALLBACK_STOPPED_AND_MOSAICPLAY:
			log.d("DMCCALLBACK_STOPPED_AND_MOSAICPLAY --->");

			// Asks the server for mosaic play: the audio region, then four numbers per tile
			// (physical, program, major, minor) for top-left, top-right, bottom-left and
			// bottom-right. The reply ends in handleUIMosaicPlay, which starts the cast.
			mCommandManager.sendDoMosaicPlayWithLastIP(mInfoMng.mLastIP, 
				mInfoMng.mChannelRegion,
				mInfoMng.mCurChannelMulti.channelLU.channelPhysicalNumber,
				mInfoMng.mCurChannelMulti.channelLU.channelProgramNumber,
				mInfoMng.mCurChannelMulti.channelLU.channelMajorNumber,
				mInfoMng.mCurChannelMulti.channelLU.channelMinorNumber,
				mInfoMng.mCurChannelMulti.channelRU.channelPhysicalNumber,
				mInfoMng.mCurChannelMulti.channelRU.channelProgramNumber,
				mInfoMng.mCurChannelMulti.channelRU.channelMajorNumber,
				mInfoMng.mCurChannelMulti.channelRU.channelMinorNumber,
				mInfoMng.mCurChannelMulti.channelLB.channelPhysicalNumber,
				mInfoMng.mCurChannelMulti.channelLB.channelProgramNumber,
				mInfoMng.mCurChannelMulti.channelLB.channelMajorNumber,
				mInfoMng.mCurChannelMulti.channelLB.channelMinorNumber,
				mInfoMng.mCurChannelMulti.channelRB.channelPhysicalNumber,
				mInfoMng.mCurChannelMulti.channelRB.channelProgramNumber,
				mInfoMng.mCurChannelMulti.channelRB.channelMajorNumber,
				mInfoMng.mCurChannelMulti.channelRB.channelMinorNumber
				);
			break;
		}
	}

	@Override
	public void onPlayEngineCallBack(int nState) {
		// UI changes are posted with runOnUiThread: LOADING locks channel changes; PLAY,
		// PLAY_COMPLETE and ERROR unlock them; STOP, PAUSE and PREPARE_COMPLETE are only logged.
		switch(nState) {
		case VideoDMCControlCenter.PLAYER_LOADING:
			log.d("SeTVDMCControlActivity onPlayEngineCallBack -- PLAYER_LOADING");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					protectChannelChange(true);
				}});
			break;
		case VideoDMCControlCenter.PLAYER_PLAY:
			log.d("SeTVDMCControlActivity onPlayEngineCallBack -- PLAYER_PLAY");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					protectChannelChange(false);
				}});
			break;
		case VideoDMCControlCenter.PLAYER_STOP:
			log.d("SeTVDMCControlActivity onPlayEngineCallBack -- PLAYER_STOP");
			
			break;
		case VideoDMCControlCenter.PLAYER_PAUSE:
			log.d("SeTVDMCControlActivity onPlayEngineCallBack -- PLAYER_PAUSE");

			break;
		case VideoDMCControlCenter.PLAYER_PREPARE_COMPLETE:
			log.d("SeTVDMCControlActivity onPlayEngineCallBack -- PLAYER_PREPARE_COMPLETE");
	   	  	
			break;
		case VideoDMCControlCenter.PLAYER_PLAY_COMPLETE:
			log.d("SeTVDMCControlActivity onPlayEngineCallBack -- PLAYER_PLAY_COMPLETE");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					protectChannelChange(false);
				}});
			break;
		case VideoDMCControlCenter.PLAYER_ERROR:
			log.d("SeTVMainActivity onPlayEngineCallBack -- PLAYER_ERROR");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					protectChannelChange(false);
				}});
			break;
		}
	}
	
	// Shows a toast for a video playback error.
	public void showPlayErrorTip(int nType) {
		// Types 0..4 pick a specific message, goVideoPlayback uses 1 for a missing URL, and any
		// other value shows the unknown-error message.
		switch(nType) {
		case 0:
			Toast.makeText(SeTVDMCControlActivity.this, R.string.toast_setv_videoplayerror_cmdresponse, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(SeTVDMCControlActivity.this, R.string.toast_setv_videoplayerror_getcurrenturl, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(SeTVDMCControlActivity.this, R.string.toast_setv_videoplayerror_trackstream, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(SeTVDMCControlActivity.this, R.string.toast_setv_videoplayerror_errorevent, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(SeTVDMCControlActivity.this, R.string.toast_setv_videoplayerror_trackcomplete, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(SeTVDMCControlActivity.this, R.string.toast_setv_videoplayerror_unknown, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
