/*
 * Snapshot of one pad row, read from the _id and title columns at the cursor's current position.
 */
package mobi.talbevik.swipepad.android;

import android.database.Cursor;

final class PadRecord {

	long id;
	String title;

	public PadRecord(Cursor c) {
		id = c.getLong(c.getColumnIndex("_id"));
		title = c.getString(c.getColumnIndex("title"));
	}
}
