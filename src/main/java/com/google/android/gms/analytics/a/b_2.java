/*
 * Holds one public, mutable map from string keys to string values.
 */
package com.google.android.gms.analytics.a;

import java.util.Map;

public final class b_2 {
    public Map<String, String> a;
}
