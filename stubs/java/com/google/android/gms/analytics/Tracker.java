// Stand-in for the Google Analytics Tracker (the app also knows it by its obfuscated name g):
// a(boolean) switches a tracker option, a(key, value) sets a field, a(hit) sends a hit; hits go
// to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> fields = new HashMap<String, String>();
    private boolean enabled;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Analytics", trackingId + (enabled ? " " : " (off) ") + sent);
    }
}
