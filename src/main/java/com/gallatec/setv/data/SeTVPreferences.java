/*
 * Saves objects as Gson JSON strings in a private preferences file named by the caller, and reads
 * them back into a given class.
 */
package com.gallatec.setv.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/* objects kept as JSON strings in a named SharedPreferences file */
public class SeTVPreferences {
    private static final Gson mGson = new Gson();

    private SharedPreferences mPrefs;
    /**
     * Every putObject stages its value in this one editor, and nothing reaches the file until
     * commit() runs; getObject reads the saved values, not staged ones.
     */
    private SharedPreferences.Editor mEditor;

    protected SeTVPreferences(Context context, String prefName) {
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public static SeTVPreferences getSeTVPreferences(Context context, String prefName) {
        return new SeTVPreferences(context, prefName);
    }

    public void putObject(String key, Object value) {
        mEditor.putString(key, mGson.toJson(value));
    }

    public boolean commit() {
        return mEditor.commit();
    }

    /* null when the key is absent */
    public <T> T getObject(String key, Class<T> cls) {
        return mGson.fromJson(mPrefs.getString(key, null), cls);
    }
}
