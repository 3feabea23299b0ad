// Stand-in for Umeng's game agent UMGameAgent (its package is not served): hands each call on to the served
// MobclickAgent, so that the records land in Umeng's own store. Levels are events "level_start", "level_fail" and
// "level_finish" with the parameter "level"; a purchase is the event "buy" with "item", "amount" and "price".
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMGameAgent {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void onResume(Context ctx) {
        MobclickAgent.onResume(ctx);
    }

    public static void onPause(Context ctx) {
        MobclickAgent.onPause(ctx);
    }

    public static void startLevel(String level) {
        onLevel("level_start", level);
    }

    public static void failLevel(String level) {
        onLevel("level_fail", level);
    }

    public static void finishLevel(String level) {
        onLevel("level_finish", level);
    }

    public static void buy(String item, int amount, double price) {
        Map<String, Object> params = new HashMap<>();
        params.put("item", item);
        params.put("amount", amount);
        params.put("price", price);
        MobclickAgent.onEventObject(context, "buy", params);
    }

    private static void onLevel(String eventId, String level) {
        Map<String, Object> params = new HashMap<>();
        params.put("level", level);
        MobclickAgent.onEventObject(context, eventId, params);
    }
}
