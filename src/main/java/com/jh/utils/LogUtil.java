/*
 * Writes debug logs under the tag DBT-Ads, only while the app is debuggable.
 */
package com.jh.utils;

import android.util.Log;

import com.pdragon.common.UserApp;

public class LogUtil {
    private static final String TAG = "DBT-Ads";

    public static void LogDByDebug(String msg) {
        if (UserApp.isShowLog()) {
            Log.d(TAG, msg);
        }
    }
}
