/*
 * A ListActivity base that sends screen views and events to the application's analytics tracker.
 * It mirrors the event helper of the plain activity base, and any failure drops the hit silently.
 */
package mobi.talbevik.swipepad.android.widget;

import android.app.ListActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mobi.talbevik.swipepad.android.SwipePad;

public class TrackingListActivity extends ListActivity {

    public final void trackScreen(String screenName) {
        try {
            Tracker tracker = ((SwipePad) getApplication()).getTracker();
            // The screen name is set on the shared tracker as the "&cd" parameter rather than on
            // the hit. It therefore stays in place, and later hits sent from that tracker carry it
            // too.
            tracker.set("&cd", screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }

    /**
     * This works like the event helper in TrackingActivity: a wrong application type or a tracker
     * error is swallowed.
     */
    public final void trackEvent(String category, String action, String label) {
        try {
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
