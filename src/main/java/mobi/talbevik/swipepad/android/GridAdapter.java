/*
 * Binds launcher items to portal cells of a grid, for both the pad editor and the service's pad.
 * Each cell is in one of three states. It is hidden, or it is empty (pinned, no launcher info or
 * no intent), or it is filled. A filled cell takes its icon from the host's icon pack when one is
 * available, and otherwise uses the shortcut's own icon. In editor mode, theme selectors are
 * applied to the ring and the rect, with a separate pair for empty cells. The label position is
 * held in a field and pushed to each cell as it is bound.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.talbevik.swipepad.android.model.HasIconPack;
import mobi.talbevik.swipepad.android.model.LauncherItem;
import mobi.talbevik.swipepad.android.model.ShortcutItem;
import mobi.talbevik.swipepad.android.theme.ThemeManager;
import mobi.talbevik.swipepad.android.widget.PortalView;

public final class GridAdapter extends ArrayAdapter<LauncherItem> {
	final LayoutInflater inflater;
	final boolean editor;
	/**
	 * Passed to every PortalView on bind; both constructors overwrite this default of 1.
	 */
	int labelPosition = 1;

	public GridAdapter(Context context, List<LauncherItem> objects, boolean editor, int position) {
		super(context, 0, objects);

		inflater = LayoutInflater.from(context);
		this.editor = editor;
		labelPosition = position;
	}

	public GridAdapter(Context context, LauncherItem[] objects, int position) {
		super(context, 0, objects);

		inflater = LayoutInflater.from(context);
		this.editor = false;
		labelPosition = position;
	}

	@Override
	public final long getItemId(int position) {
		// The row id is the item's own id, not its position, so ids follow items when the list is
		// reordered.
		return getItem(position).id;
	}

	/**
	 * Sets the label position and invalidates the adapter's views.
	 * 
	 * @param position
	 */
	public final void setLabelPosition(int position) {
		labelPosition = position;

		// Invalidating makes every visible cell rebind, which is how the new label position
		// reaches cells already on screen.
		notifyDataSetInvalidated();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views come back with their old state, so each branch below must set hidden,
		// empty, text, icon and tag again or values from another item leak into the cell.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.pad_portal, parent,
				false);
		PortalView portal = (PortalView) view;
		portal.setLabelPosition(labelPosition);
		// Reset on every bind; only a widget-pad intent turns it back on below.
		portal.getWidgetIndicator().setVisibility(View.GONE);
		TextView portalText = portal.getPortalText();
		ImageView portalIconView = portal.getPortalIconView();

		LauncherItem pad = getItem(position);
		ShortcutItem portalInfo = pad.launcherInfo;
		// Inside the pad editor a hidden item shows as a labeled empty cell so it can still be
		// edited; elsewhere the cell is blanked and its background removed.
		if (pad.hidden) {
			if (getContext() instanceof PadEditorActivity) {
				portal.setHidden(false);

				portal.setEmpty(true);

				portalText.setText(R.string.hidden);
				portalText
						.setTextColor(ThemeManager.getInstance(getContext()).padEmptyItemTextColor());
				portalIconView.setImageDrawable(null);
			} else {
				portal.setHidden(true);
				portalText.setText("");
				portalIconView.setImageDrawable(null);
				portal.setBackgroundResource(0);
			}

			// Hidden cells are tagged with the adapter, not a LauncherItem, so code reading the
			// tag can't assume it is an item.
			portal.setTag(this);
		} else {
			portal.setHidden(false);
			boolean empty = pad.pinned || portalInfo == null || null == pad.intent;
			portal.setEmpty(empty);

			portal.setTag(pad);

			if (!empty) {
				if ((portalInfo.intent != null)
						&& TextUtils.equals("com.calciumion.swipepad.addons.widgetpad.ACTION_SHOW_APPWIDGET",
								portalInfo.intent.getAction())) {
					portal.getWidgetIndicator().setVisibility(View.VISIBLE);
				}

				Drawable icon = null;
				// The icon pack is keyed by the flattened component name, taken from the item
				// itself when the shortcut has no intent. An intent without a component makes
				// getComponent return null, and the exception is caught, leaving icon null so the
				// shortcut's own icon is used.
				if (getContext() instanceof HasIconPack) {
					HasIconPack iconPackHost = (HasIconPack) getContext();
					if (iconPackHost.getIconPack() != null) {
						try {
							String component;
							if (portalInfo.intent == null) {
								component = pad.component.flattenToString();
								icon = iconPackHost.getIconPack().getIconDrawable(getContext(), component);
							} else {
								component = portalInfo.intent.getComponent().flattenToString();
								icon = iconPackHost.getIconPack().getIconDrawable(getContext(), component);
							}
						} catch (Exception e) {
							icon = null;
						}
					}
				}

				portalIconView.setImageDrawable(icon == null ? portalInfo.icon : icon);
				portalText
						.setTextColor(ThemeManager.getInstance(getContext()).padItemTextColor());
				portalText.setText(portalInfo.title);
			} else {
				portalIconView.setImageDrawable(null);
				portalText
						.setTextColor(ThemeManager.getInstance(getContext()).padEmptyItemTextColor());
				// Empty cells get a placeholder numbered from one; position 0 is formatted as 1.
				portalText.setText(String.format(view.getContext().getString(
						R.string.title_portal_format), position + 1));
			}
		}

		// Theme names are looked up first, and the bundled editor selector is the ring's fallback,
		// while the rect falls back to resource 0.
		if (editor) {
			// Overlay effects
			Context context = portal.getContext();
			if (portal.empty) {
				PortalView.applyDrawable(
						portal.portalBackground,
						ThemeManager.getInstance(context).getDrawable(context,
								"swipepad_portal_ring_empty_selector", R.drawable.portal_selector_editor));
				PortalView.applyDrawable(
						portal,
						ThemeManager.getInstance(context).getDrawable(context,
								"swipepad_portal_rect_empty_selector", 0));
			} else {
				PortalView.applyDrawable(
						portal.portalBackground,
						ThemeManager.getInstance(context).getDrawable(context,
								"swipepad_portal_ring_selector", R.drawable.portal_selector_editor));
				PortalView.applyDrawable(
						portal,
						ThemeManager.getInstance(context).getDrawable(context,
								"swipepad_portal_rect_selector", 0));
			}
		}

		return view;
	}
}
