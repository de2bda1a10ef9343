// Stand-in for the Google Analytics event hit builder (obfuscated name d):
// a(category), b(action), c(label), a() builds the hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
    private final Map<String, String> hit = new HashMap<String, String>();

    public d() {
        hit.put("&t", "event");
    }

    public d a(String category) {
        hit.put("&ec", category);
        return this;
    }

    public d b(String action) {
        hit.put("&ea", action);
        return this;
    }

    public d c(String label) {
        hit.put("&el", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
