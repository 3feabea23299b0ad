package com.jh.config;

/**
 * One ad platform's settings, as the host hands them to an adapter.
 */
public class AdPlatConfig {
    public int platId;
    /** "appid,pid": the network's app id and placement id. */
    public String adIdVals;
    /** Where an interstitial draws its close button: 0 and 1 inside the ad, 2 above it. */
    public int clsbtnPosition;
    /** Close button size in dp, the first comma field counts. */
    public String clsbtnSize;
}
