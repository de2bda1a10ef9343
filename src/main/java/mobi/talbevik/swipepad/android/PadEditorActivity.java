package mobi.talbevik.swipepad.android;

import android.app.Activity;

/**
 * Editor of one pad's cells.
 */
public class PadEditorActivity extends Activity {
}
