/*
 * Opens GroupNameActivity for the group editor's current group, passing its portal id as the
 * EXTRA_PORTAL_ID extra.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.view.View;

final class NewGroupClickListener implements View.OnClickListener {

    final GroupEditorActivity activity;

    NewGroupClickListener(GroupEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final Intent it = new Intent(activity, GroupNameActivity.class);
        it.putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", activity.portalId);
        activity.startActivity(it);
    }

}
