/*
 * Keeps one manager whose receiver state (connection, player state, volume and loaded media) is
 * changed by route selection, loads, stops, volume calls and disconnects, each one logged through
 * event(), and most followed by consumer callbacks on the main thread. Receivers are scanned for
 * only while mUiCounter is above zero: the first increment adds the router callback with the
 * active-scan flag, and the decrement that brings the count back to zero removes it. Calls that
 * talk to the receiver need a selected route first, or they throw NoConnectionException.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the Cast Companion Library's VideoCastManager, in the modified form this app
 * was built against (the SeTV load/stop calls and the control-center callback), which no registry
 * here serves. Selecting the stand-in receiver route connects it; loading, stopping and volume
 * change its state as a receiver would report them, and every callback is delivered on the main
 * thread. Nothing is cast anywhere: what the receiver was asked is kept in EVENTS.
 */
public class VideoCastManager {

	/**
	 * How the receiver's player and the stop-and-play requests are reported to the controller
	 * screen.
	 */
	public interface IVideoCastControlCenterCallback {

		void onPlayEngineCallBack(int nState);

		void onVideoCastControlCenterCallback(int nType);
	}

	public static final String EXTRA_MEDIA = "media";
	public static final String EXTRA_START_POINT = "startPoint";
	public static final String EXTRA_SHOULD_START = "shouldStart";

	/**
	 * What the receiver was asked, in order: "connect &lt;device&gt;", "load &lt;content id&gt;",
	 * "stop", "volume &lt;0..1&gt;", "disconnect".
	 */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	private static final String TAG = "VideoCastManager";

	private static final int PLAYER_PLAY = 1;
	private static final int PLAYER_STOP = 2;
	private static final int CHROMECASTCALLBACK_STOPPED_AND_SINGLEPLAY = 3;
	private static final int CHROMECASTCALLBACK_STOPPED_AND_MOSAICPLAY = 4;
	/** As the app's DLNA twin, the stop-and-play callback follows the stop by 100 ms. */
	private static final long STOP_AND_PLAY_DELAY_MS = 100;

	private static VideoCastManager sInstance;

	private final Class<?> mTargetActivity;
	private final MediaRouter mMediaRouter;
	private final MediaRouteSelector mMediaRouteSelector;
	private final MediaRouter.Callback mMediaRouterCallback = new CastMediaRouterCallback();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArrayList<VideoCastConsumerImpl>();
	private IVideoCastControlCenterCallback mControlCenterCallback;
	private int mUiCounter;
	private boolean mStopOnDisconnect;
	private int mSessionCount;

	// the receiver's state
	private volatile boolean mConnected;
	private String mDeviceName;
	private int mState = MediaStatus.PLAYER_STATE_IDLE;
	private double mVolume = 0.5;
	private MediaInfo mMediaInfo;

	private VideoCastManager(Context context, String applicationId, Class<?> targetActivity) {
		mTargetActivity = targetActivity;
		mMediaRouter = MediaRouter.getInstance(context.getApplicationContext());
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(CastMediaControlIntent.categoryForCast(applicationId)).build();
	}

	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null) {
			sInstance = new VideoCastManager(context, applicationId, targetActivity);
		}
		return sInstance;
	}

	public static VideoCastManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
		}
		return sInstance;
	}

	/** Play services are the stand-ins here, so they are always there. */
	public static boolean checkGooglePlayServices(Activity activity) {
		return true;
	}

	/** The stand-in has no notification or lock screen controls, so no feature changes anything. */
	public void enableFeatures(int capabilities) {
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
		mStopOnDisconnect = stopOnDisconnect;
	}

	public void setVideoCastControlCenterCallback(IVideoCastControlCenterCallback callback) {
		mControlCenterCallback = callback;
	}

	public void addVideoCastConsumer(VideoCastConsumerImpl listener) {
		if (!mConsumers.contains(listener)) {
			mConsumers.add(listener);
		}
	}

	public void removeVideoCastConsumer(VideoCastConsumerImpl listener) {
		mConsumers.remove(listener);
	}

	/** Receivers are scanned for while some screen of the app is shown. */
	public void incrementUiCounter() {
		if (++mUiCounter == 1) {
			mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
					MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		}
	}

	public void decrementUiCounter() {
		if (--mUiCounter == 0) {
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public int getPlaybackStatus() {
		return mState;
	}

	public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mState == MediaStatus.PLAYER_STATE_PLAYING || mState == MediaStatus.PLAYER_STATE_BUFFERING;
	}

	public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mMediaInfo;
	}

	public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		return mVolume;
	}

	public void setVolume(double volume) throws CastException, TransientNetworkDisconnectionException,
			NoConnectionException {
		checkConnectivity();
		mVolume = Math.max(0.0, Math.min(1.0, volume));
		event("volume " + mVolume);
	}

	public void adjustVolume(double delta) throws CastException, TransientNetworkDisconnectionException,
			NoConnectionException {
		setVolume(getVolume() + delta);
	}

	/** Opens the controller screen for the media; the screen loads it on the receiver. */
	public void startSeTVCastControllerActivity(Context context, MediaInfo mediaInfo, int position,
			boolean shouldStart) {
		Bundle media = new Bundle();
		media.putString("contentId", mediaInfo.getContentId());
		media.putString("contentType", mediaInfo.getContentType());
		media.putInt("streamType", mediaInfo.getStreamType());
		media.putString(MediaMetadata.KEY_TITLE, mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
		Intent intent = new Intent(context, mTargetActivity);
		intent.putExtra(EXTRA_MEDIA, media);
		intent.putExtra(EXTRA_START_POINT, position);
		intent.putExtra(EXTRA_SHOULD_START, shouldStart);
		context.startActivity(intent);
	}

	/** May be called from any thread; the receiver buffers, then plays. */
	public void loadSeTVMedia(final MediaInfo media) throws TransientNetworkDisconnectionException,
			NoConnectionException {
		checkConnectivity();
		event("load " + media.getContentId());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMediaInfo = media;
				setState(MediaStatus.PLAYER_STATE_BUFFERING);
				for (VideoCastConsumerImpl consumer : mConsumers) {
					consumer.onMediaLoadResult(0);
					consumer.onRemoteMediaPlayerMetadataUpdated();
				}
				setState(MediaStatus.PLAYER_STATE_PLAYING);
				if (mControlCenterCallback != null) {
					mControlCenterCallback.onPlayEngineCallBack(PLAYER_PLAY);
				}
			}
		});
	}

	public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
		checkConnectivity();
		event("stop");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setState(MediaStatus.PLAYER_STATE_IDLE);
				if (mControlCenterCallback != null) {
					mControlCenterCallback.onPlayEngineCallBack(PLAYER_STOP);
				}
			}
		});
	}

	public void stopCastMedia() throws CastException, TransientNetworkDisconnectionException,
			NoConnectionException {
		stop();
	}

	public void stopCastMediaAndSinglePlay() throws TransientNetworkDisconnectionException,
			NoConnectionException {
		stopAndCallBack(CHROMECASTCALLBACK_STOPPED_AND_SINGLEPLAY);
	}

	public void stopCastMediaAndMosaicPlay() throws TransientNetworkDisconnectionException,
			NoConnectionException {
		stopAndCallBack(CHROMECASTCALLBACK_STOPPED_AND_MOSAICPLAY);
	}

	public void disconnect() {
		if (!mConnected) {
			return;
		}
		mConnected = false;
		event("disconnect");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStopOnDisconnect) {
					mMediaInfo = null;
					setState(MediaStatus.PLAYER_STATE_IDLE);
				}
				for (VideoCastConsumerImpl consumer : mConsumers) {
					consumer.onDisconnected();
				}
			}
		});
	}

	private void stopAndCallBack(final int type) throws TransientNetworkDisconnectionException,
			NoConnectionException {
		checkConnectivity();
		event("stop");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setState(MediaStatus.PLAYER_STATE_IDLE);
			}
		});
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mControlCenterCallback != null) {
					mControlCenterCallback.onVideoCastControlCenterCallback(type);
				}
			}
		}, STOP_AND_PLAY_DELAY_MS);
	}

	private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
		if (!mConnected) {
			throw new NoConnectionException();
		}
	}

	private void setState(int state) {
		mState = state;
		for (VideoCastConsumerImpl consumer : mConsumers) {
			consumer.onRemoteMediaPlayerStatusUpdated();
		}
	}

	private static void event(String event) {
		Log.d(TAG, event);
		EVENTS.add(event);
	}

	private class CastMediaRouterCallback extends MediaRouter.Callback {

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			for (VideoCastConsumerImpl consumer : mConsumers) {
				consumer.onCastDeviceDetected(route);
			}
		}

		/** The stand-in receiver connects and launches the app's receiver at once, its player idle. */
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			mDeviceName = CastDevice.getFromBundle(route.getExtras()).getFriendlyName();
			mConnected = true;
			mMediaInfo = null;
			mState = MediaStatus.PLAYER_STATE_IDLE;
			event("connect " + mDeviceName);
			String sessionId = String.valueOf(++mSessionCount);
			for (VideoCastConsumerImpl consumer : mConsumers) {
				consumer.onApplicationConnected(new ApplicationMetadata(), sessionId, true);
			}
		}
	}
}
