// Stand-in for an obfuscated log facade (b.a.a, renamed a_2 by the decompiler): a(tree) plants
// a log tree; planted trees are kept and announced on android.util.Log.
package b.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    static final List<c> trees = new ArrayList<c>();

    public static void a(c tree) {
        trees.add(tree);
        Log.i("Log", "planted " + tree);
    }
}
