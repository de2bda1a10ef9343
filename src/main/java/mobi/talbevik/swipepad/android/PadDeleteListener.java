/*
 * Confirm-button listener that deletes a pad and what hangs on it. It removes the pad's row, the
 * region rows whose value is the pad id, and the favorites whose container is the pad. It then
 * broadcasts the removed id, and only receivers holding the write-settings permission get it.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;
import android.content.Intent;
import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.PadsContract;

final class PadDeleteListener implements DialogInterface.OnClickListener {

	final PadsListActivity activity;
	final PadRecord pad;

	PadDeleteListener(PadsListActivity activity, PadRecord pad) {
		this.activity = activity;
		this.pad = pad;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		long id = pad.id;
		// A negative id skips every delete and the broadcast, but the dialog is still dismissed.
		if (id >= 0) {
			activity.getContentResolver().delete(
					PadsContract.getPairUri(id, true), null, null);
			activity.getContentResolver().delete(PadsContract.CONTENT_URI,
					"title='region' AND value=" + id, null);
			activity.getContentResolver().delete(
					FavoritesContract.CONTENT_URI, "container=" + id, null);
			activity.sendBroadcast(
					new Intent(
							"com.calciumion.swipepad.android.addons.morespace.ACTION_PAD_REMOVED")
							.putExtra("CONTAINER_ID", id),
					"mobi.talbevik.swipepad.android.permission.WRITE_SETTINGS");
		}
		dialog.dismiss();
	}

}
