package com.jh.config;

/**
 * Splash settings.
 */
public class AdzConfig extends AdPlatConfig {
    /** Seconds that a splash may wait for its ad. */
    public double skipOutTime;
    /** Seconds that a splash stays on screen. */
    public double showMaxTime;
    /** 1: the splash shows its own skip control. */
    public int skipBtn;
}
