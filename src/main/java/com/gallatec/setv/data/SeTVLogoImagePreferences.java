package com.gallatec.setv.data;

import android.content.Context;

/* the logo image list store: the same JSON store as SeTVPreferences */
public class SeTVLogoImagePreferences extends SeTVPreferences {

    private SeTVLogoImagePreferences(Context context, String prefName) {
        super(context, prefName);
    }

    public static SeTVLogoImagePreferences getPreferences(Context context, String prefName) {
        return new SeTVLogoImagePreferences(context, prefName);
    }
}
