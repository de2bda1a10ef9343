/*
 * An empty subclass of the platform PreferenceActivity that adds no behaviour of its own.
 */
package mobi.talbevik.swipepad.android.widget;

import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
}
