package com.gallatec.setv.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.gallatec.setv.util.LogFactory;

import org.cybergarage.util.CommonLog;

/**
 * Prepares each URL asynchronously on the MediaPlayer, showing it on the SurfaceHolder, and
 * starts it once prepared. A URL that cannot be set reports a stream error.
 */
public class VideoPlayEngineImpl extends AbstractMediaPlayEngine {

	private static final CommonLog log = LogFactory.createLog();

	private SurfaceHolder mHolder = null;

	public VideoPlayEngineImpl(Context context, SurfaceHolder holder) {
		super(context);
		mHolder = holder;
	}

	public void setOnBuffUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mMediaPlayer.setOnBufferingUpdateListener(listener);
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mMediaPlayer.setOnSeekCompleteListener(listener);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(listener);
	}

	/**
	 * The video size is known only once prepared; 0 before that.
	 */
	public int getMediaWidth() {
		switch(mPlayState){
		case PlayState.MPS_PARECOMPLETE:
		case PlayState.MPS_PLAYING:
		case PlayState.MPS_PAUSE:
			return mMediaPlayer.getVideoWidth();
		}
		return 0;
	}

	public int getMediaHeight() {
		switch(mPlayState){
		case PlayState.MPS_PARECOMPLETE:
		case PlayState.MPS_PLAYING:
		case PlayState.MPS_PAUSE:
			return mMediaPlayer.getVideoHeight();
		}
		return 0;
	}

	@Override
	protected boolean prepareMedia(String channelURL) {
		log.d("prepareMedia channelURL=" + channelURL);
		try {
			// A new URL may come while the last one is still preparing, so start from idle.
			mMediaPlayer.reset();
			mMediaPlayer.setDisplay(mHolder);
			mMediaPlayer.setDataSource(channelURL);
			mPlayState = PlayState.MPS_PARESYNC;
			performPlayListener(mPlayState);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			log.e("prepareMedia failed: " + e);
			mPlayState = PlayState.MPS_INVALID;
			performPlayListener(mPlayState);
			return false;
		}
		return true;
	}

	@Override
	protected boolean prepareComplete(MediaPlayer mp) {
		// performPlayListener sends nothing for MPS_PARECOMPLETE, so the listener is told here.
		mPlayState = PlayState.MPS_PARECOMPLETE;
		if (mPlayerEngineListener != null) {
			mPlayerEngineListener.onTrackPrepareComplete();
		}

		mp.start();
		mPlayState = PlayState.MPS_PLAYING;
		performPlayListener(mPlayState);
		return true;
	}
}
