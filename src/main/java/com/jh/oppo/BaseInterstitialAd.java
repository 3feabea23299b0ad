/*
 * Base for interstitial ads, built on AdCallbackBase. Subclasses must show the ad and say whether
 * one is loaded. The resume and pause hooks do nothing unless a subclass overrides them.
 */
package com.jh.oppo;

import android.content.Context;

import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdCallback;

public abstract class BaseInterstitialAd extends AdCallbackBase {

    public BaseInterstitialAd(Context context, AdPlatConfig adPlatConfig, AdEventListener adListener,
                              AdCallback callback) {
        super(context, adPlatConfig, adListener, callback);
    }

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    /** The host forwards its activity's resume. */
    public void onResume() {
    }

    /** The host forwards its activity's pause. */
    public void onPause() {
    }
}
