package com.jh.config;

/**
 * The platform that an adapter or an app-start init runs for.
 */
public class AdEventListener {
    public int platId;
    public String adIdVals;
}
