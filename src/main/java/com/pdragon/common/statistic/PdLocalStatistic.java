/*
 * Every record goes into one static list shared by all callers, as a JSON object tagged with
 * module PdLocalStatistic. getInstance returns null until init has run. The instance only carries
 * the queue and executor that onEnterBackground passes to sendReport. sendReport is shared:
 * PdLocalStatistic2 calls it with its own list.
 */
package com.pdragon.common.statistic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pdragon.common.UserApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Keeps event and duration records and sends them in one report to the statistics server when the app enters the
 * background.
 */
public class PdLocalStatistic {
    /**
     * Guarded by synchronizing on the list itself, both in keep and in sendReport.
     */
    private static final List<JSONObject> records = new ArrayList<>();
    private static PdLocalStatistic instance;
    private final RequestQueue queue;
    private final ExecutorService executor;

    private PdLocalStatistic(RequestQueue queue, ExecutorService executor) {
        this.queue = queue;
        this.executor = executor;
    }

    public static void init(Context context, RequestQueue queue, ExecutorService executor) {
        instance = new PdLocalStatistic(queue, executor);
    }

    public static PdLocalStatistic getInstance() {
        return instance;
    }

    public static void onEvent(String eventName) {
        keep("type", "event", "name", eventName);
    }

    public static void onEvent(String eventName, String label) {
        keep("type", "event", "name", eventName, "label", label);
    }

    public static void onEvent(String eventName, int value) {
        keep("type", "event", "name", eventName, "value", value);
    }

    public static void onEvent(String eventName, String label, int value) {
        keep("type", "event", "name", eventName, "label", label, "value", value);
    }

    public static void onDuration(String eventName, long duration) {
        keep("type", "duration", "name", eventName, "duration", duration);
    }

    public static void onDuration(String eventName, String label, int queryInterval, int duration) {
        keep("type", "duration", "name", eventName, "label", label, "interval", queryInterval, "duration", duration);
    }

    public void onEnterBackground() {
        sendReport(records, queue, executor);
    }

    /**
     * Sends the kept records, if there are any, in one report to the statistics server (meta-data
     * STATISTIC_SERVER_URL) through the queue, from the executor, and forgets them.
     */
    public static void sendReport(List<JSONObject> records, final RequestQueue queue, ExecutorService executor) {
        final JSONArray report;
        // The lock is held across both the copy and the clear. A record that keep adds meanwhile
        // therefore lands either in this report or in the list for the next one, never lost and
        // never sent twice.
        synchronized (records) {
            if (records.isEmpty()) {
                return;
            }
            report = new JSONArray(records);
            records.clear();
        }
        // The URL lookup and the queueing run on the executor, off the calling thread, so the URL
        // is read at send time rather than at init.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = UserApp.curApp().getMetaData("STATISTIC_SERVER_URL");
                queue.add(new JsonArrayRequest(Request.Method.POST, url, report, null, null));
            }
        });
    }

    /**
     * keyValues must alternate a String key and its value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException. A null value
     * makes JSONObject.put drop the key; for example, onEvent(name, null) gives a record without
     * "label".
     */
    private static void keep(Object... keyValues) {
        JSONObject record = new JSONObject();
        try {
            record.put("module", "PdLocalStatistic");
            for (int i = 0; i < keyValues.length; i += 2) {
                record.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // Any JSONException from put is rethrown unchecked, so callers need no catch.
            throw new IllegalArgumentException(e);
        }
        synchronized (records) {
            records.add(record);
        }
    }
}
