/*
 * Button listener that cancels the dialog whichever button is pressed, so the dialog's cancel
 * handling runs, if it has any.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;

final class PadsListCancelClickListener implements
		DialogInterface.OnClickListener {

	final PadsListActivity activity;

	PadsListCancelClickListener(PadsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
