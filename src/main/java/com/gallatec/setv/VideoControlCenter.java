/*
 * Plays a channel URL on a surface through a VideoPlayEngineImpl driven by a VideoControl, and
 * reports engine events and loading visibility to a VideoControlCenterCallback. onCreate must run
 * before any play, stop, seek or query, because it builds the handler, delay timer, engine and
 * control. When preparation completes, a CheckDelayTimer starts sending CHECK_DELAY messages;
 * checkDelay then replays the stream if playback falls behind wall-clock time. mbStopped gates the
 * restart paths. m_bFirstTimeTimeOut allows one automatic restart when a track completes after
 * startPlayMedia. onDestroy sets isDestroy so that delayed plays still queued do nothing.
 */
package com.gallatec.setv;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.gallatec.setv.player.CheckDelayTimer;
import com.gallatec.setv.player.PlayerEngineListener;
import com.gallatec.setv.player.VideoControl;
import com.gallatec.setv.player.VideoPlayEngineImpl;
import com.gallatec.setv.upnp.MediaItem;
import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public class VideoControlCenter implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    
    private static final CommonLog log = LogFactory.createLog();
    
    private static final int REFRESH_CURPOS = 1;
    private static final int REFRESH_SPEED = 2;
    /**
     * Message code handed to CheckDelayTimer in onCreate; it is the only code the handler acts on.
     */
    private static final int CHECK_DELAY = 3;
    private static final int HIDE_TOOL = 4;
    private static final int LOAD_DRAWABLE_COMPLETE = 6;
    private static final int MAX_DELAY_COUNT = 2;
    private Context mContext;
    private MediaItem mMediaInfo = new MediaItem();
    
    private VideoControl mVideoControl;
    
    private VideoPlayEngineImpl mPlayerEngineImpl;
    
    private boolean mbViewLoading = false;
    
    private boolean isDestroy = false;
    
    private SurfaceHolder mHolder = null;
    
    private int mDelayCount = 0;

    private boolean m_bFirstTimeTimeOut = false;
    
    /**
     * When set, the next startPlayMedia delays playback by 1500 ms and then clears the flag, so it
     * affects a single call.
     */
    public boolean mbUseDelayedPlay = false;
    
    /**
     * Wall-clock time and playback position captured at prepare-complete; checkDelay measures
     * progress from this baseline.
     */
    private long mStartMillis = 0;
    private long mSystemMillis = 0;
    private long mStratPosition = 0;
    private CheckDelayTimer mCheckDelayTimer;

    private Handler mHandlerVideoPlayer;
    
    /**
     * PLAYER_* values go to onPlayEngineCallBack and PLAYERROR_* values go to showPlayErrorTip.
     */
    public interface VideoControlCenterCallback {
        int PLAYER_LOADING = 0;
        int PLAYER_PLAY = 1;
        int PLAYER_STOP = 2;
        int PLAYER_PAUSE = 3;
        int PLAYER_PREPARE_SYNC = 4;
        int PLAYER_PREPARE_COMPLETE = 5;
        int PLAYER_PLAY_COMPLETE = 6;
        int PLAYER_ERROR = 7;
        int PLAYER_RESTART = 8;
        int PLAYER_ASTOPPLAY = 9;
        int PLAYER_SEEKTO = 10;
        int PLAYERROR_CMDRESPONE = 0;
        int PLAYERROR_GETCURRENTURL = 1;
        int PLAYERROR_TRACKSTREAMERROR = 2;
        int PLAYERROR_ERROREVENT = 3;
        int PLAYERROR_TRACKCOMPLETE = 4;        
        void showPlayErrorTip(int nError);
        void onPlayEngineCallBack(int nState);
        void showMainViewLoading(boolean bShow);
    }
    
    VideoControlCenterCallback mCallback;
    
    public VideoControlCenter(Context context, SurfaceHolder holder,
            VideoControlCenterCallback callback) {
        mCallback = callback;
        mContext = context;
        mHolder = holder;
    }
    
    public void onCreate() {
        // Delayed runnables and CHECK_DELAY messages run on the looper of the thread that calls
        // onCreate.
        mHandlerVideoPlayer = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                	case CHECK_DELAY:
                		checkDelay();
                		break;
                	default:
                		break;
                }
            }

        };

        mCheckDelayTimer = new CheckDelayTimer(mContext);
        mCheckDelayTimer.setHandler(mHandlerVideoPlayer, CHECK_DELAY);

        // The control is bound only after the engine has its buffering, seek, error and player
        // listeners.
        mPlayerEngineImpl = new VideoPlayEngineImpl(mContext, mHolder);
        mPlayerEngineImpl.setOnBuffUpdateListener(this);
        mPlayerEngineImpl.setOnSeekCompleteListener(this);
        mPlayerEngineImpl.setOnErrorListener(this);
        
        mPlayEngineListener = new VideoPlayEngineListener();
        mPlayerEngineImpl.setPlayerListener(mPlayEngineListener);
        
        mVideoControl = new VideoControl(mContext);
        mVideoControl.bindVideoPlayEngine(mPlayerEngineImpl);
    }
    
    public void onDestroy() {
        // Set first, so that runnables already posted skip playMedia and replayMedia when they
        // run; they stay queued.
        isDestroy = true;
        CheckDelayTimerStop();
        mVideoControl.exit();
    }

    public boolean isPlaying() {
        return mPlayerEngineImpl.isPlaying();
    }

    public int getMediaWidth() {
        return mPlayerEngineImpl.getMediaWidth();
    }
    
    public int getMediaHeight() {
        return mPlayerEngineImpl.getMediaHeight();
    }

    /**
     * True until startPlayMedia starts playback and again after stopPlayMedia. restartPlayMedia
     * and replayMediaForRemoveDelay do nothing while it is true.
     */
    private boolean mbStopped = true;

	/**
	 * Stops the delay timer and any playback, then replays the engine's current media after 1000
	 * ms.
	 */
	public void restartPlayMedia() {
    	if (mbStopped==false) {
	    	CheckDelayTimerStop();
	        if (mPlayerEngineImpl.isPlaying()) {
	            mPlayerEngineImpl.stop();
	        }
	        mHandlerVideoPlayer.postDelayed(new Runnable() {
	            public void run() {
	                if (isDestroy == false) {
	                	log.e("----mPlayerEngineImpl.replayMedia()----");
                        mPlayerEngineImpl.replayMedia();
	                }
	            }
	        }, 1000);
    	}
    }

	public void startPlayMedia(String channelURL) {
		log.e("----startPlayMedia----");
		// An empty URL is only logged: the current playback keeps running and the loading view is
		// not shown. A null URL throws NullPointerException.
		if (channelURL.isEmpty()) {
			log.e("----channelURL.isEmpty----");
		}
		else {
	        // stopPlayMedia sets mbStopped to true, so mbStopped must be cleared after this call.
	        stopPlayMedia();
            // Arms the single automatic restart in onTrackPlayComplete.
            m_bFirstTimeTimeOut = true;
	        mbStopped = false;
	        if (mbUseDelayedPlay == false) {
	            mPlayerEngineImpl.playMedia(channelURL);
	        } else {
	            delayToPlayMedia(channelURL);
	            mbUseDelayedPlay = false;
	        }
	        // The loading view stays up until onTrackPlay or onTrackStop hides it.
	        mCallback.showMainViewLoading(true);
		}
    }

    public void stopPlayMedia() {
    	log.e("----stopPlayMedia----");
    	mbStopped = true;
    	CheckDelayTimerStop();
        if (mPlayerEngineImpl.isPlaying()) {
            mPlayerEngineImpl.stop();
        }
    }

    /**
     * Starts playback after 1500 ms. Unlike the restart paths, it does not check mbStopped.
     */
    public void delayToPlayMedia(final String channelURL) {
        mHandlerVideoPlayer.postDelayed(new Runnable() {
            public void run() {
            	log.e("----delayToPlayMedia----");
                if (isDestroy == false) {
                    mPlayerEngineImpl.playMedia(channelURL);
                }
            }
        }, 1500);
    }

    /**
     * Same as delayToPlayMedia, but waits 3000 ms.
     */
    public void delayToPlayMedia3Sec(final String channelURL) {
        mHandlerVideoPlayer.postDelayed(new Runnable() {
            public void run() {
            	log.e("----delayToPlayMedia3Sec----");
                if (isDestroy == false) {
                    mPlayerEngineImpl.playMedia(channelURL);
                }
            }
        }, 3000);
    }

    /**
     * Replays after 50 ms without first stopping the engine or the delay timer.
     */
    public void replayMediaForRemoveDelay() {
    	if (mbStopped==false) {
	        mHandlerVideoPlayer.postDelayed(new Runnable() {
	            public void run() {
	                if (isDestroy == false) {
	                	log.e("----mPlayerEngineImpl.replayMedia()----");
	                    mPlayerEngineImpl.replayMedia();
	                }
	            }
	        }, 50);
    	}
    }
    
    /**
     * Unlike restartPlayMedia, this ignores mbStopped. checkDelay calls it when playback lags.
     */
    public void replayPlayMedia() {
        CheckDelayTimerStop();
        if (mPlayerEngineImpl.isPlaying()) {
            mPlayerEngineImpl.stop();
        }
        mHandlerVideoPlayer.postDelayed(new Runnable() {
            public void run() {
                if (isDestroy == false) {
                	log.e("----mPlayerEngineImpl.replayMedia()----");
                    mPlayerEngineImpl.replayMedia();
                }
            }
        }, 10);
    }

    /**
     * Compares wall time since prepare-complete with the playback position reached since then.
     * Playback restarts when it lags by more than 2000 ms and more than 6000 ms have passed. For
     * example, 10000 ms elapsed while the position moved from 0 to 7500 is a lag of 2500, so it
     * replays.
     */
    public void checkDelay() {
        // Ticks that are still queued after the timer stops are ignored.
        if (mCheckDelayTimer.isStarted()) {
            int nCurPos = mPlayerEngineImpl.getCurPosition();
            mSystemMillis = System.currentTimeMillis();
            // Elapsed wall time in ms since the baseline; the position is compared to it in the
            // same unit.
            int nCurTime = (int)(mSystemMillis - mStartMillis);
            if (nCurTime - (nCurPos - mStratPosition) > 2000 && nCurTime > 6000) {
                replayPlayMedia();
            }
        }
    }
    
    public void seek(int pos) {
        mVideoControl.skipTo(pos);
    }

    /**
     * The baseline is recorded before the timer starts, so the first tick already measures from
     * this time and position.
     */
    public void CheckDelayTimerStart() {
        mStartMillis = System.currentTimeMillis();
        mStratPosition = mPlayerEngineImpl.getCurPosition();
        mCheckDelayTimer.startTimer();
    }

    public void CheckDelayTimerStop() {
        mCheckDelayTimer.stopTimer();
    }

    private VideoPlayEngineListener mPlayEngineListener;

    /**
     * Translates engine events into callback states and starts or stops the delay timer.
     */
    private class VideoPlayEngineListener implements PlayerEngineListener {
        @Override
        public void onTrackPlay() {
            log.e("onTrackPlay");
            mCallback.onPlayEngineCallBack(VideoControlCenterCallback.PLAYER_PLAY);
            mCallback.showMainViewLoading(false);
        }

        @Override
        public void onTrackStop() {
            log.e("onTrackStop");
            mCallback.onPlayEngineCallBack(VideoControlCenterCallback.PLAYER_STOP);
            mCallback.showMainViewLoading(false);
            CheckDelayTimerStop();
        }

        @Override
        public void onTrackPause() {
            log.e("onTrackPause");
            mCallback.onPlayEngineCallBack(VideoControlCenterCallback.PLAYER_PAUSE);
        }

        @Override
        public void onTrackPrepareSync() {
            log.e("onTrackPrepareSync");
            mCallback.onPlayEngineCallBack(VideoControlCenterCallback.PLAYER_PREPARE_SYNC);
        }

        @Override
        public void onTrackPrepareComplete() {
            log.e("onTrackPrepareComplete");
            // Each new preparation resets the lag baseline.
            CheckDelayTimerStart();
            mCallback.onPlayEngineCallBack(VideoControlCenterCallback.PLAYER_PREPARE_COMPLETE);
        }

        @Override
        public void onTrackStreamError() {
        	log.e("onTrackStreamError");
            mCallback.onPlayEngineCallBack(VideoControlCenterCallback.PLAYER_ERROR);
            mCheckDelayTimer.stopTimer();
        }

        @Override
        public void onTrackPlayComplete() {
            log.e("onTrackPlayComplete");
            mCallback.onPlayEngineCallBack(VideoControlCenterCallback.PLAYER_PLAY_COMPLETE);
            CheckDelayTimerStop();

            // The first completion after startPlayMedia clears the flag and restarts once;
            // restartPlayMedia does nothing if stopPlayMedia has run since. Later completions are
            // only logged.
            if (m_bFirstTimeTimeOut == true) {
                m_bFirstTimeTimeOut = false;
                restartPlayMedia();
            	log.e("onTrackPlayComplete --- m_bFirstTimeTimeOut==true");
            }
            else {
            	log.e("onTrackPlayComplete --- m_bFirstTimeTimeOut==false");
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only logs; buffering does not change playback state.
        log.d("onBufferingUpdate --> percen = " + percent + ", curPos = "
                + mp.getCurrentPosition());
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        log.e("onSeekComplete ...");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        log.e("onError what = " + what + ", extra = " + extra);
        // Returning false tells MediaPlayer the error was not handled, so it then calls its
        // completion listener if one is set.
        return false;
    }
}
