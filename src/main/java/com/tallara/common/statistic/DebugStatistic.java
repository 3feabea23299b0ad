/*
 * A static flag, off until enableLog is called, gates both methods. init logs its line only if
 * enableLog was called before it.
 */
package com.tallara.common.statistic;

import android.util.Log;

import java.util.HashMap;

/**
 * Logs each event (tag "DebugStatistic") once the log is enabled.
 */
public class DebugStatistic {
    static final String TAG = "DebugStatistic";
    private static boolean logEnabled;

    public static void enableLog() {
        logEnabled = true;
    }

    public static void init() {
        if (logEnabled) {
            Log.d(TAG, "debug statistics on");
        }
    }

    public static void onEvent(String eventName, HashMap<String, Object> params) {
        if (logEnabled) {
            // The map prints through HashMap.toString; for example, event "level" with lv 3 logs
            // "level {lv=3}".
            Log.d(TAG, eventName + (params != null ? " " + params : ""));
        }
    }
}
