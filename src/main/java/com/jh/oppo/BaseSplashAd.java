package com.jh.oppo;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.AdEventListener;
import com.jh.config.AdzConfig;
import com.jh.listener.AdCallback;

public abstract class BaseSplashAd extends AdAdapterBase {
    protected ViewGroup rootView;
    protected AdzConfig adzConfig;
    private final AdCallback callback;

    public BaseSplashAd(ViewGroup rootView, Context context, AdzConfig adzConfig, AdEventListener adListener,
                        AdCallback callback) {
        super(context, adzConfig, adListener);
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.callback = callback;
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
