/*
 * Button listener that calls finish() on the PadServiceDialog it holds, whichever dialog button
 * was pressed.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;

final class DialogFinishListener implements DialogInterface.OnClickListener {

	final PadServiceDialog dialog;

	DialogFinishListener(PadServiceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.finish();
	}
}
