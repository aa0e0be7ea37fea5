package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A plain stand-in for the Google Mobile Ads SDK's AdSize, which no registry here serves. Only the
 * smart banner: full width, and 32, 50 or 90 dp high for a screen up to 400 dp, up to 720 dp or
 * taller, as the SDK sizes it.
 */
public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}

	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenHeightDp = (int) (metrics.heightPixels / metrics.density);
		int heightDp;
		if (screenHeightDp <= 400) {
			heightDp = 32;
		} else if (screenHeightDp <= 720) {
			heightDp = 50;
		} else {
			heightDp = 90;
		}
		return (int) (heightDp * metrics.density + 0.5f);
	}
}
