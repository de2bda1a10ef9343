package mobi.talbevik.swipepad.android.widget;

import android.app.Activity;

/**
 * Base of the screens that the pad service opens over other apps.
 */
public class BaseActivity extends Activity {
}
