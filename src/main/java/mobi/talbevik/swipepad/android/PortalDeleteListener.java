/*
 * Listener for the portal delete confirmation. On the positive button it deletes the favorite
 * whose id is in the EXTRA_PORTAL_ID extra and refreshes the icon cache for the group in
 * EXTRA_GROUP_ID. Every button then cancels the dialog.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;
import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherItem;

final class PortalDeleteListener implements DialogInterface.OnClickListener {

	final PadServiceDialog dialog;

	PortalDeleteListener(PadServiceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			long portalId = this.dialog.getIntent().getLongExtra(
					"swipepad.EXTRA_PORTAL_ID", -1);
			// A missing portal id defaults to -1, so nothing is deleted and no cache is refreshed.
			if (portalId >= 0) {
				this.dialog.getContentResolver().delete(
						FavoritesContract.CONTENT_URI, "_id=" + portalId, null);
				LauncherItem.refreshIconCache(
						this.dialog,
						this.dialog.getIntent().getLongExtra(
								"swipepad.EXTRA_GROUP_ID", -1));
			}
			break;

		default:
			break;
		}
		dialog.cancel();
	}
}
