/*
 * Checks off the main thread whether a newer version has been published and, if so, shows an
 * update reminder dialog on the activity. The background step fetches a JSON object and compares
 * its versionCode with the installed package's versionCode; onPostExecute then builds the dialog
 * with an UpdateReminderListener handling both buttons.
 */
package mobi.talbevik.swipepad.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.json.JSONObject;

import mobi.talbevik.swipepad.android.widget.NetworkHelper;

final class UpdateCheckTask extends AsyncTask {
    final MainActivity activity;

    UpdateCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override protected final Object doInBackground(Object[] params) {
        return fetchUpdateAvailable();
    }

    @Override protected final void onPostExecute(Object result) {
        // The result always comes from fetchUpdateAvailable as a Boolean, so the cast holds.
        if ((Boolean) result) {
            DialogInterface.OnClickListener l = new UpdateReminderListener(this);
            // No dialog is built for an activity that is finishing, because its window may already
            // be going away.
            if (!activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.update_reminder_title)
                        .setMessage(R.string.update_reminder_message)
                        .setPositiveButton(R.string.update_reminder_updatenow, l)
                        .setNegativeButton(R.string.update_reminder_later, l)
                        .create().show();
            }
        }
    }

    private Boolean fetchUpdateAvailable() {
        try {
            JSONObject object = new JSONObject(NetworkHelper.request("http://updates.example/swipepad/update", "POST", null));
            // Example: with 41 installed and 42 served, this returns true; an equal or lower
            // served code falls through to false.
            if (activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
                    < object.getInt("versionCode")) {
                return true;
            }
        } catch (Exception e) {
            // Any network, parsing or missing-field failure is logged and reported as no update.
            e.printStackTrace();
        }
        return false;
    }
}
