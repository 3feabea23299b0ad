/*
 * Native ad settings, with no fields beyond AdPlatConfig's.
 */
package com.jh.config;

public class NativeAdConfig extends AdPlatConfig {
}
