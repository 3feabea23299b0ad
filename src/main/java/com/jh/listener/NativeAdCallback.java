package com.jh.listener;

import com.jh.oppo.NativeAdItem;

import java.util.List;

/**
 * What a native ad adapter tells the host.
 */
public interface NativeAdCallback {
    void onReceiveAdSuccess(List<NativeAdItem> items);

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();
}
