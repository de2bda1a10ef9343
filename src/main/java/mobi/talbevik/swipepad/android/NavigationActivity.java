/*
 * Builds a tappable menu from one ordered list of entries that subclasses fill through the add
 * methods. onStart attaches a single adapter over that same list, and each add after that tells
 * the adapter to redraw. A click looks up the entry at the clicked row and either starts its
 * intent or runs its action.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.widget.TrackedListActivity;

public abstract class NavigationActivity extends TrackedListActivity {

	/**
	 * Shared with the adapter, so list index equals row position; entries are only ever appended.
	 */
	protected final ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Creating the adapter only once means later restarts keep the same adapter, which already
		// sees any entries added in the meantime.
		if (getListAdapter() == null) {
			setListAdapter(new MenuAdapter(this, items));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// A SectionEntry row has neither an intent nor an action, so a click on it does nothing.
		final MenuEntry item = items.get(position);

		// an item either opens an activity or runs an action
		if (item.intent != null)
			startActivity(item.intent);
		else if (item.action != null)
			runOnUiThread(item.action);
	}

	/**
	 * Entries added before the first onStart have no adapter to notify yet and simply show up once
	 * it is created.
	 */
	final MenuEntry addRunnableItem(String text, String iconTag, Runnable action) {
		MenuEntry item = new MenuEntry(text, iconTag, null, action);
		items.add(item);

		// The cast holds because onStart only ever installs a MenuAdapter.
		MenuAdapter adapter = (MenuAdapter) getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		return item;
	}

	final MenuEntry addIntentItem(String text, String iconTag, Intent intent) {
		MenuEntry item = new MenuEntry(text, iconTag, intent, null);
		items.add(item);

		MenuAdapter adapter = (MenuAdapter) getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		return item;
	}

	final SectionEntry addHeader(String text) {
		SectionEntry header = new SectionEntry(text);
		items.add(header);

		MenuAdapter adapter = (MenuAdapter) getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		return header;
	}

}
