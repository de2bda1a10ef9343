/*
 * A base Activity that reports analytics events through the tracker held by the application
 * object, so subclasses can log an action with a single call.
 */
package mobi.talbevik.swipepad.android.widget;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.talbevik.swipepad.android.SwipePad;

public class TrackingActivity extends Activity {

    public final void trackEvent(String category, String action, String label) {
        try {
            // The cast assumes the application is a SwipePad. If it is not, the ClassCastException
            // is caught below together with any tracker failure, and the event is dropped without
            // a trace.
            Tracker tracker = ((SwipePad) getApplication()).getTracker();
            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .build());
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }

}
