/*
 * Reads from the default preferences of UserApp.curApp(), so UserApp.onCreate must have run first.
 */
package com.pdragon.common;

import android.preference.PreferenceManager;

/**
 * The app's default preferences.
 */
public class SharedPrefs {
    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(UserApp.curApp()).getBoolean(key, defValue);
    }
}
