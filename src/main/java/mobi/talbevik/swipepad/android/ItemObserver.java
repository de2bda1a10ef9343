/*
 * Reacts to item data changes for the pad service. It clears the static item cache, reloads the
 * grid items and refreshes the grid adapter. Then, if the group panel is visible, it rebuilds the
 * group grid from the portal id and label held by the panel's current adapter.
 */
package mobi.talbevik.swipepad.android;

import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;

final class ItemObserver extends ContentObserver {
	final PadService service;

	ItemObserver(PadService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		PadService.itemsById.clear();
		service.reloadGridItems();
		if (null != service.gridAdapter) {
			service.gridAdapter.notifyDataSetChanged();
		}

		// Reload group if displaying
		if (null != service.groupPanel && service.groupPanel.getVisibility() == View.VISIBLE) {
			GroupListAdapter adapter = (GroupListAdapter) service.groupGrid.getAdapter();
			if (null != adapter) {
				PadService
						.populateGroupGrid(service, service.groupGrid, adapter.portalId, adapter.label);
			}
		}
	}
}
