/*
 * Handles a click on a group title. The view's tag must be the group's LauncherItem, whose id goes
 * to the group naming screen. That screen starts in a new task because it is launched from a
 * service, and then the group panel is hidden.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.view.View;

import mobi.talbevik.swipepad.android.model.LauncherItem;

final class GroupTitleClickListener implements View.OnClickListener {
	final PadService service;

	GroupTitleClickListener(PadService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
		LauncherItem item = (LauncherItem) v.getTag();
		Intent intent = new Intent(service, GroupNameActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", item.id);
		service.startActivity(intent);
		service.groupPanel.setVisibility(View.GONE);
	}
}
