/*
 * Forwards an adapter's events to the host's AdCallback. Success and failure both cancel the
 * timeout task that load posts before they call back; show, click and close pass straight through.
 */
package com.jh.oppo;

import android.content.Context;

import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdCallback;

/**
 * Base of the adapters that report to the host through an AdCallback: splashes, interstitials and banners.
 */
public abstract class AdCallbackBase extends AdAdapterBase {
    private final AdCallback callback;

    protected AdCallbackBase(Context context, AdPlatConfig adPlatConfig, AdEventListener adListener, AdCallback callback) {
        super(context, adPlatConfig, adListener);
        this.callback = callback;
    }

    public void notifyRequestAdSuccess() {
        // Cancelling first keeps the timeout from reporting a failure after this success.
        cancelTimeOut();
        callback.onReceiveAdSuccess();
    }

    @Override
    public void notifyRequestAdFail(String error) {
        cancelTimeOut();
        callback.onReceiveAdFailed(error);
    }

    public void notifyShowAd() {
        callback.onShowAd();
    }

    public void notifyClickAd() {
        callback.onClickAd();
    }

    public void notifyCloseAd() {
        callback.onCloseAd();
    }
}
