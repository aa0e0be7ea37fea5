package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * A plain stand-in for the Cast Companion Library's VideoCastConsumerImpl, which no registry here
 * serves: what VideoCastManager tells its consumers, all on the main thread. Every method does
 * nothing until overridden.
 */
public class VideoCastConsumerImpl {

	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}

	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
			boolean wasLaunched) {
	}

	public void onApplicationDisconnected(int errorCode) {
	}

	public void onDisconnected() {
	}

	public void onMediaLoadResult(int statusCode) {
	}

	public void onRemoteMediaPlayerMetadataUpdated() {
	}

	public void onRemoteMediaPlayerStatusUpdated() {
	}

	public void onFailed(int resourceId, int statusCode) {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectivityRecovered() {
	}
}
