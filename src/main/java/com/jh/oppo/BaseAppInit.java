package com.jh.oppo;

import android.app.Application;

import com.jh.config.AdEventListener;

/**
 * What a platform does when the app starts; the host calls it once per configured platform.
 */
public abstract class BaseAppInit {
    public abstract void initAppPlatID(Application application, AdEventListener adListener);
}
