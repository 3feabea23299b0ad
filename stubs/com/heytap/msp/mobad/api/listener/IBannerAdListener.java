// Stand-in for the ad network SDK's IBannerAdListener (com.heytap.msp.mobad.api.listener).
package com.heytap.msp.mobad.api.listener;

public interface IBannerAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClose();

    void onAdClick();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);
}
