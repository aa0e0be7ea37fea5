/*
 * Integer play-state codes. MPS_NOFILE is -1, so it stays distinct from MPS_INVALID at 0, which
 * maps to the stream-error callback.
 */
package com.gallatec.setv.player;

public class PlayState{
	
	/**
	 * Plain int codes held in AbstractMediaPlayEngine.mPlayState.
	 */
	public final static int MPS_INVALID = 0;
	public final static int MPS_PLAYING = 1;
	public final static int MPS_PAUSE = 2;
	public final static int MPS_STOP = 3;
	public final static int MPS_PARESYNC = 4;
	public final static int MPS_PARECOMPLETE = 5;	
	public final static int MPS_NOFILE = -1;	
}
