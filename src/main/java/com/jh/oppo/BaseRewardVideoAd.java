/*
 * Base for rewarded video ads. Subclasses load, show, pause and resume the video. Each stage is
 * reported through a notify method, and each notify method calls exactly one RewardVideoCallback
 * method.
 */
package com.jh.oppo;

import android.content.Context;

import com.jh.config.AdEventListener;
import com.jh.config.RewardVideoConfig;
import com.jh.listener.RewardVideoCallback;

public abstract class BaseRewardVideoAd extends AdAdapterBase {
    private final RewardVideoCallback callback;

    public BaseRewardVideoAd(Context context, RewardVideoConfig config, AdEventListener adListener,
                             RewardVideoCallback callback) {
        super(context, config, adListener);
        this.callback = callback;
    }

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    public abstract void onPause();

    public abstract void onResume();

    public void notifyRequestAdSuccess() {
        // Only the two load outcomes call cancelTimeOut before telling the callback; the
        // notifications sent while the video plays do not.
        cancelTimeOut();
        callback.onVideoLoaded();
    }

    @Override
    public void notifyRequestAdFail(String error) {
        cancelTimeOut();
        callback.onVideoLoadFailed(error);
    }

    public void notifyClickAd() {
        callback.onVideoClicked();
    }

    public void notifyVideoStarted() {
        callback.onVideoStarted();
    }

    public void notifyVideoCompleted() {
        callback.onVideoCompleted();
    }

    /**
     * The reward string goes to the callback unchanged; nothing here checks that the video
     * completed first.
     */
    public void notifyVideoRewarded(String reward) {
        callback.onVideoRewarded(reward);
    }

    public void notifyCloseVideoAd() {
        callback.onVideoClosed();
    }
}
