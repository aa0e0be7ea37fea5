package com.gallatec.setv.player;

//this API is for operating the playing media
public interface IMediaOperator {
	public boolean next();	
	public void prev();	
	public void pause();	
	public void replay();
	public void stop();
	/**
	 * Position in milliseconds, as in IBasePlayEngine.skipTo.
	 */
	public void skipTo(int curMillis);	
	public void exit();
}
