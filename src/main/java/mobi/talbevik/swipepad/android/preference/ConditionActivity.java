/*
 * Shows the conditional switch preferences from XML; value mirroring and the title bar come from
 * PreferenceBaseActivity.
 */
package mobi.talbevik.swipepad.android.preference;

import android.os.Bundle;

import mobi.talbevik.swipepad.android.R;

public class ConditionActivity extends PreferenceBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.condition);
		setTitle(R.string.conditional_switches);
	}
}
