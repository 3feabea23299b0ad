/*
 * Each method sends one record, tagged with module AdStatistic, through this class's own
 * StatisticSender. Nothing here calls setDelayed, so every record is posted at once.
 */
package com.tallara.common.statistic;

import android.content.Context;

/**
 * Reports ad clicks, ad levels, retention and app usage levels to the statistics server.
 */
public class AdStatistic {
    private static final StatisticSender sender = new StatisticSender("AdStatistic");

    public static void onAdClick(String behavior) {
        sender.send("type", "ad_click", "name", behavior);
    }

    public static void onAdLevel(Context context, String eventName, int level) {
        sender.send("type", "ad_level", "name", eventName, "level", level);
    }

    public static void reportRetention(Context context) {
        // Counts whole days, so 36 hours after the first launch gives 1. If no first-launch time
        // is stored yet, it stores now and this call gives 0.
        sender.send("type", "retention", "days", StatisticSender.daysSinceFirstLaunch(context));
    }

    public static void onAppUsageLevel(int level) {
        sender.send("type", "usage_level", "level", level);
    }
}
