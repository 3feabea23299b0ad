package com.jh.oppo;

import android.content.Context;

import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdCallback;

public abstract class BaseInterstitialAd extends AdAdapterBase {
    private final AdCallback callback;

    public BaseInterstitialAd(Context context, AdPlatConfig adPlatConfig, AdEventListener adListener,
                              AdCallback callback) {
        super(context, adPlatConfig, adListener);
        this.callback = callback;
    }

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    /** The host forwards its activity's resume. */
    public void onResume() {
    }

    /** The host forwards its activity's pause. */
    public void onPause() {
    }

    public void notifyRequestAdSuccess() {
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
