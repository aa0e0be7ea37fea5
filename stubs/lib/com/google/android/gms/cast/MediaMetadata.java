package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for Google Play services' MediaMetadata, which no registry here serves.
 */
public class MediaMetadata {

	public static final int MEDIA_TYPE_MOVIE = 1;

	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
	public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

	private final Map<String, String> mStrings = new HashMap<String, String>();

	/** The stand-in receiver plays every type alike, so the type is not kept. */
	public MediaMetadata(int mediaType) {
	}

	public void putString(String key, String value) {
		mStrings.put(key, value);
	}

	public String getString(String key) {
		return mStrings.get(key);
	}
}
