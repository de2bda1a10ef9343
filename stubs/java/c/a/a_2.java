// Stand-in for an obfuscated log facade (c.a.a, renamed a_2 by the decompiler): messages and
// caught exceptions go to android.util.Log.
package c.a;

import android.util.Log;

public final class a_2 {
    public static void a(String message) {
        Log.d("Log", message);
    }

    public static void a(Throwable throwable) {
        Log.w("Log", "caught", throwable);
    }
}
