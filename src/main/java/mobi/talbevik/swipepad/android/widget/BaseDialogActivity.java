package mobi.talbevik.swipepad.android.widget;

import android.app.Activity;

/**
 * Base of the screens that show only a dialog; the manifest gives them a translucent theme.
 */
public class BaseDialogActivity extends Activity {
}
