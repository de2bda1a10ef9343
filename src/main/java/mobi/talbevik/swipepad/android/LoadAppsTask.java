/*
 * Queries the activities that handle the picker's intent off the UI thread, sorts them by display
 * name and then fills the picker grid with an AppListAdapter. A progress toast is shown before the
 * work and cancelled after it. The list travels through the activity's resolvedList field, and the
 * task's String result only signals whether anything was found.
 */
package mobi.talbevik.swipepad.android;

import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Collections;

final class LoadAppsTask extends AsyncTask<Object, Void, String> {

    Toast progressToast;
    final IntentPickerActivity activity;

    LoadAppsTask(IntentPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final String doInBackground(Object[] params) {
        activity.resolvedList = activity.getPackageManager().queryIntentActivities(
                activity.pickedIntent, 0);
        String resp = null;
        // When nothing matches, the activity is finished and null is returned. That null later
        // triggers the "nothing to pick" toast. Any non-null value means the list is ready.
        if (activity.resolvedList.isEmpty()) {
            activity.finish();
        } else {

            // DisplayNameComparator orders entries by the label the package manager loads for each
            // one.
            Collections.sort(activity.resolvedList, new ResolveInfo.DisplayNameComparator(
                    activity.getPackageManager()));
            resp = "yes";
        }
        return resp;
    }

    @Override
    protected final void onPostExecute(String resp) {
        // The progress toast is cancelled first so it does not overlap the result or the
        // empty-list toast.
        if (progressToast != null) {
            progressToast.cancel();
        }

        if (resp == null) {
            Toast.makeText(activity, R.string.nothing_pick, Toast.LENGTH_LONG).show();
        }

        // The adapter is attached even for an empty list, so the grid simply shows no cells.
        final AppListAdapter appListAdapter = new AppListAdapter(activity,
                activity.resolvedList);

        activity.grid.setAdapter(appListAdapter);
        // The activity itself handles item clicks.
        activity.grid.setOnItemClickListener(activity);
    }

    @Override
    protected final void onPreExecute() {
        progressToast = Toast.makeText(activity, R.string.sorting_things_out, Toast.LENGTH_LONG);
        progressToast.show();
    }
}
