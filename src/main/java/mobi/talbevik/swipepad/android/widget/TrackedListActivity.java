/*
 * A ListActivity base that reports each start and stop to the EasyTracker singleton after the
 * platform lifecycle call runs.
 */
package mobi.talbevik.swipepad.android.widget;

import android.app.ListActivity;

import com.google.analytics.tracking.android.EasyTracker;

public class TrackedListActivity extends ListActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
