/*
 * Ties Cast route discovery and the companion library's VideoCastManager to one activity. The
 * activity calls onCreate once to build the router, selector, route button, manager and consumer.
 * It then calls onResume and onPause in pairs to register and unregister them, and onDestroy to
 * stop and disconnect. A route callback counts discovered routes to show or hide the button. When
 * the receiver application connects, the consumer calls doStartCasting. That sets cast mode in the
 * shared info manager, builds a MediaInfo for the current channel, the mosaic or the demo clip,
 * and opens the cast controller screen. The stop helpers only reach the manager when it is
 * connected and media is playing.
 */
package com.gallatec.setv;

import android.app.Activity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

import com.gallatec.setv.data.DMTChannel;
import com.gallatec.setv.data.DMTInfoManager;
import com.gallatec.setv.util.LogFactory;
import com.gallatec.setv.util.Utils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.cybergarage.util.CommonLog;

public class ChromeCastControlCenter {
	
    private static final CommonLog log = LogFactory.createLog();
	
	/**
	 * The single shared instance that getInstance returns or replaces.
	 */
	private static ChromeCastControlCenter pChromeCastControlCenter = null;
	
	private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    
    private MediaRouteButton mMediaRouteButton;
    
    private CastDevice mSelectedDevice;
    
    private VideoCastManager mCastManager;
    private VideoCastConsumerImpl mCastConsumer;
    
    protected MediaInfo mRemoteMediaInformation;
    
    /**
     * Routes added minus routes removed. The button changes visibility only when the count crosses
     * between 0 and 1, so it stays shown while any route is known.
     */
    private int mRouteCount = 0;
    
    private Activity mActivity = null;
    
    private DMTChannel mSelectedDMTChannel = null;
    
    
    /**
     * Only stores the activity. onCreate must run before any other method, since they dereference
     * the router, button and cast manager it sets.
     */
    public ChromeCastControlCenter(Activity activity){
    	mActivity = activity;
    }
    
    /**
     * The instance works with the activity that asks for it. A screen started from that activity,
     * such as the cast controller, shares it; once that activity is finishing or destroyed (as on
     * rotation), the next caller, such as a new main screen, gets a new instance with its own
     * route button.
     */
    public static synchronized ChromeCastControlCenter getInstance(Activity activity){
    	// While the stored activity is still alive, the activity argument is ignored. A second
    	// caller therefore gets an instance bound to the first caller's activity.
    	if(pChromeCastControlCenter == null || pChromeCastControlCenter.mActivity.isFinishing()
    			|| pChromeCastControlCenter.mActivity.isDestroyed())
    		pChromeCastControlCenter = new ChromeCastControlCenter(activity);
    	
    	return pChromeCastControlCenter;
    }
    
    
    /**
     * Needs the activity's layout to be set already, because the route button is looked up by id.
     * The selector limits discovery to Cast devices able to run the receiver app whose id is
     * stored in R.string.app_id.
     */
    public void onCreate(){
    	// Configure Chromecast route discovery
        mMediaRouter = MediaRouter.getInstance(mActivity.getApplicationContext());
        mMediaRouteSelector = new MediaRouteSelector.Builder()
        .addControlCategory(
        		CastMediaControlIntent.categoryForCast(mActivity.getResources().getString(R.string.app_id))).build();
        mMediaRouterCallback = new MyMediaRouterCallback();
        mMediaRouteButton = (MediaRouteButton) mActivity.findViewById(R.id.btnChromecast);
        mMediaRouteButton.setRouteSelector(mMediaRouteSelector);
        
        VideoCastManager.checkGooglePlayServices(mActivity);
        mCastManager = SeTVApplication.getCastManager(mActivity);
        // Creates mCastConsumer, which onResume registers with the manager, so this must run
        // first.
        setupCastListener();
    }
    
    /**
     * Active scanning is requested while resumed. The manager is fetched again on each resume, and
     * the UI counter increment is balanced by the decrement in onPause.
     */
    public void onResume(){
    	// Add Callback for Chromecast
    	mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    	mCastManager = SeTVApplication.getCastManager(mActivity);

    	if (null != mCastManager) {
    		mCastManager.addVideoCastConsumer(mCastConsumer);
    		mCastManager.incrementUiCounter();
    	}
    }
    
    /**
     * Undoes onResume: unregisters the route callback, drops the UI counter and removes the
     * consumer.
     */
    public void onPause(){
        // Remove Cast Callback 
        mMediaRouter.removeCallback(mMediaRouterCallback);
    	
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);
    }
    
    public void onDestroy(){
        if (null != mCastManager) {
    		try {
            	
            	// Any failure while stopping or disconnecting is logged and swallowed so teardown
            	// can continue.
            	doStopCasting();
            	
    		} catch (Exception e) {
    			log.e("Failed to toggle the playback");
    		}
    	}
    }
    
    public boolean isConnected(){
    	return mCastManager.isConnected();
    }
    
    public void changeVolume(double volumeIncrement){
    	if (null != mCastManager) {
    		try {
    			// volumeIncrement is a change relative to the current volume, not an absolute
    			// level; failures are only logged.
    			mCastManager.adjustVolume(volumeIncrement);
    		} catch (Exception e) {
    			log.e("onVolumeChange() Failed to change volume");
    		}
    	}
    }
    
    public int getPlaybackStatus(){
    	return mCastManager.getPlaybackStatus();
    }
    
    /**
     * The content type is chosen from the URL text. A URL containing ".mp4", such as the demo
     * clip, gets "video/mp4". Any other URL, such as the live transcoding URL in
     * getDummyMediaInfo, gets "application/x-mpegURL". The stream type is always buffered.
     */
    private static MediaInfo buildMediaInfo(String title, String subTitle, 
            String studio, String url, String imgUrl, String bigImageUrl) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);

        movieMetadata.putString(MediaMetadata.KEY_STUDIO, studio);
     
        String encodeUrl = null;

        try {
			// The UTF-8 bytes are read back as UTF-8, so the URL comes through unchanged.
			byte[] urlBytes = url.getBytes("UTF-8");
			encodeUrl = new String(urlBytes, "UTF-8");
		} catch (Exception e) {

		}
        
        String contentType = "";
        
        if(encodeUrl.contains(".mp4"))
        	contentType = "video/mp4";
        else
        	contentType = "application/x-mpegURL";
        
        return new MediaInfo.Builder(encodeUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType).setMetadata(movieMetadata).build();
    }

    private class MyMediaRouterCallback extends MediaRouter.Callback {

    	@Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            mRouteCount++;
            if (mRouteCount == 1) {
                // First route discovered, show the "Cast media" button
                mMediaRouteButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            mRouteCount--;
            if (mRouteCount == 0) {
                // All routes disappeared, hide the "Cast media" button
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            mSelectedDevice = null;
        }
    }
    
    /**
     * In demo mode this uses the fixed demo clip. Otherwise it uses either the current channel's
     * URL as resolved by the info manager or the mosaic URL, depending on the view mode. The title
     * always comes from getTitleForCasting.
     */
    private MediaInfo getCurrentMediaInfo(){
    	String mediaURL = "";
    	
    	String subtitle = "4SeTV Streaming";
    	String studio = "4SeTV Device";
    	String image_url = "";
    	String bigImageUrl = "";
    	
        DMTInfoManager infoMng = SeTVApplication.getInstance().getInfoManager();
    	
        if(!infoMng.mIsDemoMode){
    		// view mode 0 plays the single current channel, otherwise the mosaic
    		if(infoMng.mViewMode == DMTInfoManager.VIEWMODE_SINGLE)
    			mediaURL = infoMng.getCurrentURL(infoMng.mCurChannel.channel.channelURL);
    		else
    			mediaURL = infoMng.getMosaicURL();
        }else{

         	mediaURL = "http://media.example/app/demo/1234.mp4"; 
    	}
        
        
    	return ChromeCastControlCenter.buildMediaInfo(infoMng.getTitleForCasting(), subtitle, studio, mediaURL, image_url, bigImageUrl);
    }
    
    
    /**
     * Like getCurrentMediaInfo, but outside demo mode it always uses one fixed live-transcoding
     * stream and ignores the current channel and view mode.
     */
    private MediaInfo getDummyMediaInfo(){
    	String serverURL = "";
    	String mediaURL = "";
    	
    	String subtitle = "4SeTV Streaming";
    	String studio = "4SeTV Device";
    	String image_url = "";
    	String bigImageUrl = "";
    	
        DMTInfoManager infoMng = SeTVApplication.getInstance().getInfoManager();
    	
        if(!infoMng.mIsDemoMode){
    		serverURL = "http://203.0.113.10";
    		
    		mediaURL = serverURL  + ":38888/web/VIDEOCONF_LIVE/TS-0?livetranscoding=4000K_AVC_HD";
        }else{

         	mediaURL = "http://media.example/app/demo/1234.mp4"; 
    	}
        
        
    	return ChromeCastControlCenter.buildMediaInfo(infoMng.getTitleForCasting(), subtitle, studio, mediaURL, image_url, bigImageUrl);
    }
    
    /**
     * Remote media is stopped before disconnecting; when not connected, nothing happens.
     */
    public void doStopCasting() throws CastException, TransientNetworkDisconnectionException, NoConnectionException{

    	log.d("doStopCasting");
    	
		if(mCastManager.isConnected()){
        
			// stop casting first
			if (mCastManager.isRemoteMediaPlaying()) {
				mCastManager.stopCastMedia();
			}
        
        	mCastManager.disconnect();
		}
    }
    
    
    /**
     * Stops any remote media already playing. It then sets cast mode on the info manager before
     * building the media info, and launches the controller screen to play from position 0 with
     * autoplay on.
     */
    public void doStartCasting() throws CastException, TransientNetworkDisconnectionException, NoConnectionException{
    	if(mCastManager.isConnected()){
    		if (mCastManager.isRemoteMediaPlaying()) {
    			mCastManager.stopCastMedia();
    		}
    	}
		boolean autoPlay = true;
		int position = 0;
		
		SeTVApplication.getInstance().getInfoManager().mIsCastMode = true;
		
		MediaInfo mediaInfo = getCurrentMediaInfo();

		mCastManager.startSeTVCastControllerActivity(mActivity, mediaInfo, position, autoPlay);
    }
    
    

    
    public void setEnableButton(boolean bOnOff){
    	mMediaRouteButton.setEnabled(bOnOff);
    }
    
    
    /**
     * Loads the current channel's media into the existing session without stopping earlier media
     * and without opening the controller screen.
     */
    public void startCastMedia() throws TransientNetworkDisconnectionException, NoConnectionException, CastException{

    	MediaInfo mediaInfo = getCurrentMediaInfo();
    	log.d("loadSeTVMedia");
    	mCastManager.loadSeTVMedia(mediaInfo);
    }
    
    public void startCastDummyMedia() throws TransientNetworkDisconnectionException, NoConnectionException, CastException{

    	MediaInfo mediaInfo = getDummyMediaInfo();
    	log.d("startCastDummyMedia");
    	mCastManager.loadSeTVMedia(mediaInfo);
    }
    
    /**
     * A no-op unless connected and playing.
     */
    public void stopCastMedia() throws TransientNetworkDisconnectionException, NoConnectionException, CastException{
    	if(mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()){
    		log.d("mCastManager.stopCastMedia");
    		mCastManager.stopCastMedia();
    	}

    }
    
    /**
     * Has the same guard as stopCastMedia, but calls the manager's single-play variant.
     */
    public void stopCastMediaAndSinglePlay() throws TransientNetworkDisconnectionException, NoConnectionException, CastException{
    	
    	if(mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()){
    		log.d("mCastManager.stopCastMediaAndSinglePlay");
    		mCastManager.stopCastMediaAndSinglePlay();
    	}

    }
    
    /**
     * Has the same guard as stopCastMedia, but calls the manager's mosaic-play variant.
     */
    public void stopCastMediaAndMosaicPlay() throws TransientNetworkDisconnectionException, NoConnectionException, CastException{

    	if(mCastManager.isConnected() && mCastManager.isRemoteMediaPlaying()){    		
    		log.d("mCastManager.stopCastMediaAndMosaicPlay");
    		mCastManager.stopCastMediaAndMosaicPlay();
    	}
    }
    
    private void setupCastListener() {
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                    boolean wasLaunched) {
            	
            	log.e("VideoCastConsumerImpl - onApplicationConnected");
                try {
                	
        		    // Casting starts automatically whenever the receiver app connects. Failures
        		    // are passed to Utils.handleException with the activity.
        		    doStartCasting(); 
        		    
                } catch (Exception e) {
                	Utils.handleException(mActivity, e);
                }

            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
            	log.e("VideoCastConsumerImpl - onApplicationDisconnected");
                
            }

            @Override
            public void onDisconnected() {
            	log.e("VideoCastConsumerImpl - onDisconnected");

            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {

                try {
                    // If this throws, the previously cached media information is kept.
                    mRemoteMediaInformation = mCastManager.getRemoteMediaInformation();

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {

            	log.e("VideoCastConsumerImpl - onFailed " + statusCode);

            	// A failure and a suspended connection show the same toast.
            	Utils.showToast(mActivity, R.string.connection_temp_lost);

            }

            @Override
            public void onConnectionSuspended(int cause) {

            	log.e("VideoCastConsumerImpl - onConnectionSuspended");

            	Utils.showToast(mActivity, R.string.connection_temp_lost);

            }

            @Override
            public void onConnectivityRecovered() {

            	log.e("VideoCastConsumerImpl - onConnectivityRecovered");

            	Utils.showToast(mActivity, R.string.connection_recovered);

            }

            @Override
            public void onMediaLoadResult(int statusCode) {
            	
            	log.e("VideoCastConsumerImpl - onMediaLoadResult");
    		}

            @Override
            public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
                // Records that a Cast device has been seen; the check skips the write once the
                // flag is set.
                if (!CastPreference.isFtuShown(mActivity)) {
                    CastPreference.setFtuShown(mActivity);
                }
            }
        };
    }
}
