package com.google.android.gms.cast;

/**
 * A plain stand-in for Google Play services' MediaStatus, which no registry here serves: only the
 * player state values.
 */
public class MediaStatus {

	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;
}
