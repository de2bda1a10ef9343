// Stand-in for the in-app store (Google Play billing), which is not rebuilt here: it answers
// unpaid. purchase() buys nothing; it only notes the request and tells the user that the store
// cannot be reached. Only a test's own call to markPurchased sets an item bought.
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

public final class InAppStore {
    private final Set<String> purchased = new HashSet<String>();
    public String lastRequested;

    public InAppStore(Context context) {
    }

    public boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    public void purchase(Activity activity, String sku) {
        lastRequested = sku;
        Log.i("InAppStore", "purchase of " + sku + " not available");
        Toast.makeText(activity, "The store cannot be reached", Toast.LENGTH_SHORT).show();
    }

    /** For tests only. */
    public void markPurchased(String sku) {
        purchased.add(sku);
    }
}
