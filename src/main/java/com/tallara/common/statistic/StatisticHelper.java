/*
 * Routes each analytics call from the app to several reporting backends: the PdLocalStatistic
 * pair, the Firebase manager obtained from DBTClient, UmengStatistic, LocalStatistic,
 * ReportStatistic, EventStatistic, DebugStatistic, DurationStatistic and AdStatistic. Each public
 * method picks its own fixed subset of backends, except reportEventToPlatforms and trackEventMap,
 * which pick them by numeric platform code through isPlatformSelected. init2 must run before any
 * other call, because it sets up every backend and loads three ad counters into static fields.
 * trackAdBehavior raises those counters, saves them to the app's preferences, and may pass them on
 * through updateLevel and reportAdLevel.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleySingleton;
import com.google.gson.Gson;
import com.pdragon.common.BaseActivityHelper;
import com.pdragon.common.SharedPrefs;
import com.pdragon.common.UserApp;
import com.pdragon.common.managers.DBTClient;
import com.pdragon.common.managers.FirebaseManager;
import com.pdragon.common.statistic.PdLocalStatistic;
import com.pdragon.common.statistic2.PdLocalStatistic2;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class StatisticHelper {
    /**
     * Umeng is set up here, before anything else that calls UmengStatistic; if its init is
     * blocked, every later Umeng call in this class does nothing.
     */
    public static void init2 (Context context, ExecutorService executorService){
        logDebug("");
        PdLocalStatistic.init(context, VolleySingleton.getInstance(context).getRequestQueue(), executorService);
        PdLocalStatistic2.init(context, VolleySingleton.getInstance(context).getRequestQueue(), executorService);
        UmengStatistic.init(context, executorService);
        if (UserApp.isShowLog()) {
            DebugStatistic.enableLog();
        }
        DebugStatistic.init();
        DBTClient.getManager(FirebaseManager.class).init(context);
        // The same saved flag goes to both LocalStatistic and ReportStatistic, so both start in
        // the same delay mode.
        boolean delayReport = SharedPrefs.getBoolean("delayReportStatistic", false);
        LocalStatistic.init(UserApp.curApp(), delayReport);
        ReportStatistic.init(UserApp.curApp(), delayReport);
        EventStatistic.init(UserApp.curApp());
        new SessionStatistic().init(context);

        // Loads the counters saved by updateLevel, so counts carry over between launches; until
        // init2 runs they stay 0.
        interstitialShowLevel = UserApp.curApp().getSharePrefParamIntValue("inters_show_level", 0);
        interstitialClickLevel = UserApp.curApp().getSharePrefParamIntValue("inters_click_level", 0);
        videoClickLevel = UserApp.curApp().getSharePrefParamIntValue("video_click_level", 0);
    }

    public static void initGameAgent (Activity activity){
        logDebug("");
        UmengStatistic.initGameAgent(activity);
    }

    public static void setLogEnabled (boolean enabled){
        logDebug(""+enabled);
        UmengStatistic.setDebugMode(enabled);
    }

    public static void onResume (Activity activity){
        logDebug("统计SDK-onResume");
        UmengStatistic.onResume(activity);
        ReportStatistic.onResume(activity);
    }

    public static void onPause (Activity activity){
        logDebug("统计SDK-onPause");
        UmengStatistic.onPause(activity);
        ReportStatistic.onPause(activity);
    }

    /**
     * "app_background" is sent twice: once to every platform (code 0), and once more as event
     * "app" with a label to PdLocalStatistic, Firebase and Umeng.
     */
    public static void onBackground (Context context){
        logDebug("统计SDK进入后台");
        PdLocalStatistic.getInstance().onEnterBackground();
        PdLocalStatistic2.getInstance().onEnterBackground();
        UmengStatistic.onBackground(context);
        reportEventToPlatforms("app_background" , 0);
        trackEventWithLabel(context, "app", "app_background");
    }

    public static void onForeground (Context context){
        logDebug("统计SDK进入前台");
        // Retention is reported on each return to the foreground only when this saved flag is
        // true; otherwise this method only sends the foreground events.
        boolean reportDayStart = SharedPrefs.getBoolean("onAppEnterForegroundReportDayStart", false);
        if (reportDayStart) {
            reportRetention(UserApp.curApp());
        }
        UmengStatistic.onForeground(context);
        reportEventToPlatforms("app_foreground", 0);
        trackEventWithLabel(context, "app", "app_foreground");
    }


    public static void trackEvent (Context context, String eventName){
        logDebug("统计SDK-事件统计："+eventName);
        PdLocalStatistic.onEvent(eventName);
        DBTClient.getManager(FirebaseManager.class).onEvent(eventName);
        UmengStatistic.onEvent(context, eventName);
    }

    public static void trackEventWithLabel (Context context, String eventName, String label){
        logDebug("统计SDK-事件统计："+eventName+",label:"+label);
        PdLocalStatistic.onEvent(eventName, label);
        DBTClient.getManager(FirebaseManager.class).onEvent(eventName, label);
        UmengStatistic.onEventWithLabel(context, eventName, label);
    }

    public static void trackEventWithParams (Context context, String eventName, HashMap<String, Object> params)
    {
        // Firebase runs first, then Umeng, whose onEventWithParams rewrites Boolean values in this
        // same map as "true"/"false" strings. So when Umeng is initialized, the JSON given to
        // EventStatistic holds strings, not booleans. A null map still reaches Firebase and Umeng
        // but skips EventStatistic.
        logDebug("统计SDK-事件统计："+eventName+",param:"+params);
        DBTClient.getManager(FirebaseManager.class).onEventMap(eventName,params);
        UmengStatistic.onEventWithParams(context, eventName, params);
        Gson gson = new Gson();
        if (params != null) {
            EventStatistic.onEvent(eventName, gson.toJson(params));
        }
    }

    /**
     * Platform codes: 1 EventStatistic, 2 Umeng, 3 LocalStatistic, 4 Firebase, 6 DebugStatistic;
     * no code here selects anything for 5. With no codes, or the single code 0, all five are used;
     * passing (2, 4) sends only to Umeng and Firebase.
     */
    public static void reportEventToPlatforms (String eventName, int... platforms)
    {
        logDebug(""+eventName);
        if (isPlatformSelected(1, platforms)) {
            EventStatistic.onEvent(eventName);
        }
        if (isPlatformSelected(3, platforms)) {
            LocalStatistic.onEvent(eventName);
        }
        if (isPlatformSelected(4, platforms)) {
            DBTClient.getManager(FirebaseManager.class).onEvent(eventName);
        }
        if (isPlatformSelected(2, platforms)) {
            UmengStatistic.onEvent(UserApp.curApp(), eventName);
        }
        if (isPlatformSelected(6, platforms)) {
            DebugStatistic.onEvent(eventName, null);
        }
    }

    public static void trackEventJson (String eventName, String eventValue, int... platforms) {
        try {
            Gson gson = new Gson();
            // Gson fills an untyped map with its default types, so a number in the JSON arrives as
            // a Double (2 becomes 2.0). If the JSON cannot be parsed, the exception is printed and
            // no event is sent. A null or "null" input gives a null map, which trackEventMap sends
            // as a name-only event.
            HashMap<String,Object> properties = gson.fromJson(eventValue, HashMap.class);
            trackEventMap(eventName, properties, platforms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEventMap(String eventName, HashMap<String,Object> properties,  int... platforms){
        // An absent or empty map falls back to a name-only event with the same platform codes, so
        // no backend is given an empty parameter set.
        if (properties == null || properties.isEmpty()) {
            logDebug("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            reportEventToPlatforms(eventName, platforms);
            return;
        }
        logDebug(""+eventName+", properties:"+properties.toString());
        // EventStatistic, LocalStatistic and Firebase get the map before Umeng changes its Boolean
        // values into strings; DebugStatistic, which runs after Umeng, sees the changed map.
        if (isPlatformSelected(1, platforms)) {
            Gson gson = new Gson();
            EventStatistic.onEvent(eventName, gson.toJson(properties));
        }
        if (isPlatformSelected(3, platforms)) {
            LocalStatistic.onEvent(eventName, properties);
        }
        if (isPlatformSelected(4, platforms)) {
            DBTClient.getManager(FirebaseManager.class).onEventMap(eventName, properties);
        }
        if (isPlatformSelected(2, platforms)) {
            UmengStatistic.onEventWithParams(UserApp.curApp(), eventName, properties);
        }
        if (isPlatformSelected(6, platforms)) {
            DebugStatistic.onEvent(eventName, properties);
        }
    }

    // No platforms, or only 0, selects every platform.
    public static boolean isPlatformSelected(int platform, int... onlyPlatforms) {
        // The special case of 0 applies only when 0 is the only code: (0) selects every platform,
        // but (0, 2) selects only platform 2, because no platform has code 0. A null array, which
        // a caller can pass explicitly, also selects every platform.
        if (onlyPlatforms == null || onlyPlatforms.length == 0 || (onlyPlatforms.length == 1 && onlyPlatforms[0] == 0)) {
            return true;
        }
        for (int p : onlyPlatforms) {
            if (platform == p) {
                return true;
            }
        }
        return false;
    }


    public static void trackEventWithValue (Context context, String eventName, int value){
        logDebug("统计SDK-事件统计："+eventName+""+value);
        PdLocalStatistic.onEvent(eventName, value);
        DBTClient.getManager(FirebaseManager.class).onEvent(eventName, value);
        UmengStatistic.onEventCount(context, eventName, value);
    }

    public static void trackEventWithLabelValue (Context context, String eventName, String label, int value){
        logDebug("统计SDK-事件统计："+eventName+",label:"+label+""+value);
        PdLocalStatistic.onEvent(eventName, label, value);
        DBTClient.getManager(FirebaseManager.class).onEvent(eventName, label, value);
        UmengStatistic.onEventLabelCount(context, eventName, label, value);
    }

    public static void trackDuration (Context context, String eventName, int time){
        logDebug("统计SDK-时长统计："+eventName+""+time);
        PdLocalStatistic.onDuration(eventName, time);
        // LocalStatistic gets an empty label and DurationStatistic gets its own fixed label. Umeng
        // gets the time as the event value.
        LocalStatistic.onDuration(context, eventName, "", time);
        UmengStatistic.onEventValue(context, eventName, time);
        DurationStatistic.onDuration(context, eventName, "////", time);
    }

    public static void trackDurationWithLabel (Context context, String eventName, String label, int queryInterval, int time){
        logDebug("统计SDK-时长统计："+eventName+",label:"+label+""+time);
        // Only PdLocalStatistic uses queryInterval; the other three backends get just the label
        // and time.
        PdLocalStatistic.onDuration(eventName, label, queryInterval, time);
        LocalStatistic.onDuration(context, eventName, label, time);
        UmengStatistic.onEventLabelValue(context, eventName, label, time);
        DurationStatistic.onDuration(context, eventName, label, time);
    }

    public static void trackAdBehavior (String behavior){
        logDebug("统计SDK-广告行为："+behavior);
        // Any non-null name ending in "click" (for example "banner_click") goes to the four click
        // backends. Only the exact names "inters_click" and "video_click" also raise a saved
        // counter.
        if (behavior != null && behavior.endsWith("click")) {
            LocalStatistic.onAdClick(behavior);
            DurationStatistic.onAdClick(behavior);
            AdStatistic.onAdClick(behavior);
            UmengStatistic.onEvent(UserApp.curApp(), behavior);
            if ("inters_click".equals(behavior)) {
                // Each counter is raised in memory first and then saved, so the field and the
                // saved preference hold the same count.
                interstitialClickLevel++;
                updateLevel(UserApp.curApp(), "inters_click_level", interstitialClickLevel);
            } else if("video_click".equals(behavior)) {
                videoClickLevel++;
                updateLevel(UserApp.curApp(), "video_click_level", videoClickLevel);
            }
        } else if (behavior != null && behavior.equals("")){
            interstitialShowLevel++;
            updateLevel(UserApp.curApp(), "inters_show_level", interstitialShowLevel);
        }
    }

    /**
     * Shared, mutable ad counters. init2 fills them from preferences, and trackAdBehavior raises
     * them and passes them to updateLevel.
     */
    public static int interstitialShowLevel = 0;
    public static int interstitialClickLevel = 0;
    public static int videoClickLevel = 0;
    public static final int EMPTY_LEVELS[] =  {};
    public static final int LEVEL_VALUES[] =  { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    // Saves the count and reports a level event when the count hits a threshold.
    private static void updateLevel (Context context, String levelKey, int curLevelCount) {
        UserApp.curApp().setSharePrefParamIntValue(levelKey, curLevelCount);
        // On a match at index i, the value at the same index of LEVEL_VALUES is reported and the
        // search stops. The count has already been saved, whether or not a match is found.
        for (int i = 0; i < EMPTY_LEVELS.length; i++) {
            if (curLevelCount == EMPTY_LEVELS[i]) {
                reportAdLevel(context, levelKey, LEVEL_VALUES[i]);
                return;
            }
        }
    }

    private static void reportAdLevel (Context context, String eventName, int levelValue ) {
        // One level crossing reaches Umeng twice: onEventCount sends the plain event levelValue
        // times, and trackEventMap with codes 2, 3 and 4 sends one more Umeng event that carries
        // {level: levelValue}. LocalStatistic is also called twice. For example, level 3 gives
        // three plain Umeng events plus one with parameters.
        LocalStatistic.onAdLevel(context, eventName, levelValue);
        AdStatistic.onAdLevel(context, eventName, levelValue);
        UmengStatistic.onEventCount(context, eventName, levelValue);
        logDebug("统计SDK-触发广告行为累计，事件名："+eventName+""+levelValue);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("level", levelValue);
        trackEventMap(eventName, params, new int[]{2, 3, 4});
    }

    public static void trackEventWithStringParams (Context context, String eventName, HashMap<String, String> params, int time){
        // Goes to Umeng only. params must not be null, because it is logged through toString
        // before anything is sent.
        logDebug(""+eventName+",pamas:"+params.toString()+""+time);
        UmengStatistic.onEventMapValue(context, eventName, params, time);
    }

    public static void trackSequenceEvent (String eventName, String label){
        logDebug("统计SDK-顺序事件："+eventName+",label:"+label);
        PdLocalStatistic2.onSequenceEvent(eventName, label);
    }

    public static void trackPurchase (Float amount, String productGroup, String productId, String currency){
        logDebug(""+amount+",contentType:"+productGroup+",contentId:"+productId+",currency:"+currency);
        LocalStatistic.onPurchase(amount, productGroup, productId, currency);
        ReportStatistic.onPurchase(amount, productGroup, productId, currency);
    }

    public static void reportRetention (Context context){
        logDebug("统计SDK-上报留存");
        AdStatistic.reportRetention(context);
        LocalStatistic.reportRetention(context);
    }

    public static void onPageStart (String viewName){
        logDebug("统计SDK-页面开始");
        UmengStatistic.onPageStart(viewName);
    }

    public static void onPageEnd (String viewName){
        logDebug("统计SDK-页面结束");
        UmengStatistic.onPageEnd(viewName);
    }

    public static void onLevelStart (String level){
        logDebug("统计SDK-游戏等级开始");
        UmengStatistic.startLevel(level);
    }

    public static void onLevelFail (String level){
        logDebug("");
        UmengStatistic.failLevel(level);
    }

    public static void onLevelFinish (String level){
        logDebug("统计SDK-游戏等级完成");
        UmengStatistic.finishLevel(level);
    }

    public static void trackPurchaseItem (String item, int amount, double price){
        logDebug("统计SDK-购买道具:"+item+", number:"+amount +", price"+price);
        UmengStatistic.buyItem(item, amount, price);
    }

    public static void trackAppUsageDuration (Long uid, int time){
        logDebug("统计SDK-获取App使用时长："+uid);
        LocalStatistic.onAppUsageDuration(uid, time);
        ReportStatistic.onAppUsageDuration(uid, time);
    }

    public static void trackAppUsageLevel (int time){
        logDebug("统计SDK-App使用时长等级:"+time);
        // The time value is also sent as the "level" parameter of the "app_run_level" event
        // through BaseActivityHelper.
        AdStatistic.onAppUsageLevel(time);
        LocalStatistic.onAppUsageLevel(time);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("level", time);
        BaseActivityHelper.onNewEvent("app_run_level", params);
    }

    protected static void logDebug (String logString){
        UserApp.LogD("DBT-StatisticHelper", logString);
    }
}
