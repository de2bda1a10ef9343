/*
 * Base for the settings screens. It sets a layout with its own title view, mirrors checkbox and
 * list preference changes into the Prefs pair store, and closes the screen when the title is
 * tapped. Subclasses must call super.onCreate before setTitle, because setTitle writes into the
 * title view found there.
 */
package mobi.talbevik.swipepad.android.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.widget.PreferencesActivity;

public abstract class PreferenceBaseActivity extends PreferencesActivity
implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

	private TextView titleView;
	protected SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		titleView = (TextView) findViewById(R.id.activityTitle);
		titleView.setOnClickListener(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here and unregistered in onDestroy, so changes are seen only while the screen
		// exists.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleView.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activityTitle) {
			finish();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys with no preference on this screen are ignored, and only checkbox and list types are
		// mirrored; a checkbox is stored as "true" or "false".
		Preference pref = findPreference(key);
		if (pref != null) {
			if (pref instanceof CheckBoxPreference) {
				Prefs.putPairValue(this, key, String.valueOf(((CheckBoxPreference) pref).isChecked()));
			} else if (pref instanceof ListPreference) {
				Prefs.putPairValue(this, key, ((ListPreference) pref).getValue());
			}
		}
	}
}
