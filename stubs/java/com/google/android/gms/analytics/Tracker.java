// Stand-in for the Google Analytics Tracker: enableExceptionReporting switches the reporting of
// uncaught exceptions, set(key, value) sets a field for the hits that follow, send(hit) sends a
// hit; all go to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        // Only logs; installs no uncaught-exception handler, unlike the real Tracker.
        Log.i("Analytics", trackingId + " exception reporting " + (enabled ? "on" : "off"));
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Analytics", trackingId + " " + sent);
    }
}
