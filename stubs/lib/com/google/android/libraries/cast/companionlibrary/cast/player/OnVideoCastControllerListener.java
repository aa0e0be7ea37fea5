package com.google.android.libraries.cast.companionlibrary.cast.player;

/**
 * A plain stand-in for the Cast Companion Library's OnVideoCastControllerListener, which no
 * registry here serves: what the controller screen tells the fragment that drives it.
 */
public interface OnVideoCastControllerListener {

	/** The controller screen was made anew; the listener fills it in again. */
	void onConfigurationChanged();
}
