/*
 * Root layout that hides the group editor's container whenever a back-key event passes through it,
 * then lets normal key dispatch continue.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

final class BackKeyLayout extends LinearLayout {

    final GroupEditorActivity activity;

    BackKeyLayout(GroupEditorActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the back key match here, and the event is still passed
        // on so the usual back handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            activity.container.setVisibility(View.GONE);
        }
        return super.dispatchKeyEvent(event);
    }

}
