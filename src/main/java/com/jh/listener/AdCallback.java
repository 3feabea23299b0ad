package com.jh.listener;

/**
 * What a splash or interstitial adapter tells the host.
 */
public interface AdCallback {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
