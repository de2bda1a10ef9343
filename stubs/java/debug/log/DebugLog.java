// Stand-in for the debug.log.DebugLog helper, which is not in the sources: lines go to
// android.util.Log.
package debug.log;

import android.util.Log;

public final class DebugLog {
    public static void log(String message) {
        Log.d("DebugLog", message);
    }
}
