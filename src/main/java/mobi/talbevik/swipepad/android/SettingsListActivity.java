/*
 * Base for settings screens built from a list of menu entries. Subclasses add entries and
 * sections. The adapter is created on first start from that same list, so entries added earlier
 * show up, and later additions notify it. A click starts the entry's intent if it has one,
 * otherwise it posts the entry's action to the UI thread.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.widget.TrackingListActivity;

public abstract class SettingsListActivity extends TrackingListActivity {

	protected final ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Created only once, so later starts keep the same adapter over items.
		if (getListAdapter() == null) {
			setListAdapter(new MenuAdapter(this, items));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes items directly because the adapter is backed by the same list; spacer
		// rows are enabled but have neither intent nor action, so clicking them does nothing.
		MenuEntry item = items.get(position);
		if (item.intent != null) {
			startActivity(item.intent);
		} else if (item.action != null) {
			runOnUiThread(item.action);
		}
	}

	final MenuEntry addEntry(String title, String summary, Runnable action) {
		MenuEntry item = new MenuEntry(title, summary, null, action);
		items.add(item);
		MenuAdapter adapter = (MenuAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return item;
	}

	final MenuEntry addEntry(String title, String summary, Intent intent) {
		MenuEntry item = new MenuEntry(title, summary, intent, null);
		items.add(item);
		MenuAdapter adapter = (MenuAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return item;
	}

	final SectionEntry addSection(String title) {
		SectionEntry item = new SectionEntry(title);
		items.add(item);
		MenuAdapter adapter = (MenuAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return item;
	}
}
