package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the support library's mediarouter-v7 MediaRouter, which no registry here
 * serves. In place of Play services' Cast route provider it knows one stand-in receiver route,
 * found while any callback asks for an active scan and lost when the last such callback goes.
 * Route events reach the callbacks on the main thread. Nothing is cast anywhere.
 */
public final class MediaRouter {

	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static final String STAND_IN_RECEIVER = "Stand-in Receiver";

	private static MediaRouter sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Callback> mCallbacks = new ArrayList<Callback>();
	private final List<Integer> mCallbackFlags = new ArrayList<Integer>();
	private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	private final RouteInfo mStandInRoute;

	private MediaRouter() {
		Bundle extras = new Bundle();
		new CastDevice(STAND_IN_RECEIVER).putInBundle(extras);
		mStandInRoute = new RouteInfo(STAND_IN_RECEIVER, extras);
	}

	public static synchronized MediaRouter getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MediaRouter();
		}
		return sInstance;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		int index = mCallbacks.indexOf(callback);
		if (index < 0) {
			mCallbacks.add(callback);
			mCallbackFlags.add(flags);
		} else {
			mCallbackFlags.set(index, flags);
		}
		updateStandInRoute();
	}

	public void removeCallback(Callback callback) {
		int index = mCallbacks.indexOf(callback);
		if (index >= 0) {
			mCallbacks.remove(index);
			mCallbackFlags.remove(index);
			updateStandInRoute();
		}
	}

	public List<RouteInfo> getRoutes() {
		return new ArrayList<RouteInfo>(mRoutes);
	}

	public void selectRoute(final RouteInfo route) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
					callback.onRouteSelected(MediaRouter.this, route);
				}
			}
		});
	}

	private void updateStandInRoute() {
		boolean scanning = false;
		for (int flags : mCallbackFlags) {
			if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0) {
				scanning = true;
			}
		}
		if (scanning == mRoutes.contains(mStandInRoute)) {
			return;
		}
		final boolean added = scanning;
		if (added) {
			mRoutes.add(mStandInRoute);
		} else {
			mRoutes.remove(mStandInRoute);
		}
		// told: the callbacks registered when the route changed, not ones added before the post runs
		final List<Callback> told = new ArrayList<Callback>(mCallbacks);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Callback callback : told) {
					if (!mCallbacks.contains(callback)) {
						continue;
					}
					if (added) {
						callback.onRouteAdded(MediaRouter.this, mStandInRoute);
					} else {
						callback.onRouteRemoved(MediaRouter.this, mStandInRoute);
					}
				}
			}
		});
	}

	public static class RouteInfo {

		private final String mName;
		private final Bundle mExtras;

		RouteInfo(String name, Bundle extras) {
			mName = name;
			mExtras = extras;
		}

		public String getName() {
			return mName;
		}

		public Bundle getExtras() {
			return mExtras;
		}
	}

	public static abstract class Callback {

		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}
}
