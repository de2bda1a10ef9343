package mobi.talbevik.swipepad.android;

import android.app.Activity;

/**
 * Setup of one pad cell or group item.
 */
public class LauncherSetupActivity extends Activity {
}
