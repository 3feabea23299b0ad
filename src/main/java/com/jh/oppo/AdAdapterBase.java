package com.jh.oppo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.config.AdEventListener;
import com.jh.config.AdPlatConfig;

/**
 * State and request timeout shared by every adapter. The host calls load, and finish when it is
 * done with the adapter.
 */
public abstract class AdAdapterBase {
    protected Context ctx;
    protected AdPlatConfig adPlatConfig;
    protected AdEventListener adListener;
    protected boolean isTimeOut = false;

    private final Handler timeOutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            isTimeOut = true;
            notifyRequestAdFail("request time out");
            requestTimeOut();
        }
    };

    protected AdAdapterBase(Context context, AdPlatConfig adPlatConfig, AdEventListener adListener) {
        this.ctx = context;
        this.adPlatConfig = adPlatConfig;
        this.adListener = adListener;
    }

    /**
     * Starts a request. False: it did not start. When it started, the host hears a failure if no
     * answer comes within timeOutMillis.
     */
    public boolean load(int timeOutMillis) {
        isTimeOut = false;
        cancelTimeOut();
        boolean started = startRequestAd();
        if (started) {
            timeOutHandler.postDelayed(timeOutTask, timeOutMillis);
        }
        return started;
    }

    public void finish() {
        cancelTimeOut();
        onFinishClearCache();
    }

    protected void cancelTimeOut() {
        timeOutHandler.removeCallbacks(timeOutTask);
    }

    public abstract boolean startRequestAd();

    public abstract void notifyRequestAdFail(String error);

    public abstract void onFinishClearCache();

    public abstract void requestTimeOut();
}
