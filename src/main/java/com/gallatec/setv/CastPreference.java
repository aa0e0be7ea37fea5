/*
 * Keeps a single flag in the default shared preferences. It reads as false until setFtuShown
 * stores true, and no method here clears it.
 */
package com.gallatec.setv;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers whether the first-time-use note for casting has been shown.
 */
public class CastPreference {

	private static final String FTU_SHOWN_KEY = "ftu_shown";

	public static boolean isFtuShown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FTU_SHOWN_KEY, false);
	}

	public static void setFtuShown(Context context) {
		// apply() writes to disk in the background, but later reads see true at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FTU_SHOWN_KEY, true).apply();
	}
}
