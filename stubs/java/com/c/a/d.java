// Stand-in for an obfuscated crash reporter (com.c.a.d): a(Context) starts it, a(Throwable)
// reports a caught exception; reports go to android.util.Log.
package com.c.a;

import android.content.Context;
import android.util.Log;

public final class d {
    public static void a(Context context) {
        Log.i("CrashReport", "started for " + context.getPackageName());
    }

    public static void a(Throwable throwable) {
        Log.w("CrashReport", "caught", throwable);
    }
}
