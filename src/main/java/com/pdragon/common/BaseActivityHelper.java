package com.pdragon.common;

import android.content.Context;

import com.tallara.common.statistic.StatisticHelper;

import java.util.HashMap;

public class BaseActivityHelper {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Reports an event with its parameters to every statistics platform. */
    public static void onNewEvent(String eventName, HashMap<String, Object> params) {
        StatisticHelper.trackEventMap(eventName, params);
    }
}
