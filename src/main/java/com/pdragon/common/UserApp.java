/*
 * Keeps the running application in a static field set by onCreate, and the static helpers read
 * that field. Before onCreate, isShowLog returns false and LogD stays silent. Settings come as
 * text from the manifest's application meta-data, and integer settings come from the default
 * preferences. getThreadPool creates one cached pool on its first call and returns that same pool
 * afterwards.
 */
package com.pdragon.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app: settings from the manifest's meta-data, preferences, logging and one thread pool.
 */
public class UserApp extends Application {
    private static UserApp curApp;
    private ExecutorService threadPool;

    public static UserApp curApp() {
        return curApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        curApp = this;
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    /** Logs show when the app is debuggable. */
    public static boolean isShowLog() {
        // Tests the debuggable bit of the application flags; returns false while curApp is still
        // unset.
        return curApp != null && (curApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void LogD(String tag, String msg) {
        if (isShowLog()) {
            Log.d(tag, msg);
        }
    }

    public boolean isGameApp() {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing key (null)
        // counts as false.
        return Boolean.parseBoolean(getMetaData("IS_GAME_APP"));
    }

    public String getUmengAppKey() {
        return getMetaData("UMENG_APPKEY");
    }

    public String getUmengChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    /** A meta-data value of the manifest's application, or null. */
    public String getMetaData(String name) {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A meta-data value can be a number or a boolean, and toString turns it into text; for
            // example, boolean true becomes "true".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getSharePrefParamIntValue(String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defValue);
    }

    public void setSharePrefParamIntValue(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, value).apply();
    }

    public synchronized ExecutorService getThreadPool() {
        // The method is synchronized, so threads racing on the first call still share one pool.
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }
}
