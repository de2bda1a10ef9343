/*
 * Writes the editor's current item order back to the favorites data off the main thread. Each
 * pad's list index becomes its position through a non-notifying URI, and the where clause skips
 * rows already at that position. Returns -1 when there are no pads, else the number of rows
 * changed.
 */
package mobi.talbevik.swipepad.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherItem;

final class ReloadPadsTask extends AsyncTask {
	final PadEditorActivity activity;

	ReloadPadsTask(PadEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return updatePositions();
	}

	private Integer updatePositions() {
		if (null == activity.pads || activity.pads.isEmpty())
			return -1;
		ContentResolver resolver = activity.getContentResolver();
		int rowsAffected = 0;
		int position = 0;
		ContentValues values = new ContentValues();

		synchronized (activity.pads) {
			for (LauncherItem pad : activity.pads) {
				// One ContentValues is reused; only the position key is overwritten each pass.
				values.put("position", position);
				rowsAffected += resolver.update(
						FavoritesContract.CONTENT_URI_NO_NOTIFY,
						values,
						"container=" + pad.containerId + " AND "
								+ "_id=" + pad.id + " AND "
								+ "position<>" + position, null);
				position++;
			}
		}

		if (rowsAffected > 0) {
			// Naming portalsObserver as the origin makes its onChange see selfChange true and skip
			// reloading the order it just wrote.
			resolver.notifyChange(FavoritesContract.CONTENT_URI, activity.portalsObserver);
		}

		return rowsAffected;
	}
}
