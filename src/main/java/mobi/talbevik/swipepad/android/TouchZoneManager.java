/*
 * Places and maintains up to nine thin overlay strips along the screen edges that catch touches
 * for the pad service. applyTouchSettings reads each zone's setting, parses it as a container id,
 * and creates, moves or removes the matching RegionView. It also switches loading of the frequent
 * and recent contact lists on or off. updateLayout recomputes the shared static sizes from display
 * density and height and lays out existing zones again, so it must run before applyTouchSettings,
 * which reads those sizes. showZones and hideZones toggle visibility and report whether anything
 * changed.
 */
package mobi.talbevik.swipepad.android;

import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import mobi.talbevik.swipepad.android.widget.RegionView;

import java.util.HashMap;

final class TouchZoneManager {

	final PadService service;
	/**
	 * Setting values are container ids as strings; a value that does not parse as a long, a
	 * missing one included, turns that zone off.
	 */
	final HashMap<String, String> settings;
	final WindowManager windowManager;

	// zones
	RegionView topLeft, topRight, topLeftHalf, topRightHalf, bottomLeftHalf,
			bottomRightHalf, bottomLeftCorner, bottomRightCorner, bottomCenter;

	/**
	 * Refilled from the default display on each updateLayout.
	 */
	final DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Pixel sizes that updateLayout computes as dp values times density, shared by every instance;
	 * at density 2, for example, margin is 24 px and hotspotHeight is 52 px.
	 */
	static int margin, inset, halfScreenHeight, bottomHeight, hotspotWidth,
			hotspotHeight, cornerSize, cornerOffset;
	/**
	 * The hotspot size factor that applyTouchSettings last read; updateLayout keeps it.
	 */
	float factor = 1;

	/**
	 * Template copied into each zone's params: a translucent system alert window that never takes
	 * focus, lets touches outside it pass to the windows below, and may extend past the screen's
	 * usual limits.
	 */
	static final android.view.WindowManager.LayoutParams baseParams = new android.view.WindowManager.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
			PixelFormat.TRANSLUCENT);

	/**
	 * Only computes sizes here; no zone exists until applyTouchSettings runs.
	 */
	public TouchZoneManager(PadService service,
			HashMap<String, String> settings) {
		this.service = service;
		this.settings = settings;
		this.windowManager = service.windowManager;
		updateLayout();
	}

	final void updateLayout() {
		windowManager.getDefaultDisplay().getMetrics(metrics);
		inset = (int) (7 * metrics.density);
		// Half the current display height is where the upper side zones end and the lower ones
		// begin.
		halfScreenHeight = windowManager.getDefaultDisplay().getHeight() / 2;

		margin = (int) (12 * metrics.density);
		bottomHeight = (int) (11 * metrics.density);
		hotspotWidth = (int) (40 * metrics.density);
		hotspotHeight = (int) (26 * metrics.density);
		cornerSize = (int) (21 * metrics.density);
		cornerOffset = (int) (15 * metrics.density);
		// Upper side zones start below the corner hotspot: at density 2, inset 14 plus
		// hotspotHeight 52 gives y 66. Lower side zones stop cornerBottom, 14 + 30 = 44, above the
		// bottom, which leaves room for the bottom corner zones.
		int marginBottom = inset + hotspotHeight;
		int cornerBottom = inset + cornerOffset;

		// update existing views
		if (topLeftHalf != null)
			windowManager.updateViewLayout(topLeftHalf, createParams(
					marginBottom, (int) (margin * factor), halfScreenHeight - marginBottom,
					Gravity.LEFT | Gravity.TOP));
		// Only zones that already exist are laid out again, using the factor from the last
		// applyTouchSettings, so a zone that was turned off stays off.
		if (topRightHalf != null)
			windowManager.updateViewLayout(topRightHalf, createParams(
					marginBottom, (int) (margin * factor), halfScreenHeight - marginBottom,
					Gravity.RIGHT | Gravity.TOP));

		// Lower halves start at the middle of the screen; a screen 1600 px tall at density 2 gives
		// y 800 and height 800 - 44 = 756.
		if (bottomLeftHalf != null)
			windowManager.updateViewLayout(bottomLeftHalf, createParams(
					halfScreenHeight, (int) (margin * factor), halfScreenHeight - cornerBottom,
					Gravity.LEFT | Gravity.TOP));
		if (bottomRightHalf != null)
			windowManager.updateViewLayout(bottomRightHalf, createParams(
					halfScreenHeight, (int) (margin * factor), halfScreenHeight - cornerBottom,
					Gravity.RIGHT | Gravity.TOP));

		// Corner hotspots keep a fixed width, scale only their height by factor, and pass true so
		// they may sit over the status bar.
		if (topLeft != null)
			windowManager.updateViewLayout(
					topLeft,
					createParams(0, hotspotWidth, (int) (hotspotHeight * factor),
							Gravity.LEFT | Gravity.TOP, true));
		if (topRight != null)
			windowManager.updateViewLayout(
					topRight,
					createParams(0, hotspotWidth, (int) (hotspotHeight * factor),
							Gravity.RIGHT | Gravity.TOP, true));
		// The bottom strip spans the width less one corner plus inset on each side; 1080 px wide
		// at density 2 gives 1080 - (42 + 14) * 2 = 968.
		if (bottomCenter != null)
			windowManager.updateViewLayout(
					bottomCenter,
					createParams(
							0,
							windowManager.getDefaultDisplay().getWidth()
									- ((cornerSize + inset) * 2), (int) (bottomHeight * factor),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

		if (bottomLeftCorner != null)
			windowManager.updateViewLayout(bottomLeftCorner, createParams(0,
					cornerSize, (int) (cornerOffset * factor), Gravity.LEFT | Gravity.BOTTOM));
		if (bottomRightCorner != null)
			windowManager.updateViewLayout(bottomRightCorner, createParams(0,
					cornerSize, (int) (cornerOffset * factor), Gravity.RIGHT | Gravity.BOTTOM));
	}

	/**
	 * Returns the number of zones that are on. Each of the nine blocks reads one setting. A
	 * parsable id creates or updates the zone, tags it with that container and counts it.
	 */
	final int applyTouchSettings() {

		// x stays 0 and is passed as the y offset of the corner and bottom zones.
		int count = 0, x = 0;

		int marginBottom = inset + hotspotHeight;
		int cornerBottom = inset + cornerOffset;
		boolean loadFrequent = false, loadRecent = false;

		// Reset to 1 first, so a missing or unparsable factor means unscaled sizes; "1.5", for
		// example, widens a 24 px side strip to 36.
		factor = 1;
		try {
			factor = Float
					.parseFloat(settings
							.get("mobi.talbevik.swipepad.android.KEY_HOTSPOT_SIZE_FACTOR"));
		} catch (Exception e) {
		}

		// container ids -4 and -5 select the frequent and recent lists
		final String keyWLeft = settings
				.get(service.getString(R.string.key_touch_toplefthalf));
		// Any exception in the block, a missing or non-numeric setting included, removes the
		// existing zone and sets it to null, so it is not counted.
		try {
			long container = Long.parseLong(keyWLeft);
			// The second argument is the region id the new RegionView is built with; the nine
			// zones use 0 to 8.
			topLeftHalf = ensureZone(
					topLeftHalf,
					2,
					marginBottom,
					margin * factor,
					halfScreenHeight - marginBottom,
					Gravity.LEFT | Gravity.TOP);
			topLeftHalf.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (topLeftHalf != null) {
				windowManager.removeView(topLeftHalf);
				topLeftHalf = null;
			}
		}

		// touch W Right half
		final String keyWRight = settings
				.get(service.getString(R.string.key_touch_toprighthalf));
		try {
			long container = Long.parseLong(keyWRight);
			topRightHalf = ensureZone(
					topRightHalf,
					3,
					marginBottom,
					margin * factor,
					halfScreenHeight - marginBottom,
					Gravity.RIGHT | Gravity.TOP);
			topRightHalf.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (topRightHalf != null) {
				windowManager.removeView(topRightHalf);
				topRightHalf = null;
			}
		}

		// bottomleft half
		final String keySBleft = settings
				.get(service.getString(R.string.key_touch_bottomlefthalf));
		try {
			long container = Long.parseLong(keySBleft);
			bottomLeftHalf = ensureZone(bottomLeftHalf,
					4, halfScreenHeight, margin * factor,
					halfScreenHeight - cornerBottom, Gravity.LEFT | Gravity.TOP);
			bottomLeftHalf.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (bottomLeftHalf != null) {
				windowManager.removeView(bottomLeftHalf);
				bottomLeftHalf = null;
			}
		}

		// bottomright half
		final String keySBright = settings
				.get(service.getString(R.string.key_touch_bottomrighthalf));
		try {
			long container = Long.parseLong(keySBright);
			bottomRightHalf = ensureZone(bottomRightHalf,
					5, halfScreenHeight, margin * factor,
					halfScreenHeight - cornerBottom, Gravity.RIGHT
							| Gravity.TOP);
			bottomRightHalf.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (bottomRightHalf != null) {
				windowManager.removeView(bottomRightHalf);
				bottomRightHalf = null;
			}
		}

		// touch topleft corner
		final String keyWTopLeft = settings.get(service
				.getString(R.string.key_touch_topleft));
		try {
			long container = Long.parseLong(keyWTopLeft);
			// Passing true lets this corner use the TYPE_SYSTEM_ERROR window type on newer API
			// levels.
			topLeft = ensureZone(
					topLeft,
					0,
					x, hotspotWidth, hotspotHeight * factor, Gravity.LEFT
							| Gravity.TOP, true);
			topLeft.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (topLeft != null) {
				windowManager.removeView(topLeft);
				topLeft = null;
			}
		}

		// touch topright corner
		final String keyWTopRight = settings.get(service
				.getString(R.string.key_touch_topright));
		try {
			long container = Long.parseLong(keyWTopRight);
			topRight = ensureZone(
					topRight,
					1,
					x, hotspotWidth, hotspotHeight * factor, Gravity.RIGHT
							| Gravity.TOP, true);
			topRight.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (topRight != null) {
				windowManager.removeView(topRight);
				topRight = null;
			}
		}

		final String keyBottom = settings.get(service
				.getString(R.string.key_touch_bottom));
		try {
			long container = Long.parseLong(keyBottom);
			// This width must match the bottom strip width in updateLayout, or a later relayout
			// would resize the strip.
			bottomCenter = ensureZone(
					bottomCenter,
					8,
					x,
					windowManager.getDefaultDisplay().getWidth()
							- ((cornerSize + inset) * 2), bottomHeight * factor,
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			bottomCenter.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (bottomCenter != null) {
				windowManager.removeView(bottomCenter);
				bottomCenter = null;
			}
		}

		// touch bottomleft corner
		final String keyWBottomLeft = settings
				.get(service.getString(R.string.key_touch_bottomleft));
		try {
			long container = Long.parseLong(keyWBottomLeft);
			bottomLeftCorner = ensureZone(bottomLeftCorner,
					6, x, cornerSize, cornerOffset
							* factor, Gravity.LEFT | Gravity.BOTTOM);
			bottomLeftCorner.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (bottomLeftCorner != null) {
				windowManager.removeView(bottomLeftCorner);
				bottomLeftCorner = null;
			}
		}

		// touch bottomright corner
		final String keyWBottomRight = settings
				.get(service.getString(R.string.key_touch_bottomright));
		try {
			long container = Long.parseLong(keyWBottomRight);
			bottomRightCorner = ensureZone(bottomRightCorner,
					7, x, cornerSize, cornerOffset
							* factor, Gravity.RIGHT | Gravity.BOTTOM);
			bottomRightCorner.setContainerId(container);
			if (container == -4L)
				loadFrequent = true;
			else if (container == -5L)
				loadRecent = true;
			count++;
		} catch (Exception e) {
			if (bottomRightCorner != null) {
				windowManager.removeView(bottomRightCorner);
				bottomRightCorner = null;
			}
		}

		// load frequent list
		if (loadFrequent)
			service.loadFrequentContacts();
		else {
			// When no zone uses the frequent list, the service drops its adapter and closes its
			// cursor.
			if (service.frequentAdapter != null)
				service.frequentAdapter = null;
			if (service.frequentCursor != null)
				service.frequentCursor.close();
		}

		// load recent list
		if (loadRecent)
			service.loadRecentContacts();
		else {
			// The same applies to the recent list when no zone selects it.
			if (service.recentAdapter != null)
				service.recentAdapter = null;
			if (service.recentCursor != null)
				service.recentCursor.close();
		}
		// If, for example, only the two top corner settings are numeric, the count is 2.
		return count;
	}

	// add or update typical system overlay surface view
	private RegionView ensureZone(RegionView zoneView, int regionId, int y,
			float width, float height, int gravity) {
		// Zones other than the top corners never go over the status bar.
		return ensureZone(zoneView, regionId, y, width, height, gravity, false);
	}

	/**
	 * On the first call it creates the view, makes the service its touch listener and adds it with
	 * new params; later calls only lay it out again. Sizes are cut to whole pixels here, so 24 *
	 * 1.3 = 31.2 becomes 31. Callers must store the returned view back in their field.
	 */
	private RegionView ensureZone(RegionView zoneView, int regionId, int y,
			float width, float height, int gravity, boolean overStatusBar) {
		if (zoneView == null) {
			zoneView = new RegionView(service, regionId);
			zoneView.setOnTouchListener(service);
			windowManager.addView(zoneView, createParams(y, (int) width,
					(int) height, gravity, overStatusBar));
		} else
			windowManager.updateViewLayout(zoneView, createParams(y,
					(int) width, (int) height, gravity, overStatusBar));
		return zoneView;
	}

	private static LayoutParams createParams(int y, int width, int height,
			int gravity) {
		return createParams(y, width, height, gravity, false);
	}

	/**
	 * Fresh params are copied from the template on each call, so baseParams itself is never
	 * changed; with BOTTOM gravity, y is measured up from the bottom edge.
	 */
	private static LayoutParams createParams(int y, int width, int height,
			int gravity, boolean overStatusBar) {
		LayoutParams params = new LayoutParams();
		params.copyFrom(baseParams);
		// Only above Honeycomb MR2, API 13, do status-bar zones get TYPE_SYSTEM_ERROR; older
		// levels keep the alert type.
		if (overStatusBar && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.width = width;
		params.height = height;
		params.gravity = gravity;
		params.y = y;
		return params;
	}

	/**
	 * The non-short-circuit |= makes every hideView call run even after one has returned true, so
	 * all zones are hidden.
	 */
	final boolean hideZones() {
		boolean changed = false;
		// hide views
		changed |= hideView(topLeftHalf);
		changed |= hideView(topRightHalf);

		changed |= hideView(bottomLeftHalf);
		changed |= hideView(bottomRightHalf);

		changed |= hideView(topLeft);
		changed |= hideView(topRight);

		changed |= hideView(bottomLeftCorner);
		changed |= hideView(bottomRightCorner);

		changed |= hideView(bottomCenter);

		return changed;
	}

	/**
	 * Only a VISIBLE view is changed and reported; null zones and views already INVISIBLE or GONE
	 * report no change.
	 */
	private static boolean hideView(View view) {
		boolean changed = false;
		if (view != null && view.getVisibility() == View.VISIBLE) {
			changed = true;
			view.setVisibility(View.INVISIBLE);
		}
		return changed;
	}

	/**
	 * Returns true if at least one existing zone was not visible before; every call runs because
	 * |= does not short-circuit.
	 */
	final boolean showZones() {
		boolean changed = false;
		// show views
		changed |= showView(topLeftHalf);
		changed |= showView(topRightHalf);

		changed |= showView(bottomLeftHalf);
		changed |= showView(bottomRightHalf);

		changed |= showView(topLeft);
		changed |= showView(topRight);

		changed |= showView(bottomLeftCorner);
		changed |= showView(bottomRightCorner);

		changed |= showView(bottomCenter);

		return changed;
	}

	/**
	 * Both INVISIBLE and GONE views are made visible and count as a change.
	 */
	private static boolean showView(View view) {
		boolean changed = false;
		if (view != null && view.getVisibility() != View.VISIBLE) {
			changed = true;
			view.setVisibility(View.VISIBLE);
		}
		return changed;
	}
}
