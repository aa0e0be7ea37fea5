package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * A plain stand-in for Google Play services' CastDevice, which no registry here serves. A route's
 * extras carry the receiver's friendly name.
 */
public class CastDevice {

	private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private final String mFriendlyName;

	public CastDevice(String friendlyName) {
		mFriendlyName = friendlyName;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		if (extras == null || !extras.containsKey(EXTRA_CAST_DEVICE)) {
			return null;
		}
		return new CastDevice(extras.getString(EXTRA_CAST_DEVICE));
	}

	public void putInBundle(Bundle extras) {
		extras.putString(EXTRA_CAST_DEVICE, mFriendlyName);
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}
}
