package org.cybergarage.util;

import android.util.Log;

/**
 * The app's log: each line goes to android.util.Log under one tag; debug and verbose lines only
 * while isDebug is set.
 */
public class CommonLog {

	public static boolean isDebug = true;

	private static final String TAG = "4SeTV";

	public void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public void v(String msg) {
		if (isDebug) {
			Log.v(TAG, msg);
		}
	}

	public void w(String msg) {
		Log.w(TAG, msg);
	}

	public void e(String msg) {
		Log.e(TAG, msg);
	}
}
