package com.gallatec.setv.player;

//callbacks for changes of the playing state
public interface PlayerEngineListener {
	/**
	 * AbstractMediaPlayEngine.performPlayListener picks one of these from the new play state.
	 */
	public void onTrackPlay();
	public void onTrackPause();
	public void onTrackStop();
	public void onTrackStreamError();
	public void onTrackPrepareSync();
	public void onTrackPrepareComplete();
	public void onTrackPlayComplete();
}
