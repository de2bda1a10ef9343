/*
 * Renders settings menu entries as list rows of three view types. Section headers are type 1, use
 * the header layout and can't be clicked. Spacers (type 2) and plain entries (type 0) use the
 * navigation item layout. getViewTypeCount and getItemViewType must agree, so that a recycled view
 * always matches the layout of the row it is reused for.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class MenuAdapter extends ArrayAdapter<MenuEntry> {
	final LayoutInflater inflater;

	public MenuAdapter(Context context, List<MenuEntry> objects) {
		super(context, 0, objects);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getViewTypeCount() {
		return 3;
	}

	@Override
	public final int getItemViewType(int position) {
		// Section maps to 1, spacer to 2, anything else to 0; each value must stay below the count
		// of 3 returned above.
		return getItem(position) instanceof SectionEntry ? 1 : (getItem(position) instanceof SpacerEntry ? 2 : 0);
	}

	@Override
	public final boolean isEnabled(int position) {
		if (getItem(position) instanceof SectionEntry)
			return false;
		return true;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MenuEntry item = getItem(position);
		if (getItemViewType(position) == 1) {
			view = convertView != null ? convertView : inflater.inflate(R.layout.sectionheader, parent, false);
			TextView title = (TextView) view.findViewById(android.R.id.title);
			title.setText(item.title);
		} else {
			view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_nav, parent, false);
			TextView title = (TextView) view.findViewById(android.R.id.title);
			TextView summary = (TextView) view.findViewById(android.R.id.summary);
			View icon = view.findViewById(android.R.id.icon);
			title.setText(item.title);
			// The summary is hidden when null or empty and made visible again otherwise, since a
			// recycled row may arrive with it hidden.
			if (TextUtils.isEmpty(item.summary)) {
				summary.setVisibility(View.GONE);
			} else {
				summary.setText(item.summary);
				summary.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
}
