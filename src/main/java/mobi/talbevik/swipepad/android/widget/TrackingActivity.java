package mobi.talbevik.swipepad.android.widget;

import android.app.Activity;

import mobi.talbevik.swipepad.android.SwipePad;

public class TrackingActivity extends Activity {

    /**
     * Any exception, including the cast of the application to SwipePad, is caught. Analytics can
     * never break the caller.
     */
    public final void trackEvent(String category, String action, String label) {
        try {
            com.google.android.gms.analytics.Tracker tracker =
                    ((SwipePad) getApplication()).getTracker();
            tracker.a(
                    new com.google.android.gms.analytics.d()
                            .a(category)
                            .b(action)
                            .c(label)
                            .a());
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }

}
