/*
 * Base for banner adapters: it adds the host's container, pause and resume hooks, a report each
 * time a load starts, and placing the ad view. It keeps the AdDisplayConfig in a field of its own
 * because the superclass holds it only as an AdCallback, which has neither onRequestAd nor
 * onHideCloseBtn.
 */
package com.jh.oppo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdDisplayConfig;

public abstract class BannerAdBase extends AdCallbackBase {
    protected ViewGroup rootView;
    private final AdDisplayConfig callback;

    public BannerAdBase(ViewGroup rootView, Context context, AdPlatConfig adPlatConfig, AdEventListener adListener,
                        AdDisplayConfig callback) {
        super(context, adPlatConfig, adListener, callback);
        this.rootView = rootView;
        this.callback = callback;
    }

    public abstract void onPause();

    public abstract void onResume();

    @Override
    public boolean load(int timeOutMillis) {
        // onRequestAd is reported only for a started load, after the timeout is armed; a refused
        // load reports nothing.
        boolean started = super.load(timeOutMillis);
        if (started) {
            reportRequest();
        }
        return started;
    }

    public void reportRequest() {
        callback.onRequestAd();
    }

    public void hideCloseBtn() {
        callback.onHideCloseBtn();
    }

    /** Shows the view alone in the host's container. */
    public void addAdView(View view) {
        if (rootView != null) {
            // Clearing first means a new banner replaces the previous one instead of stacking;
            // with a null container no view is placed, but onShowAd still fires.
            rootView.removeAllViews();
            rootView.addView(view);
        }
        notifyShowAd();
    }
}
