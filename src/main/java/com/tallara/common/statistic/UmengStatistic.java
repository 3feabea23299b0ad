/*
 * Wraps the Umeng analytics and game SDKs behind static methods that do nothing unless init
 * succeeded. init is refused while the user may be in the EEA (or their location is unknown) or
 * has not accepted the policy; in that case the initialized flag stays false and every guarded
 * call returns early. After init, initGameAgent can switch lifecycle reporting from MobclickAgent
 * to UMGameAgent. Counted events are sent from the app thread pool, and parameter maps are changed
 * in place before they are sent.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pdragon.common.UserApp;
import com.pdragon.common.managers.DBTClient;
import com.pdragon.common.managers.GDPRManager;
import com.pdragon.common.policy.PolicyManager;
import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class UmengStatistic {

  private static boolean initialized;

  public static boolean isStatisticsBlocked() {
    // Statistics are blocked if either condition holds: a location in the EEA, or an unknown one,
    // blocks even after the policy is accepted.
    boolean gdprLocation = DBTClient.getManager(GDPRManager.class).locationInEeaOrUnknown();
    boolean policyAccepted = PolicyManager.isAccepted();
    return gdprLocation || !policyAccepted;
  }

  private static boolean isInitialized() {
    return initialized;
  }

  public static void init(Context context, ExecutorService executor) {
    // The check happens only at init, so if consent changes later, nothing takes effect until init
    // is called again.
    if (isStatisticsBlocked()) {
      logUmeng("");
      return;
    }
    String channelId = UMUtils.getChannel(context.getApplicationContext());
    // If the SDK reports no channel, the app's own Umeng channel is used and written back through
    // setChannel before init.
    if (TextUtils.isEmpty(channelId)) {
      channelId = UserApp.curApp().getUmengChannel();
    }
    UMConfigure.setLogEnabled(UserApp.isShowLog());

    UMUtils.setChannel(context.getApplicationContext(), channelId);
    // Encryption is turned on exactly when logging is off, so readable traffic is produced only in
    // log-enabled builds.
    UMConfigure.setEncryptEnabled(!UserApp.isShowLog());
    UMConfigure.init(context.getApplicationContext(), null, channelId, UMConfigure.DEVICE_TYPE_PHONE, null);
    CrashApi crashApi = CrashApi.getInstance();
    if (crashApi != null) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("mCallNativeDefaultHandler", true);
      crashApi.updateCustomInfo(bundle);
    }
    // In manual page mode, page statistics come only from onPageStart and onPageEnd calls, which
    // callers must make in pairs.
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    logUmeng(UserApp.curApp().getUmengAppKey() + ",channel:" + channelId);
    initialized = true;
  }

  public static void setDebugMode(boolean flag) {
  }

  public static boolean gameAgentActive;

  public static void initGameAgent(Activity activity) {
    // This must run after a successful init; otherwise gameAgentActive stays false and onResume
    // and onPause keep using MobclickAgent.
    if (!isInitialized()) {
      return;
    }
    UMGameAgent.init(activity);
    gameAgentActive = true;
  }

  public static void setSessionTimeout(long second) {
    if (!isInitialized()) {
      return;
    }
    // The argument is in seconds; for example, 30 becomes 30000 milliseconds.
    MobclickAgent.setSessionContinueMillis(second * 1000);
  }

  public static void onBackground(Context context) {
  }

  public static void onResume(Activity activity) {
    if (!isInitialized()) {
      return;
    }
    // Lifecycle calls go to UMGameAgent or MobclickAgent, never both, depending on whether
    // initGameAgent succeeded.
    if (gameAgentActive) {
      UMGameAgent.onResume(activity);
    } else {
      MobclickAgent.onResume(activity);
    }
    logUmeng((activity != null ? activity.getClass().getSimpleName() : "") + "onResume");
  }

  public static void onPause(Activity activity) {
    if (!isInitialized()) {
      return;
    }
    if (gameAgentActive) {
      UMGameAgent.onPause(activity);
    } else {
      MobclickAgent.onPause(activity);
    }
    logUmeng((activity != null ? activity.getClass().getSimpleName() : "") + "onPause");
  }

  public static void onForeground(Context context) {
  }

  public static void onPageStart(String viewName) {
    if (!isInitialized()) {
      return;
    }
    MobclickAgent.onPageStart(viewName);
  }

  public static void onPageEnd(String viewName) {
    if (!isInitialized()) {
      return;
    }
    MobclickAgent.onPageEnd(viewName);
  }

  public static void startLevel(String level) {
    if (!isInitialized()) {
      return;
    }
    UMGameAgent.startLevel(level);
  }

  public static void failLevel(String level) {
    if (!isInitialized()) {
      return;
    }
    UMGameAgent.failLevel(level);
  }

  public static void finishLevel(String level) {
    if (!isInitialized()) {
      return;
    }
    UMGameAgent.finishLevel(level);
  }

  public static void buyItem(String item, int amount, double price) {
    if (!isInitialized()) {
      return;
    }
    UMGameAgent.buy(item, amount, price);
  }

  public static void onEvent(final Context context, final String eventName) {
    if (!isInitialized()) {
      return;
    }
    logUmeng("onEvent=" + eventName);
    MobclickAgent.onEvent(context, eventName);
  }

  public static void onEventWithLabel(final Context context, String eventName, String label) {
    if (!isInitialized()) {
      return;
    }
    logUmeng("onEvent=" + eventName + "," + label);
    MobclickAgent.onEvent(context, eventName, label);
  }

  public static void onEventWithParams(final Context context, String eventName, HashMap<String, Object> params) {
    if (!isInitialized()) {
      return;
    }
    // Changes the caller's map in place, so the caller later sees strings where it had booleans.
    convertBooleanValues(params);
    MobclickAgent.onEventObject(context, eventName, params);
    logUmeng("onEvent=" + eventName + (params != null ?  ",param" + params.toString() : ""));
  }

  // Boolean values are sent as "true"/"false" strings.
  private static HashMap<String, Object> convertBooleanValues(HashMap<String, Object> params) {
    if (params == null) {
      return null;
    }
    // put only replaces the value of a key that already exists, which is not a structural change
    // to the HashMap, so iterating over keySet does not throw.
    for (String key : params.keySet()) {
      Object value = params.get(key);
      if (value instanceof Boolean) {
        params.put(key, (boolean) value ? "true" : "false");
      }
    }
    return params;
  }

  public static void onEventCount(final Context context, final String eventName, final int count) {
    if (!isInitialized()) {
      return;
    }
    // Sends the event count times on the thread pool, so 0 or a negative count sends nothing, and
    // the log line below is written before the events go out.
    UserApp.curApp().getThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < count; i++) {
          MobclickAgent.onEvent(context, eventName);
        }
      }
    });
    logUmeng("onEventDuration=" + eventName + ", count:" + count);
  }

  public static void onEventLabelCount(final Context context, final String eventName, final String label, final int count) {
    if (!isInitialized()) {
      return;
    }
    UserApp.curApp().getThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < count; i++) {
          MobclickAgent.onEvent(context, eventName, label);
        }
      }
    });
    logUmeng("onEventDuration=" + eventName + "," + label + ", count:" + count);
  }

  public static void onEventValue(Context context, String eventName, int duration) {
    if (!isInitialized()) {
      return;
    }
    // The event name is also copied into the map as "event_id", and the duration is passed as the
    // event's numeric value.
    Map<String, String> eventMap = new HashMap<>();
    eventMap.put("event_id", eventName);
    MobclickAgent.onEventValue(context, eventName, eventMap, duration);
    logUmeng("onEventDuration=" + eventName + ", time:" + duration);
  }

  public static void onEventLabelValue(Context context, String eventName, String label, int duration) {
    if (!isInitialized()) {
      return;
    }
    Map<String, String> eventMap = new HashMap<>();
    eventMap.put("event_id", eventName);
    eventMap.put("label", label);
    MobclickAgent.onEventValue(context, eventName, eventMap, duration);
    logUmeng("onEventDuration=" + eventName + "," + label + ", time:" + duration);
  }

  public static void onEventMapValue(final Context context, String eventName, HashMap<String, String> params, int duration) {
    if (!isInitialized()) {
      return;
    }
    MobclickAgent.onEventValue(context, eventName, params, duration);
  }

  public static void reportError(Context context, String log) {
    if (!isInitialized()) {
      return;
    }
    MobclickAgent.reportError(context, log);
  }

  public static void onKillProcess(Context context) {
    if (!isInitialized()) {
      return;
    }
    MobclickAgent.onKillProcess(context);
  }

  private static void logUmeng(String log) {
    UserApp.LogD("MobclickAgent", log);
  }
}
