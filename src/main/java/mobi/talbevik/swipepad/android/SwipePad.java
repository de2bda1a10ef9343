/*
 * Application class that creates a single analytics Tracker with exception reporting on the first
 * time it is asked for, and at startup makes a guarded call, logging any failure, before planting
 * a debug Timber tree.
 */
package mobi.talbevik.swipepad.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import timber.log.Timber;

public class SwipePad extends Application {
    /**
     * synchronized so concurrent callers share one tracker instead of each creating its own.
     */
    synchronized public final Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }

    Tracker tracker;

    @Override public void onCreate() {
        super.onCreate();
        try {
            com.c.a.d.a(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tree is planted after the guarded call, so logging is set up even when that call
        // fails.
        Timber.plant(new Timber.DebugTree());
    }
}
