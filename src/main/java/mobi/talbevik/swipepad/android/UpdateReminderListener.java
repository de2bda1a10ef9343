/*
 * Handles both buttons of the update reminder: the positive button opens the app's store listing
 * and records an update event with the value Now, and any other button records Later. In every
 * case it saves a reminder time one week ahead and dismisses the dialog.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

final class UpdateReminderListener implements DialogInterface.OnClickListener {
    final UpdateCheckTask updateTask;

    UpdateReminderListener(UpdateCheckTask task) {
        this.updateTask = task;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        try {
            // If opening the store throws, the tracking event is skipped, but the reminder time
            // below is still saved.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                updateTask.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=mobi.talbevik.swipepad.android")));
                updateTask.activity.trackEvent("Market", "Update", "Now");
            } else {
                updateTask.activity.trackEvent("Market", "Update", "Later");
            }
        } catch (Exception e) {
            // no market app available
        }

        // remind again in one week
        updateTask.activity.prefs.edit().putLong("mobi.talbevik.swipepad.android.PREF_UPDATE_REMIND_AFTER",
                System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS).apply();
        // The dialog is dismissed explicitly after the reminder time has been saved.
        dialog.dismiss();
    }
}
