/*
 * Base for splash ads. It keeps the container the ad is drawn into and the AdzConfig in protected
 * fields for subclasses, and also passes the config on to AdCallbackBase.
 */
package com.jh.oppo;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.AdEventListener;
import com.jh.config.AdzConfig;
import com.jh.listener.AdCallback;

public abstract class BaseSplashAd extends AdCallbackBase {
    protected ViewGroup rootView;
    protected AdzConfig adzConfig;

    public BaseSplashAd(ViewGroup rootView, Context context, AdzConfig adzConfig, AdEventListener adListener,
                        AdCallback callback) {
        super(context, adzConfig, adListener, callback);
        this.rootView = rootView;
        this.adzConfig = adzConfig;
    }
}
