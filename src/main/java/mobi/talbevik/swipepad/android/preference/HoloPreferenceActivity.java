/*
 * Shows a preference screen under its own title bar, and tapping that title closes the screen.
 * From onCreate until onDestroy it listens to the default shared preferences. On each change it
 * copies the new checkbox or list value, as a string, into Prefs under the same key.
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
import mobi.talbevik.swipepad.android.widget.TrackedPreferenceActivity;

/**
 * Preference screen with its own title bar; tapping the title closes it, and checkbox and list
 * values are mirrored into Prefs.
 */
public abstract class HoloPreferenceActivity
	extends TrackedPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener
{
	protected SharedPreferences preferences;

	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// setTitle writes to this view, so a title can only be set after onCreate has assigned it.
		titleView = (TextView) findViewById(R.id.activityTitle);
		titleView.setOnClickListener(this);
	
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener spans the whole activity lifetime, including while it is stopped, and is
		// removed again in onDestroy.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void setTitle(CharSequence text) {
		super.setTitle(text);
		titleView.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Only the title view is registered with this listener, so this check passes for clicks on
		// the title.
		if (v.getId() == R.id.activityTitle) {
			finish();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// A key with no preference on this screen gives null and is ignored, as is any preference
		// that is neither a checkbox nor a list.
		Preference p = findPreference(key);
		if (p != null) {
			if (p instanceof CheckBoxPreference) {
				// A checkbox is stored as the text "true" or "false", for example "true" when it
				// is ticked.
				Prefs.putPairValue(this, key, String.valueOf(((CheckBoxPreference)p).isChecked()));
			} else if (p instanceof ListPreference) {
				Prefs.putPairValue(this, key, ((ListPreference)p).getValue());
			}
		}
	}

}
