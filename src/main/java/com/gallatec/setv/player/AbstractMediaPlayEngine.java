/*
 * Wraps an Android MediaPlayer in a small state machine, keeping an int code from PlayState in
 * mPlayState. play, pause, stop and skipTo act only from certain states, and the changes made by
 * play, pause and stop are passed through performPlayListener to an optional PlayerEngineListener.
 * Subclasses supply prepareMedia to load a URL and prepareComplete, which runs from onPrepared.
 * playMedia remembers the URL, so a later play from MPS_STOP or replayMedia loads it again. exit
 * releases the player and returns to MPS_NOFILE.
 */
package com.gallatec.setv.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

public  abstract class AbstractMediaPlayEngine implements IBasePlayEngine,
MediaPlayer.OnCompletionListener ,
MediaPlayer.OnPreparedListener ,
MediaPlayer.OnErrorListener {
	
	private static final CommonLog log = LogFactory.createLog();
	
	/**
	 * Created in defaultParam and released only by exit.
	 */
	protected MediaPlayer mMediaPlayer = null;
	protected PlayerEngineListener mPlayerEngineListener;
	protected int mPlayState;
	protected String mChannelURL = null;
	protected Context mContext;
	

	public AbstractMediaPlayEngine(Context context) {
		mContext = context;
		defaultParam();
	}
	
	
	/**
	 * The engine starts in MPS_NOFILE, so stop() does nothing until media has been set, nor again
	 * once stopped. onError is not registered here.
	 */
	protected void defaultParam() {
		
		mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		
		mPlayState = PlayState.MPS_NOFILE;
		
	}
	
	
	public void setPlayerListener(PlayerEngineListener listener) {
		mPlayerEngineListener = listener;
	}	

	public void play() {
		switch(mPlayState){
		// From pause, the same prepared player simply resumes.
		case PlayState.MPS_PAUSE:
			mMediaPlayer.start();
			mPlayState = PlayState.MPS_PLAYING;
			performPlayListener(mPlayState);
			break;
		// After stop the player has been reset, so it is prepared again from the last URL; this
		// branch sets no state itself.
		case PlayState.MPS_STOP:
			prepareMedia(mChannelURL);
			break;
			
		}
	}
	
	public void pause() {
		
		switch(mPlayState){
		case PlayState.MPS_PLAYING:
			mMediaPlayer.pause();
			mPlayState = PlayState.MPS_PAUSE;
			performPlayListener(mPlayState);
			break;

		}
	}
	
	public void stop() {		
	    // Skips when nothing is loaded or it is already stopped, so a repeated stop neither stops
	    // an idle player nor notifies twice.
	    if(mPlayState !=PlayState.MPS_NOFILE && mPlayState != PlayState.MPS_STOP){
	    	mMediaPlayer.stop();
	    	// reset returns the player to idle, so prepareMedia can give it a new source.
	    	mMediaPlayer.reset();			
		    mPlayState = PlayState.MPS_STOP;
		    
		    performPlayListener(mPlayState);
		}
    }
	
	public void skipTo(int curMillis) {

		// Seeking is done only while paused or playing; other states ignore it.
		switch(mPlayState){
		case PlayState.MPS_PAUSE:
		case PlayState.MPS_PLAYING:
	
			if(curMillis==0)
				mMediaPlayer.seekTo(0);
			else
			{
				mMediaPlayer.seekTo(curMillis);
		
			}
			break;

		}
	}
	

	/**
	 * If a subclass registers this handler, returning false makes MediaPlayer go on to call
	 * onCompletion.
	 */
	public boolean onError(MediaPlayer player, int what, int extra) {
		return false;
	}
	
	public void exit() {
		stop();
		
		// A released MediaPlayer cannot be reused; the engine is left in MPS_NOFILE.
		mMediaPlayer.release();
		
		mPlayState = PlayState.MPS_NOFILE;
		
	}
	
	public void onPrepared(MediaPlayer mp) {
		prepareComplete(mp);
	}
	
	public void onCompletion(MediaPlayer mp) {



		log.e("onCompletion...");
		if(mPlayerEngineListener !=null)
		{
		   mPlayerEngineListener.onTrackPlayComplete();	
		}
	}
	
	public boolean isPlaying(){
		return mPlayState == PlayState.MPS_PLAYING;
	}
	
	public boolean isPause(){
		return mPlayState == PlayState.MPS_PAUSE;
	}	
	
	protected abstract boolean prepareMedia(String channelURL);

	protected abstract boolean prepareComplete(MediaPlayer mp);
	
	
	public void playMedia(String channelURL) {
		// A null URL is ignored and the previous one is kept.
		if(null != channelURL)
		{
			mChannelURL = channelURL;
			prepareMedia(mChannelURL);
		}
	}

	/**
	 * Prepares a fixed stream without storing it in mChannelURL, so replayMedia and play after
	 * stop still use the last URL given to playMedia.
	 */
	public void playDummyMedia() {
		
		log.d("playDummyMedia");
		

		
		String channelURL = "http://203.0.113.10";		    
		channelURL += ":38888/web/VIDEOCONF_LIVE/TS-0?livetranscoding=";      
		channelURL += "4000K_AVC_HD";	    	
		log.d("playDummyMedia channelURL=" + channelURL);		    	
		prepareMedia(channelURL);
	}

	public void replayMedia() {
		
		if(null != mChannelURL)
		{
			log.d("replayMedia channelURL=" + mChannelURL);
			playMedia(mChannelURL);
		}
	}
	
	public int getCurPosition() {
		// The position is read only while playing or paused, otherwise 0.
		switch(mPlayState){
			case PlayState.MPS_PLAYING:
			case PlayState.MPS_PAUSE:
				return mMediaPlayer.getCurrentPosition();
		}
		
		return 0;
	}
	
	public int getDuration() {
		switch(mPlayState){
		// The duration is also available once preparation has completed.
		case PlayState.MPS_PARECOMPLETE:
			case PlayState.MPS_PLAYING:
			case PlayState.MPS_PAUSE:
				return mMediaPlayer.getDuration();
		}		
		return 0;
	}
	
	public int getPlayState() {
		return mPlayState;
	}	
	
	/**
	 * Maps a state to one callback. MPS_NOFILE and MPS_PARECOMPLETE have none here, and nothing is
	 * sent when no listener is set.
	 */
	protected void performPlayListener(int playState) {
		if(mPlayerEngineListener != null){
			switch(playState){
			case PlayState.MPS_PLAYING:
				mPlayerEngineListener.onTrackPlay();
				break;
			
			case PlayState.MPS_PAUSE:
				mPlayerEngineListener.onTrackPause();
				break;
			
			case PlayState.MPS_STOP:
				mPlayerEngineListener.onTrackStop();
				break;
			
			case PlayState.MPS_PARESYNC:
				mPlayerEngineListener.onTrackPrepareSync();
				break;
				
			case PlayState.MPS_INVALID:
				mPlayerEngineListener.onTrackStreamError();
				break;					
			}
		}
	}	
}
