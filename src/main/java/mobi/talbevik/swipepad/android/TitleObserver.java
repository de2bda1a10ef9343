/*
 * On a change notification, reads the current group's title from the favorites provider and puts
 * it on the add button. It then rebuilds the group grid through PadService.populateGroupGrid.
 */
package mobi.talbevik.swipepad.android;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import mobi.talbevik.swipepad.android.model.FavoritesContract;

final class TitleObserver extends ContentObserver {

    final GroupEditorActivity activity;

    TitleObserver(GroupEditorActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Returns early until both the grid and the add button exist, since both are used below.
        if (activity.gridView == null || activity.addButton == null) {
            return;
        }

        final Cursor c = activity.getContentResolver().query(
                FavoritesContract.getFavoriteUri(activity.portalId, true),
                new String[] {
                    "title"
                }, null, null, null);

        final String title;
        if (c.moveToFirst()) {
            title = c.getString(0);
        } else {
            // When no row exists the title is an empty string rather than null, so the button and
            // grid still receive a string.
            title = "";
        }

        c.close();

        activity.addButton.setText(title);
        // The grid is rebuilt with the same title just shown on the button.
        PadService.populateGroupGrid(activity, activity.gridView, activity.portalId,
                title);
    }

}
