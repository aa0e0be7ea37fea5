/*
 * Basic playback controls, implemented by AbstractMediaPlayEngine against its play state.
 */
package com.gallatec.setv.player;

public interface IBasePlayEngine {	
	public void play();
	public void pause();
	public void stop();
	public void skipTo(int curMillis);	
}
