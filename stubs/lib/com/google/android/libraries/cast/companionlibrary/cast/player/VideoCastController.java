package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.graphics.Bitmap;

/**
 * A plain stand-in for the Cast Companion Library's VideoCastController, which no registry here
 * serves: the controller screen that VideoCastControllerFragment drives.
 */
public interface VideoCastController {

	void setImage(Bitmap bitmap);

	void setTitle(String text);

	void setSubTitle(String text);

	void updateSeekbar(int position, int duration);

	void showLoading(boolean visible);

	void setPlaybackStatus(int state);

	void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener);

	void setStreamType(int streamType);

	void updateControllersStatus(boolean enabled);

	void closeActivity();

	void adjustControllersForLiveStream(boolean isLive);

	void setClosedCaptionState(int status);

	void setNextPreviousVisibilityPolicy(int policy);

	void onQueueItemsUpdated(int queueLength, int position);
}
