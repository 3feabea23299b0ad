package com.jh.listener;

/**
 * What a rewarded video adapter tells the host.
 */
public interface RewardVideoCallback {
    void onVideoLoaded();

    void onVideoLoadFailed(String error);

    void onVideoClicked();

    void onVideoStarted();

    void onVideoCompleted();

    void onVideoRewarded(String reward);

    void onVideoClosed();
}
