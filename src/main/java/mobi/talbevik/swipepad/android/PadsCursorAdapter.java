/*
 * List adapter that shows each pad row as one line of text with a right-arrow drawable. newView
 * inflates the platform's simple one-line list item. bindView reads the row into a PadRecord and
 * sets its title as the text. It also stores the record as the view's tag, so code holding the
 * row's view can get the pad's id and title back without the cursor.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

final class PadsCursorAdapter extends CursorAdapter {

	final PadsListActivity activity;
	final LayoutInflater inflater;

	public PadsCursorAdapter(PadsListActivity activity, Context context,
			Cursor cursor) {
		// The true flag asks the adapter to requery when the cursor's content changes.
		super(context, cursor, true);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		PadRecord pad = new PadRecord(cursor);
		view.setTag(pad);
		TextView text = (TextView) view;
		text.setText(pad.title);
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ic_action_rarrow, 0);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(android.R.layout.simple_list_item_1, parent,
				false);
	}
}
