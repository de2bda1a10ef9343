/*
 * On a pad data change, recomputes the editor's grid size and then reloads its items in a new
 * LoadPadTask; the order matters because the task reads rows and columns.
 */
package mobi.talbevik.swipepad.android;

import android.database.ContentObserver;
import android.os.Handler;

final class PadsObserver extends ContentObserver {
	final PadEditorActivity activity;

	PadsObserver(PadEditorActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		activity.loadGridSize();
		new LoadPadTask(activity).execute(new Long[] { activity.containerId });
	}
}
