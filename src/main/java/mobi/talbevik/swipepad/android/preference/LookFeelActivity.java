/*
 * Shows look-and-feel preferences, pruning entries that do not apply to the caller or the platform
 * version. The label-position and background-transparency summaries are refreshed by hand. A
 * content observer on the pads provider refreshes theme-related summaries. The transparency entry
 * opens a dialog through TransparencyClickListener, whose buttons come back to onClick here to
 * store or clear the value.
 */
package mobi.talbevik.swipepad.android.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.widget.SeekBar;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.settings.IntentUtils;

public class LookFeelActivity extends PreferenceBaseActivity implements DialogInterface.OnClickListener {
	ContentObserver settingsObserver = new ThemeSummaryObserver(this, new Handler());
	ListPreference labelPositionPref;
	Preference transparencyPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.lookfeel);
		setTitle(R.string.look_feel);

		// Without the paid-user extra (absent counts as false), the wallpaper background entry is
		// removed.
		if (!getIntent().getBooleanExtra("swipepad.EXTRA_PAIDUSER", false)) {
			PreferenceGroup category = (PreferenceGroup) findPreference("cat_pads");
			Preference pref = findPreference(getString(R.string.key_bg_wallpaper));
			category.removePreference(pref);
		}

		// Exactly one of the two status bar entries survives: before Jelly Bean the
		// minimum-priority entry is removed, otherwise the transparent-indicator entry.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			PreferenceGroup category = (PreferenceGroup) findPreference("cat_statusbar");
			Preference pref = findPreference(getText(R.string.key_minpriority));
			category.removePreference(pref);
		} else {
			PreferenceGroup category = (PreferenceGroup) findPreference("cat_statusbar");
			Preference pref = findPreference(getText(R.string.key_transparent_indicator));
			category.removePreference(pref);
		}
		transparencyPref = findPreference("key_background_transparency");
		transparencyPref.setOnPreferenceClickListener(new TransparencyClickListener(this));
		updateTransparencySummary();
		findPreference("key_iconpack").setOnPreferenceClickListener(new IconPackClickListener(this));

		labelPositionPref = (ListPreference) findPreference(getString(R.string.key_label_position));
		updateLabelPositionSummary();

		// Runs the observer once by hand so summaries are filled before any provider change
		// arrives; the true flag also covers descendant URIs.
		settingsObserver.onChange(false);
		getContentResolver().registerContentObserver(
				PadsContract.CONTENT_URI, true, settingsObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the observer does not outlive the activity.
		getContentResolver().unregisterContentObserver(settingsObserver);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if (labelPositionPref != null &&
				TextUtils.equals(key, labelPositionPref.getKey())) {
			updateLabelPositionSummary();
		}
	}

	/**
	 * Stored values "0", "1" and "-1" map to hidden, above and below the icon; any other number
	 * leaves the summary unchanged.
	 */
	private void updateLabelPositionSummary() {
		switch(Integer.valueOf(labelPositionPref.getValue())) {
		case 0: labelPositionPref.setSummary(R.string.hidden); break;
		case 1: labelPositionPref.setSummary(R.string.above_icon); break;
		case -1: labelPositionPref.setSummary(R.string.below_icon); break;
		}
	}

	private void updateTransparencySummary() {
		int transparency = IntentUtils.getBackgroundTransparency(this);
		// The stored value runs from 0 to 255 and is shown as a fraction, so 51 becomes 0.2.
		transparencyPref.setSummary(IntentUtils.formatPercent(transparency / 255f));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive stores the seek bar's progress as text, neutral deletes the stored value, and
		// any other button stores nothing; the summary is refreshed in every case.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Prefs.putPairValue(this, "mobi.talbevik.swipepad.android.KEY_BACKGROUND_TRANSPARENCY", String.valueOf(((SeekBar) ((AlertDialog) dialog).findViewById(R.id.seekbar)).getProgress()));
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			Prefs.deletePairValue(this, "mobi.talbevik.swipepad.android.KEY_BACKGROUND_TRANSPARENCY");
			break;
		}

		updateTransparencySummary();
	}
}
