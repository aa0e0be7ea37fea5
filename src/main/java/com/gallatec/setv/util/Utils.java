package com.gallatec.setv.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.Toast;

import com.gallatec.setv.R;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.cybergarage.util.CommonLog;

public class Utils {

	private static final CommonLog log = LogFactory.createLog();

	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * The quadrant of a width x height area that (x, y) falls in: 0 left-top, 1 right-top,
	 * 2 left-bottom, 3 right-bottom. A point outside the area counts in the nearest quadrant.
	 */
	public static int FindViewRegion(int width, int height, float x, float y) {
		int region = 0;
		if (x >= width / 2.0f) {
			region += 1;
		}
		if (y >= height / 2.0f) {
			region += 2;
		}
		return region;
	}

	/**
	 * Tells the user of a failed cast: a lost connection, or the error itself.
	 */
	public static void handleException(Context context, Exception e) {
		log.e("cast error: " + e);
		if (e instanceof TransientNetworkDisconnectionException || e instanceof NoConnectionException) {
			showToast(context, R.string.connection_temp_lost);
		} else {
			CommonUtil.showToast(context, e.toString());
		}
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
