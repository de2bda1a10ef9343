/*
 * Button listener that renames a pad to the trimmed text of the input field, updating the pad's
 * row through the content resolver. A blank entry shows a toast instead and leaves the title as it
 * was. In both cases the dialog is dismissed afterwards.
 */
package mobi.talbevik.swipepad.android;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;
import mobi.talbevik.swipepad.android.model.PadsContract;

final class PadRenameListener implements DialogInterface.OnClickListener {

	final PadsListActivity activity;
	final EditText input;
	final PadRecord pad;

	PadRenameListener(PadsListActivity activity, EditText input, PadRecord pad) {
		this.activity = activity;
		this.input = input;
		this.pad = pad;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String title = input.getText().toString().trim();
		long id = pad.id;
		if (title != null) {
			if (title.length() > 0) {
				ContentValues values = new ContentValues();
				values.put("title", title);
				activity.getContentResolver().update(
						PadsContract.getPairUri(id, true), values, null, null);
			} else {
				Toast.makeText(activity, R.string.message_edit_pad_empty,
						Toast.LENGTH_SHORT).show();
			}
		}
		dialog.dismiss();
	}
}
