/*
 * Backs the theme list with the activity's themes list, one row per entry in the same order, so a
 * list position is an index into themes. selectedPackage is set from outside and picks the checked
 * row.
 */
package mobi.talbevik.swipepad.android.theme;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of the theme chooser: each theme's label and preview, read from its own package, with the
 * selected package checked.
 */
final class ThemeAdapter extends BaseAdapter {
	final ThemeSelectorActivity activity;
	String selectedPackage;

	ThemeAdapter(ThemeSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.themes.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.themes.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given. Otherwise it inflates the platform's
		// single-choice row, which is a CheckedTextView, hence the cast.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(activity)
				.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		ThemeEntry theme = activity.themes.get(position);
		// The label and preview come from the theme's own package. A missing package or resource
		// id throws, and then the row falls back to the package name with no image.
		try {
			Resources resources = activity.getPackageManager().getResourcesForApplication(theme.packageName);
			row.setText(resources.getText(theme.labelRes));
			row.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(theme.previewRes), null, null, null);
		} catch (Exception e) {
			row.setText(theme.packageName);
			row.setCompoundDrawables(null, null, null, null);
		}
		// TextUtils.equals treats two nulls as equal, so an entry with a null package is checked
		// when selectedPackage is null.
		row.setChecked(TextUtils.equals(theme.packageName, selectedPackage));
		return row;
	}
}
