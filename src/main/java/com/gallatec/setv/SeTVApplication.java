/*
 * Application subclass that builds the app's shared managers once at process start and exposes
 * them through a static instance. onCreate creates the info, channel-image, command and download
 * managers with the application context. When external storage is mounted, it points the download
 * and image managers at the external downloads directory, then reads the cast application id.
 * getCastManager creates a single VideoCastManager from that id on first use, so it depends on
 * onCreate having run. The UPnP ControlPoint is only held here; other code sets it.
 */
package com.gallatec.setv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.gallatec.setv.cmd.DMTCommandManager;
import com.gallatec.setv.data.ChannelImageManager;
import com.gallatec.setv.data.DMTDownloadManager;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.server.SeTVDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.io.File;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.util.CommonLog;
import org.cybergarage.util.LogFactory;

public class SeTVApplication extends Application
{
	private static final CommonLog log = LogFactory.createLog();
	
    // Set Application specific values here
    private static String APPLICATION_ID;
    /**
     * Volume step; at 0.05 a 0.0 to 1.0 range takes twenty steps.
     */
    public static final double VOLUME_INCREMENT = 0.05;
    
    // cast manager
    private static VideoCastManager mCastMgr = null;


	private SeTVDevice mSeTVDevice;
	private DMTInfoManager mInfoManager = null;
	
	private DMTCommandManager mCommandManager = null;
	
	private DMTDownloadManager mDownloadManager = null;
	
	private ChannelImageManager mChannelImageManager = null;

	private ControlPoint mControlPoint;
	
	/**
	 * Assigned in onCreate; getInstance returns null before that.
	 */
	private static SeTVApplication mSeTVApplication;

    
	public static SeTVApplication getInstance()
	{
		return mSeTVApplication;
	}
	
	public void onCreate()
	{	
		super.onCreate();

        // Created here with the application; DeviceSelectFragment later fetches it with a null
        // argument.
        mSeTVDevice =  SeTVDevice.getInstance(this);
        
        mSeTVApplication = this;
        Context context = getApplicationContext();
        mInfoManager = new DMTInfoManager(context);
        mChannelImageManager = new ChannelImageManager(context);
        mCommandManager = new DMTCommandManager(context);
        mDownloadManager = new DMTDownloadManager(context);
        
    	  String state = Environment.getExternalStorageState();
    	  // If storage is not mounted, or getExternalFilesDir returns null, neither manager gets a
    	  // download path.
    	  if (Environment.MEDIA_MOUNTED.equals(state)) {
    		File f = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    		if (f != null) {
    			String downloadPath = f.getPath();
    	        mDownloadManager.setDownloadPath(downloadPath);
    	        mChannelImageManager.setDownloadPath(downloadPath);
    		}
         }
    	
    	// getCastManager reads this id, so it must be set before the first cast manager is
    	// created.
    	APPLICATION_ID = this.getString( R.string.app_id );
    	
	}

	
	public DMTInfoManager getInfoManager()
	{
		return mInfoManager;
	}
	
	public DMTDownloadManager getDownloadManager() {
		return mDownloadManager;
	}
	
	public ChannelImageManager getChannelImageManager() {
		return mChannelImageManager;
	}
	
	public DMTCommandManager getCommandManager()
	{
		return mCommandManager;
	}

	public void setControlPoint(ControlPoint controlPoint)
	{
		mControlPoint= controlPoint;
	}
	
	public ControlPoint getControlPoint()
	{
		return mControlPoint;
	}
	
    public static void onPause( Activity context ) {
    }

    public static void onResume( Activity context ) {
    }

    public static void onCatchError( Context context ) {
    }
    
    /**
     * @return application-wide instance of VideoCastManager
     */
    public static VideoCastManager getCastManager(Context context) {

        // Created only once; later calls reuse it and ignore the context they pass.
        if (null == mCastMgr) {

            mCastMgr = VideoCastManager.initialize(context, APPLICATION_ID,
            		SeTVCastControllerActivity.class, null);            
            mCastMgr.enableFeatures(6);
            
        }
        // Applied on every call, not only when the manager is first created.
        mCastMgr.setStopOnDisconnect(true);

        return mCastMgr;
    }
}
