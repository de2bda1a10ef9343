// Stand-in for EasyTracker of the Google Analytics SDK v2, a remote tracking service that is not
// served here: activity starts and stops go to android.util.Log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public final class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i("EasyTracker", "start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i("EasyTracker", "stop " + activity.getClass().getName());
    }
}
