/*
 * Holds a shortcut's title, intent and icon and writes them into ContentValues after ItemInfo's
 * own fields.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.BitmapIconDrawable;

public final class ShortcutItem extends ItemInfo {

	/**
	 * The shortcut title.
	 */
	public CharSequence title;

	public Intent intent;

	public Drawable icon;

	/**
	 * Not saved in database.
	 */
	boolean isHidden;

	boolean hasCustomIcon;
	/**
	 * Used when {@link #hasCustomIcon} is false.
	 */
	Intent.ShortcutIconResource iconResource;

	ShortcutItem() {
		// Every public constructor chains here, so each shortcut is saved with itemType 1.
		itemType = 1;
	}

	public ShortcutItem(
			CharSequence title,
			Intent intent,
			Drawable icon,
			boolean isHidden,
			boolean hasCustomIcon,
			Intent.ShortcutIconResource iconResource) {
		this();
		this.title = title;
		this.intent = intent;
		this.icon = icon;
		this.isHidden = isHidden;
		this.hasCustomIcon = hasCustomIcon;
		this.iconResource = iconResource;
	}
	/**
	 * Initializes a shortcut item with only a title and an icon.
	 */
	public ShortcutItem(CharSequence title, Drawable icon) {
		this();
		this.title = title;
		this.icon = icon;
	}

	@Override
	public final void fillValues(ContentValues values) {
		super.fillValues(values);
		values.put("title", title != null ? title.toString() : null);
		values.put("intent", intent != null ? intent.toUri(0) : null);
		// An explicit package wins; otherwise the component's package is used, and with neither
		// the column is left out.
		String pkg = intent != null ? intent.getPackage() : null;
		if (pkg == null && intent != null && intent.getComponent() != null) {
			pkg = intent.getComponent().getPackageName();
		}
		if (pkg != null) {
			values.put("packageName", pkg);
		}
		// A custom icon is stored as bitmap bytes with iconType 1, which requires icon to be a
		// BitmapIconDrawable or the cast fails.
		if (hasCustomIcon) {
			values.put("iconType", 1);
			IntentUtils.putIcon(values, "icon", ((BitmapIconDrawable) icon).bm);
		} else {
			// The resource columns are written only when iconResource is set.
			values.put("iconType", 0);
			if (iconResource != null) {
				values.put("iconPackage", iconResource.packageName);
				values.put("iconResource", iconResource.resourceName);
			}
		}
	}

	@Override
	public final String toString() {
		// Requires a non-null title; the package-private constructor leaves it null.
		return title.toString();
	}
}
