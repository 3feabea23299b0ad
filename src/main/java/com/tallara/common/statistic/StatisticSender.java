package com.tallara.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pdragon.common.UserApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends one module's records, each a JSON object, to the statistics server (meta-data STATISTIC_SERVER_URL) through
 * Volley, as a JSON array. When delayed, records are held and sent together a few seconds after the first one.
 */
final class StatisticSender {
    static final long DELAY_MILLIS = 5000;
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final String module;
    private final List<JSONObject> held = new ArrayList<>();
    private boolean delayed;

    StatisticSender(String module) {
        this.module = module;
    }

    synchronized void setDelayed(boolean delayed) {
        this.delayed = delayed;
        held.clear();
    }

    /** Sends a record made of the given keys and values (a null value leaves its key out). */
    void send(Object... keyValues) {
        JSONObject record = new JSONObject();
        try {
            record.put("module", module);
            for (int i = 0; i < keyValues.length; i += 2) {
                record.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (this) {
            if (delayed) {
                held.add(record);
                if (held.size() == 1) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendHeld();
                        }
                    }, DELAY_MILLIS);
                }
                return;
            }
        }
        post(Collections.singletonList(record));
    }

    private void sendHeld() {
        List<JSONObject> records;
        synchronized (this) {
            records = new ArrayList<>(held);
            held.clear();
        }
        if (!records.isEmpty()) {
            post(records);
        }
    }

    private static void post(List<JSONObject> records) {
        UserApp app = UserApp.curApp();
        String url = app.getMetaData("STATISTIC_SERVER_URL");
        VolleySingleton.getInstance(app).addToRequestQueue(
                new JsonArrayRequest(Request.Method.POST, url, new JSONArray(records), null, null));
    }

    /** The time of the first launch, kept in the default preferences; set to now when there is none yet. */
    static long firstLaunchTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long first = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (first == 0) {
            first = System.currentTimeMillis();
            prefs.edit().putLong(KEY_FIRST_LAUNCH, first).apply();
        }
        return first;
    }

    static long daysSinceFirstLaunch(Context context) {
        return (System.currentTimeMillis() - firstLaunchTime(context)) / DAY_MILLIS;
    }
}
