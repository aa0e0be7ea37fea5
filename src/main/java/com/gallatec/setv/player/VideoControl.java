package com.gallatec.setv.player;

import android.content.Context;

/**
 * Operates the media of the bound engine. There is no play list, so next and prev do nothing.
 */
public class VideoControl implements IMediaOperator {

	private Context mContext;
	private AbstractMediaPlayEngine mPlayEngine = null;

	public VideoControl(Context context) {
		mContext = context;
	}

	public void bindVideoPlayEngine(AbstractMediaPlayEngine playEngine) {
		mPlayEngine = playEngine;
	}

	public boolean next() {
		return false;
	}

	public void prev() {
	}

	public void pause() {
		mPlayEngine.pause();
	}

	public void replay() {
		mPlayEngine.replayMedia();
	}

	public void stop() {
		mPlayEngine.stop();
	}

	public void skipTo(int curMillis) {
		mPlayEngine.skipTo(curMillis);
	}

	public void exit() {
		mPlayEngine.exit();
	}
}
