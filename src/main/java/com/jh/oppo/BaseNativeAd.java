/*
 * Requests native ads in batches and passes the results to a NativeAdCallback. load(timeOut,
 * count) stores the count first and only then runs the inherited load. The parameterless
 * startRequestAd hands that stored count to the subclass's startRequestAd(count). Loaded items,
 * failures, shows and clicks come back through the notify methods, which forward them to the
 * callback.
 */
package com.jh.oppo;

import android.content.Context;

import com.jh.config.AdEventListener;
import com.jh.config.NativeAdConfig;
import com.jh.listener.NativeAdCallback;

import java.util.List;

public abstract class BaseNativeAd extends AdAdapterBase {
    private final NativeAdCallback callback;
    /**
     * Starts at one ad and keeps the last count given, so a later plain load(timeOut) reuses it.
     */
    private int requestCount = 1;

    public BaseNativeAd(Context context, NativeAdConfig config, AdEventListener adListener, NativeAdCallback callback) {
        super(context, config, adListener);
        this.callback = callback;
    }

    /** Starts a request for count ads. */
    public boolean load(int timeOutMillis, int count) {
        requestCount = count;
        return load(timeOutMillis);
    }

    @Override
    public boolean startRequestAd() {
        return startRequestAd(requestCount);
    }

    public abstract boolean startRequestAd(int count);

    public void notifyRequestAdSuccess(List<NativeAdItem> items) {
        cancelTimeOut();
        callback.onReceiveAdSuccess(items);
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
}
