/*
 * Every method builds one record tagged with module LocalStatistic and hands it to a single
 * StatisticSender. init decides how that sender posts. It either posts each record at once, or
 * holds them and posts them together five seconds after the first one.
 */
package com.tallara.common.statistic;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's local statistics, sent to the statistics server; held and sent together when delayed.
 */
public class LocalStatistic {
    private static final StatisticSender sender = new StatisticSender("LocalStatistic");

    public static void init(Context context, boolean delayReport) {
        // setDelayed also empties the held list, so records still held when init is called again
        // are dropped.
        sender.setDelayed(delayReport);
    }

    public static void onEvent(String eventName) {
        sender.send("type", "event", "name", eventName);
    }

    public static void onEvent(String eventName, HashMap<String, Object> params) {
        // The parameters are nested as one JSON object under the key "params", not flattened into
        // the record.
        sender.send("type", "event", "name", eventName, "params", new JSONObject(params));
    }

    public static void onDuration(Context context, String eventName, String label, int duration) {
        sender.send("type", "duration", "name", eventName, "label", label, "duration", duration);
    }

    public static void onAdClick(String behavior) {
        sender.send("type", "ad_click", "name", behavior);
    }

    public static void onAdLevel(Context context, String eventName, int level) {
        sender.send("type", "ad_level", "name", eventName, "level", level);
    }

    public static void onPurchase(Float amount, String productGroup, String productId, String currency) {
        // Null arguments leave their keys out; for example, a null currency gives a record without
        // "currency".
        sender.send("type", "purchase", "amount", amount, "group", productGroup, "product", productId, "currency", currency);
    }

    public static void reportRetention(Context context) {
        sender.send("type", "retention", "days", StatisticSender.daysSinceFirstLaunch(context));
    }

    public static void onAppUsageDuration(Long uid, int duration) {
        sender.send("type", "usage_duration", "uid", uid, "duration", duration);
    }

    public static void onAppUsageLevel(int level) {
        sender.send("type", "usage_level", "level", level);
    }
}
