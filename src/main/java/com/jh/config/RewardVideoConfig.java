/*
 * Rewarded video settings, with no fields beyond AdPlatConfig's.
 */
package com.jh.config;

public class RewardVideoConfig extends AdPlatConfig {
}
