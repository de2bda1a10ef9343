/*
 * Shows one checkbox per launchable app, built off the main thread by BlacklistLoader, and reports
 * each toggled key as an analytics event.
 */
package mobi.talbevik.swipepad.android.preference;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.SwipePad;

public class BlacklistActivity extends PreferenceBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_blacklist);
		new BlacklistLoader(this).execute();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The base class first mirrors the new value into the pair store; tracker errors are
		// swallowed so analytics cannot disrupt a toggle.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		try {
			((SwipePad) getApplication()).getTracker().send(
					new HitBuilders.EventBuilder()
					.setCategory("Blacklist")
					.setAction("Toggle")
					.setLabel(key)
					.build());
		} catch (Exception e) {}
	}
}
