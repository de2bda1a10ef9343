/*
 * Dispatches broadcasts for the pad service by action string, all while holding the service's
 * lock, so no handler runs alongside other code synchronized on it. The actions cover several
 * areas. They drive the hotspot highlight and the icon cache, and they show or hide the group
 * panel. They also react to package, theme and external storage changes, and to screen state.
 * Screen on starts a repeating message 100 on the UI handler that refreshes zone visibility;
 * screen off stops it.
 */
package mobi.talbevik.swipepad.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.theme.ThemeManager;

final class StateReceiver extends BroadcastReceiver {
	final PadService service;

	StateReceiver(PadService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		synchronized (service) {
			if (TextUtils.equals("mobi.talbevik.swipepad.android.ACTION_TURN_RED", action)) {
				// Message 23 fires after 2 seconds; UiHandler then turns the highlight off, or
				// checks again while the service's own package is in front.
				service.setHotspotHighlight(true);
				service.uiHandler.sendEmptyMessageDelayed(23, 2000);
			} else if (TextUtils.equals("mobi.talbevik.swipepad.android.ACTION_STOP_RED", action)) {
				service.setHotspotHighlight(false);
			} else if (TextUtils.equals("mobi.talbevik.swipepad.android.ACTION_CLEAN_ICON_CACHE", action)) {
				Prefs.iconCache.removeMatching(intent.getStringExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINS"));
			} else if (TextUtils.equals("mobi.talbevik.swipepad.android.ACTION_SHOW_GROUP", action)) {
				// Show goes ahead only when a panel exists and an earlier hide action suppressed
				// it; otherwise the broadcast is ignored.
				if (null == service.groupPanel || !service.suppressGroupPanel)
					return;

				GroupListAdapter adapter = (GroupListAdapter) service.groupGrid.getAdapter();
				if (null != adapter) {
					int itemCount = PadService.populateGroupGrid(service, service.groupGrid,
							adapter.portalId, adapter.label);
					// The width scales with density. Fewer than 5 items gets 200 dp and two
					// columns, otherwise 300 dp and three; at density 2.0 with 4 items the width
					// is 400 px.
					if (itemCount < 5) {
						service.groupParams.width = (int) (200 * service.displayMetrics.density);
						service.groupGrid.setNumColumns(2);
					} else {
						service.groupParams.width = (int) (300 * service.displayMetrics.density);
						service.groupGrid.setNumColumns(3);
					}

					service.windowManager.updateViewLayout(service.groupPanel,
							service.groupParams);
				}

				service.groupPanel.setVisibility(View.VISIBLE);
				service.suppressGroupPanel = false;
			} else if (TextUtils.equals("mobi.talbevik.swipepad.android.ACTION_HIDE_GROUP", action)) {
				if (null != service.groupPanel && service.groupPanel.getVisibility() == View.VISIBLE) {
					// The flag records that this receiver hid the panel, which is what allows the
					// next show action to bring it back.
					service.suppressGroupPanel = true;
					service.groupPanel.setVisibility(View.GONE);
				}
			} else if (TextUtils.equals("mobi.talbevik.swipepad.android.NOTICE_ADDON_STARTED", action)) {

			} else if (TextUtils.equals("com.calciumion.swipepad.android.addons.morespace.ACTION_PAD_REMOVED", action)) {
				PadService.itemsById.clear();
			} else if (TextUtils.equals("com.teslacoilsw.widgetlocker.intent.LOCKED", action)
					|| TextUtils.equals("com.teslacoilsw.widgetlocker.intent.UNLOCKED", action)
					|| TextUtils.equals("com.teslacoilsw.widgetlocker.intent.HIDDEN", action)) {
				// Do nothing
			} else if (TextUtils.equals(Intent.ACTION_SCREEN_ON, action)) {
				service.hidePad();

				// The check keeps a second screen-on from starting a parallel chain of repeating
				// messages.
				if (!service.uiHandler.hasMessages(100)) {
					service.uiHandler.sendEmptyMessageDelayed(100, 2500);
				}
			} else if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, action)) {
				service.hidePad();

				// Removing pending 100 messages stops the 2.5-second refresh loop while the screen
				// is off.
				service.uiHandler.removeMessages(100);
			} else if (TextUtils.equals("calciumion.swipepad.ACTION_PACKAGE_CHANGED", action)) {
				if (null != service.gridAdapter) {
					// Errors while reloading are swallowed so the theme handling below still runs.
					try {
						PadService.itemsById.clear();
						service.reloadGridItems();
						service.gridAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}

				String newThemePkg = intent.getStringExtra("android.intent.extra.TITLE");
				ThemeManager theme = ThemeManager.getInstance(context);
				// The theme is reloaded only when the changed package is the current theme
				// package, but applyTheme runs in every case.
				if (null != newThemePkg && TextUtils.equals(newThemePkg, theme.themePackage)) {
					theme.reload(context);
				}

				service.applyTheme();
			} else if (TextUtils.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, action)) {
				if (null != service.gridAdapter) {
					PadService.itemsById.clear();
					service.reloadGridItems();
					service.gridAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
