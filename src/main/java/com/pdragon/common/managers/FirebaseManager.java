/*
 * init must run before any onEvent, because every onEvent calls the analytics object init sets,
 * and that object is null until then. Every event is sent with a Bundle; a bare event name gets an
 * empty one, and a label is stored under the key "label".
 */
package com.pdragon.common.managers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends events to Firebase Analytics, each with its values in the event's Bundle.
 */
public class FirebaseManager {
    private FirebaseAnalytics analytics;

    public void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public void onEvent(String eventName) {
        analytics.logEvent(eventName, new Bundle());
    }

    public void onEvent(String eventName, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        analytics.logEvent(eventName, bundle);
    }

    public void onEvent(String eventName, int value) {
        Bundle bundle = new Bundle();
        // The int is stored with putLong under "value", so it reaches Analytics as a long
        // parameter.
        bundle.putLong("value", value);
        analytics.logEvent(eventName, bundle);
    }

    public void onEvent(String eventName, String label, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putLong("value", value);
        analytics.logEvent(eventName, bundle);
    }

    /** Whole numbers go as long, other numbers as double, anything else as text. */
    public void onEventMap(String eventName, HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        // Null params still log the event, with an empty Bundle.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Integer and Long values become long. Other Numbers go as double; for example,
                // Short 7 becomes 7.0 and Float 2.5 stays 2.5. Anything else, null included, goes
                // as String.valueOf text, so null becomes "null".
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else {
                    bundle.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        analytics.logEvent(eventName, bundle);
    }
}
