package com.tallara.common.statistic;

import android.content.Context;

/**
 * Reports events, with their parameters as JSON text, to the statistics server.
 */
public class EventStatistic {
    private static final StatisticSender sender = new StatisticSender("EventStatistic");

    public static void init(Context context) {
        // Nothing to set up: each event is sent as it comes.
    }

    public static void onEvent(String eventName) {
        sender.send("type", "event", "name", eventName);
    }

    public static void onEvent(String eventName, String paramsJson) {
        sender.send("type", "event", "name", eventName, "params", paramsJson);
    }
}
