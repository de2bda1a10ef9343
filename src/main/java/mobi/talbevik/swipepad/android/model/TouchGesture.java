/*
 * Holds one touch area of a pad: its index, a localized label and the id and title of the item
 * assigned to it, the title read from the pads content provider. Static helpers map touch indices
 * 0 to 8 to title or key string resources.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.Context;
import android.database.Cursor;

import mobi.talbevik.swipepad.android.R;

/**
 * Object representing a gesture and the item inside that gesture
 */
public final class TouchGesture {
	/**
	 * -100 marks no assigned item; loadItem treats any negative id as unset.
	 */
	public long itemId = -100L;
	public String label = "";
	public String title = "";
	private int touchIndex;

	/**
	 * Indices 0 to 8 each map to a title resource; any other index returns 0, which is not a valid
	 * resource id.
	 */
	public static int getTitleResId(final int touchIndex) {
		final int titleResId;
		switch (touchIndex) {
			case 0:
				titleResId = R.string.title_touch_topleft;
				break;
			case 1:
				titleResId = R.string.title_touch_topright;
				break;
			case 2:
				titleResId = R.string.title_touch_toplefthalf;
				break;
			case 3:
				titleResId = R.string.title_touch_toprighthalf;
				break;
			case 4:
				titleResId = R.string.title_touch_bottomlefthalf;
				break;
			case 5:
				titleResId = R.string.title_touch_bottomrighthalf;
				break;
			case 6:
				titleResId = R.string.title_touch_bottomleft;
				break;
			case 7:
				titleResId = R.string.title_touch_bottomright;
				break;
			case 8:
				titleResId = R.string.title_touch_bottom;
				break;
			default:
				titleResId = 0;
				break;
		}
		return titleResId;
	}

	/**
	 * Same index-to-area mapping as getTitleResId but for key strings; an index outside 0 to 8
	 * passes 0 to getString, which throws Resources.NotFoundException.
	 */
	public static String getKeyLabel(final Context context, final int touchArea) {
		final int titleResId;
		switch (touchArea) {
			case 0:
				titleResId = R.string.key_touch_topleft;
				break;
			case 1:
				titleResId = R.string.key_touch_topright;
				break;
			case 2:
				titleResId = R.string.key_touch_toplefthalf;
				break;
			case 3:
				titleResId = R.string.key_touch_toprighthalf;
				break;
			case 4:
				titleResId = R.string.key_touch_bottomlefthalf;
				break;
			case 5:
				titleResId = R.string.key_touch_bottomrighthalf;
				break;
			case 6:
				titleResId = R.string.key_touch_bottomleft;
				break;
			case 7:
				titleResId = R.string.key_touch_bottomright;
				break;
			case 8:
				titleResId = R.string.key_touch_bottom;
				break;
			default:
				titleResId = 0;
				break;
		}
		return context.getString(titleResId);
	}

	public TouchGesture(final Context context, final int index, final long itemId) {
		this.touchIndex = index;

		// The label comes from getTitleResId, so an index outside 0 to 8 makes getString fail
		// here.
		this.label = context.getString(getTitleResId(index));

		// find the appropriate item
		loadItem(context, itemId);
	}

	public final void loadItem(final Context context, final long itemId) {
		this.itemId = itemId;
		// Only non-negative ids are looked up; with a negative id, or when no row comes back,
		// title keeps whatever value it already had.
		if (itemId >= 0L) {
			// this item was set for this touch area, find the appropriate title
			Cursor pads = context.getContentResolver().query(PadsContract.getPairUri(itemId, true),
					new String[] {
							"_id",
							"title" },
					null, null, null);
			if (pads.moveToFirst()) {
				// Column 1 is "title" in the projection above.
				title = pads.getString(1);
			}
			pads.close();
		}
	}
}
