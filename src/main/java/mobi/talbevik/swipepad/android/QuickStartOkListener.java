/*
 * When the quick start dialog's button is pressed, stores a preference flag saying the help was
 * shown; commit writes it before returning.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class QuickStartOkListener implements DialogInterface.OnClickListener {
	final PadEditorActivity activity;

	QuickStartOkListener(PadEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("mobi.talbevik.swipepad.android.padeditor.STORE_HELP_SHOWN", true).commit();
	}
}
