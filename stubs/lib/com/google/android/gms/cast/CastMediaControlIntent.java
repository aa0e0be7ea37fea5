package com.google.android.gms.cast;

/**
 * A plain stand-in for Google Play services' CastMediaControlIntent, which no registry here serves.
 */
public final class CastMediaControlIntent {

	public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

	private CastMediaControlIntent() {
	}

	public static String categoryForCast(String applicationId) {
		if (applicationId == null) {
			throw new IllegalArgumentException("applicationId cannot be null");
		}
		return CATEGORY_CAST + "/" + applicationId;
	}
}
