/*
 * Reloads the pad editor when portal data changes, after calling removeMatching(null) on the icon
 * cache. Self notifications are delivered, but a change flagged as its own is skipped, such as
 * ReloadPadsTask's notify naming this observer.
 */
package mobi.talbevik.swipepad.android;

import android.database.ContentObserver;
import android.os.Handler;

import mobi.talbevik.swipepad.android.model.Prefs;

final class PortalsObserver extends ContentObserver {
	final PadEditorActivity activity;

	PortalsObserver(PadEditorActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public final boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (!selfChange) {
			Prefs.iconCache.removeMatching(null);
			new LoadPadTask(activity).execute(new Long[] { activity.containerId });
		}
	}
}
