/*
 * Records sequence events, tagged with module PdLocalStatistic2 and type sequence, in a static
 * list of its own. It hands that list to PdLocalStatistic.sendReport, so these records travel in a
 * report separate from PdLocalStatistic's. getInstance returns null until init has run.
 */
package com.pdragon.common.statistic2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.pdragon.common.statistic.PdLocalStatistic;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Keeps sequence events in the order they happen and sends them in one report to the statistics server when the
 * app enters the background.
 */
public class PdLocalStatistic2 {
    private static final List<JSONObject> records = new ArrayList<>();
    private static PdLocalStatistic2 instance;
    private final RequestQueue queue;
    private final ExecutorService executor;

    private PdLocalStatistic2(RequestQueue queue, ExecutorService executor) {
        this.queue = queue;
        this.executor = executor;
    }

    public static void init(Context context, RequestQueue queue, ExecutorService executor) {
        instance = new PdLocalStatistic2(queue, executor);
    }

    public static PdLocalStatistic2 getInstance() {
        return instance;
    }

    public static void onSequenceEvent(String eventName, String label) {
        JSONObject record = new JSONObject();
        try {
            // A null label drops the "label" key, because JSONObject.put removes a key given null.
            record.put("module", "PdLocalStatistic2").put("type", "sequence").put("name", eventName).put("label", label);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Locks the list itself, which is the same monitor sendReport holds while it copies and
        // clears the list.
        synchronized (records) {
            records.add(record);
        }
    }

    public void onEnterBackground() {
        PdLocalStatistic.sendReport(records, queue, executor);
    }
}
