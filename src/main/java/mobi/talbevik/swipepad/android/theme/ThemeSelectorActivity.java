package mobi.talbevik.swipepad.android.theme;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;

/**
 * Theme chooser: the default theme and the installed theme packages that ThemeLoadTask finds. A
 * tap stores the choice in the selectedTheme pair, which the pad service applies, and the default
 * removes it. The more button looks for themes in the store.
 */
public final class ThemeSelectorActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Position 0 is the default theme; its click clears the pair instead of storing a package.
	 */
	final ArrayList<ThemeEntry> themes = new ArrayList<ThemeEntry>();
	int selectedIndex;
	ThemeAdapter adapter;
	ThemeLoadTask loadTask;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themes);
		((TextView) findViewById(R.id.activityTitle)).setText(R.string.title_themes);
		findViewById(R.id.btnMore).setOnClickListener(this);

		adapter = new ThemeAdapter(this);
		setListAdapter(adapter);
		loadTask = new ThemeLoadTask(this);
		loadTask.execute();
	}

	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		// The default theme is stored as no pair at all, so ThemeManager falls back to this app.
		if (position == 0) {
			Prefs.deletePairValue(this, "selectedTheme");
		} else {
			Prefs.putPairValue(this, "selectedTheme", themes.get(position).packageName);
		}
		finish();
	}

	@Override
	public final void onClick(View v) {
		// Without an app for market: URIs startActivity throws, and the toast reports it.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=swipepad%20theme")));
		} catch (Exception e) {
			Toast.makeText(this, "Cannot open Google Play page", Toast.LENGTH_SHORT).show();
		}
	}
}
