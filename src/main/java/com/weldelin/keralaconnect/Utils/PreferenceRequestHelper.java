package com.weldelin.keralaconnect.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the values that sign-in and location choice store: userid, pincode, lat, lng, address.
 */
public class PreferenceRequestHelper {
    public static final String PREFS_NAME = "keralaconnect";
    private final SharedPreferences prefs;

    public PreferenceRequestHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
