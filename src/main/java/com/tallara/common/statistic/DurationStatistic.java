/*
 * Sends one record per call through a StatisticSender of its own, with module DurationStatistic.
 * That sender is never set to delay, so each record goes out at once.
 */
package com.tallara.common.statistic;

import android.content.Context;

/**
 * Reports durations and ad clicks to the statistics server.
 */
public class DurationStatistic {
    private static final StatisticSender sender = new StatisticSender("DurationStatistic");

    public static void onDuration(Context context, String eventName, String label, int duration) {
        sender.send("type", "duration", "name", eventName, "label", label, "duration", duration);
    }

    public static void onAdClick(String behavior) {
        sender.send("type", "ad_click", "name", behavior);
    }
}
