/*
 * Sends activity resume and pause, purchase and app usage records through a StatisticSender of its
 * own, with module ReportStatistic. Its delay setting comes only from this class's init and is
 * separate from LocalStatistic's.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

/**
 * Reports activity visits, purchases and app usage to the statistics server; held and sent together when delayed.
 */
public class ReportStatistic {
    private static final StatisticSender sender = new StatisticSender("ReportStatistic");

    public static void init(Context context, boolean delayReport) {
        sender.setDelayed(delayReport);
    }

    public static void onResume(Activity activity) {
        // Records the activity's full class name, for example "com.example.MainActivity", so every
        // instance of one activity class reports the same value.
        sender.send("type", "resume", "activity", activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        sender.send("type", "pause", "activity", activity.getClass().getName());
    }

    public static void onPurchase(Float amount, String productGroup, String productId, String currency) {
        sender.send("type", "purchase", "amount", amount, "group", productGroup, "product", productId, "currency", currency);
    }

    public static void onAppUsageDuration(Long uid, int duration) {
        sender.send("type", "usage_duration", "uid", uid, "duration", duration);
    }
}
