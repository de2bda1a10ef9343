/*
 * Writes each group item's current list index to the favorites provider as its position, off the
 * UI thread. When at least one row changed, it refreshes the group's icon cache.
 */
package mobi.talbevik.swipepad.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherItem;

final class PositionSaveTask extends AsyncTask<Object, Void, Integer> {

    final GroupListAdapter adapter;

    PositionSaveTask(GroupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final Integer doInBackground(Object[] params) {
        return updatePositions();
    }

    private Integer updatePositions() {
        // Returns -1 for a null or empty list, which keeps it apart from 0, meaning nothing
        // changed.
        if (adapter.groups == null || adapter.groups.isEmpty()) {
            return -1;
        }

        int totalUpdated = 0;
        final ContentResolver resolver = adapter.context.getContentResolver();
        // One ContentValues is reused, and each put overwrites the single "position" entry.
        final ContentValues values = new ContentValues();

        int p = 0;
        // Holding the list's lock keeps onPositionChanged and setGroups from changing it mid-loop.
        synchronized (adapter.groups) {
            for (LauncherItem item : adapter.groups) {
                values.put("position", p);
                // The position<>p clause skips rows already in place, so the total counts only
                // real moves. If A was stored at 1 and B at 0, the list [A,B] updates both rows
                // and the total is 2.
                final int updated = resolver.update(FavoritesContract.CONTENT_URI_NO_NOTIFY, values,
                        "container=" + item.containerId + " AND _id=" + item.id
                                + " AND position<>" + p, null);

                totalUpdated += updated;
                p++;
            }
        }
        if (totalUpdated > 0) {
            // The cache is refreshed only after a real change, using the adapter's portalId.
            LauncherItem.refreshIconCache(adapter.context, adapter.portalId);
        }

        return totalUpdated;
    }

}
