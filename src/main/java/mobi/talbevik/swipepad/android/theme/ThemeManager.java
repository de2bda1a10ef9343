package mobi.talbevik.swipepad.android.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import mobi.talbevik.swipepad.android.model.Prefs;

/**
 * Resources of the selected theme package, looked up by name; names the theme does not have fall
 * back to this app's own resources. Setting instance to null makes the next getInstance reload.
 */
public final class ThemeManager {

	public static ThemeManager instance;

	/**
	 * Package the resources come from; this app's own package when no theme is selected or the
	 * selected one is not installed.
	 */
	public String themePackage;

	/**
	 * Theme values other than drawables and dimensions, by resource name.
	 */
	public final HashMap<String, Object> values = new HashMap<String, Object>();

	private Resources resources;
	private int padTitleColor, padItemTextColor, padEmptyItemTextColor, groupTitleColor;

	/**
	 * Synchronized and published only after reload, so callers never get a half-loaded instance.
	 */
	public static synchronized ThemeManager getInstance(Context context) {
		if (instance == null) {
			ThemeManager theme = new ThemeManager();
			theme.reload(context);
			instance = theme;
		}
		return instance;
	}

	public final synchronized void reload(Context context) {
		// A package that is missing or not installed makes the lookup throw, and the catch falls
		// back to this app.
		themePackage = Prefs.getPairValue(context, "selectedTheme");
		try {
			resources = context.getPackageManager().getResourcesForApplication(themePackage);
		} catch (Exception e) {
			// Reset too, so themeId looks names up in this app's own package.
			themePackage = context.getPackageName();
			resources = context.getResources();
		}

		// Cleared first so values of the previous theme do not survive a switch to one lacking
		// them.
		values.clear();
		// getIdentifier returns 0 for a missing name; such keys stay absent from values.
		int id = themeId("swipepad_pad_cursor_period", "integer");
		if (id != 0) {
			values.put("swipepad_pad_cursor_period", resources.getInteger(id));
		}
		id = themeId("swipepad_pad_cursor_rotate_clockwise", "bool");
		if (id != 0) {
			values.put("swipepad_pad_cursor_rotate_clockwise", resources.getBoolean(id));
		}
		id = themeId("swipepad_group_item_text_color", "color");
		if (id != 0) {
			values.put("swipepad_group_item_text_color", resources.getColor(id));
		}

		// Colours are resolved here, with the app fallback, so their getters are plain field
		// reads.
		padTitleColor = color(context, "swipepad_pad_title_color");
		padItemTextColor = color(context, "swipepad_pad_item_text_color");
		padEmptyItemTextColor = color(context, "swipepad_pad_empty_item_text_color");
		groupTitleColor = color(context, "swipepad_group_title_color");
	}

	private int themeId(String name, String type) {
		return resources.getIdentifier(name, type, themePackage);
	}

	/**
	 * The theme's colour of that name, else this app's own.
	 */
	private int color(Context context, String name) {
		int id = themeId(name, "color");
		if (id != 0) {
			return resources.getColor(id);
		}
		// The app must define each of these colour names; an id of 0 here makes getColor throw.
		return context.getResources().getColor(
				context.getResources().getIdentifier(name, "color", context.getPackageName()));
	}

	/**
	 * The theme's drawable of that name, else this app's own, else null.
	 */
	private Drawable drawable(Context context, String name) {
		// 0 when the app has no drawable of that name, which makes the result null.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return getDrawable(context, name, id);
	}

	/**
	 * The theme's drawable of that name, else the app's drawable defaultResId; null when that is 0.
	 */
	public final Drawable getDrawable(Context context, String name, int defaultResId) {
		int id = themeId(name, "drawable");
		if (id != 0) {
			return resources.getDrawable(id);
		}
		return defaultResId == 0 ? null : context.getResources().getDrawable(defaultResId);
	}

	/**
	 * The theme's dimension of that name in pixels, else the app's dimension defaultResId; 0 when
	 * that is 0.
	 */
	public final int getDimen(Context context, String name, int defaultResId) {
		int id = themeId(name, "dimen");
		if (id != 0) {
			// Rounded to whole pixels; a non-zero size yields at least 1.
			return resources.getDimensionPixelSize(id);
		}
		return defaultResId == 0 ? 0 : context.getResources().getDimensionPixelSize(defaultResId);
	}

	public final int padTitleColor() {
		return padTitleColor;
	}

	public final int padItemTextColor() {
		return padItemTextColor;
	}

	public final int padEmptyItemTextColor() {
		return padEmptyItemTextColor;
	}

	public final int groupTitleColor() {
		return groupTitleColor;
	}

	public final Drawable groupBackground(Context context) {
		return drawable(context, "swipepad_group_background");
	}

	public final Drawable portalRect(Context context) {
		return drawable(context, "swipepad_portal_rect");
	}

	public final Drawable portalRectEmpty(Context context) {
		return drawable(context, "swipepad_portal_rect_empty");
	}

	public final Drawable getQuickPostIcon(Context context) {
		return drawable(context, "swipepad_quick_post_icon");
	}

	public final Drawable getAppLauncherIcon(Context context) {
		return drawable(context, "swipepad_app_launcher_icon");
	}

	public final Drawable getHomeIcon(Context context) {
		return drawable(context, "swipepad_home_icon");
	}

	public final Drawable getContextualIcon(Context context) {
		return drawable(context, "swipepad_contextual_icon");
	}
}
