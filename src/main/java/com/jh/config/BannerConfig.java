/*
 * Banner settings, with no fields beyond AdPlatConfig's.
 */
package com.jh.config;

public class BannerConfig extends AdPlatConfig {
}
