// Stand-in for the ad network SDK's IInterstitialVideoAdListener (com.heytap.msp.mobad.api.listener).
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onAdReady();

    void onAdShow();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick();

    void onVideoPlayComplete();

    void onAdClose();
}
