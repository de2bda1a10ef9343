/*
 * Handles the choice made in a portal's group option dialog. Index 0 opens the group editor for
 * the portal and may then show the quick start dialog. Any other index starts launcher setup for
 * the portal at its grid position in the editor's current container.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;
import android.content.Intent;

final class GroupOptionListener implements DialogInterface.OnClickListener {
	final PadEditorActivity activity;
	final long portalId;
	final int position;

	GroupOptionListener(PadEditorActivity activity, long portalId, int position) {
		this.activity = activity;
		this.portalId = portalId;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (0 == which) {
			activity.startActivity(new Intent(activity, GroupEditorActivity.class)
					.putExtra("swipepad.padeditor.EXTRA_PORTAL_ID", portalId));
			PadServiceDialog.showQuickStartIfNeeded(activity);
		} else {
			activity.openLauncherSetup(position, portalId, activity.containerId);
		}
	}
}
