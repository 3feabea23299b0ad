package com.tallara.common.statistic;

import android.content.Context;

/**
 * Reports the start of a session to the statistics server, and keeps the time of the first launch.
 */
public class SessionStatistic {
    private static final StatisticSender sender = new StatisticSender("SessionStatistic");

    public void init(Context context) {
        StatisticSender.firstLaunchTime(context);
        sender.send("type", "session_start");
    }
}
