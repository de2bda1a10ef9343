/*
 * Handles the pad service's UI messages by code. Code 4310 shows the pending recent items in the
 * pad grid, creating their adapter once and reusing it afterwards. Code 23 keeps the hotspot
 * highlight on while the service's own package is in front. Code 231 sets a portal's status and
 * vibrates. Code 100 refreshes zone visibility and repeats every 2.5 seconds, and code 21 shows
 * the hotspot zones.
 */
package mobi.talbevik.swipepad.android;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import mobi.talbevik.swipepad.android.widget.PortalView;

final class UiHandler extends Handler {
	final PadService service;

	UiHandler(PadService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4310:
			if (service.recentTasksAdapter == null) {
				service.recentTasksAdapter = new GridAdapter(service, service.pendingItems,
						false, service.labelPosition);
				service.padGrid.setAdapter(service.recentTasksAdapter);
			} else {
				// The adapter is set again only when another adapter has taken the grid; otherwise
				// a data change notification is enough.
				if (service.padGrid.getAdapter() == service.recentTasksAdapter) {
					service.recentTasksAdapter.notifyDataSetChanged();
				} else {
					service.padGrid.setAdapter(service.recentTasksAdapter);
				}
			}

			service.titleView.setText(R.string.pad_title_recent);
			break;
		case 23:
			if (!TextUtils.equals(service.getForegroundPackage(), service.getPackageName())) {
				service.setHotspotHighlight(false);
			} else {
				// Reposts itself every 2 seconds, so the highlight is cleared only once another
				// package comes to the front.
				service.uiHandler.sendEmptyMessageDelayed(23, 2000);
			}
			break;
		case 231:
			PortalView portal = (PortalView) msg.obj;
			// msg.obj must be a PortalView or null; null skips both the status change and the
			// vibration.
			if (portal != null) {
				portal.setStatus(2);
				service.vibrator.vibrate(25);
			}
			break;
		case 100:
			PadService.refreshZoneVisibility(service);
			sendEmptyMessageDelayed(100, 2500);
			break;
		case 21:
			service.hotspotOverlay.showZones();
			break;
		}
	}
}
