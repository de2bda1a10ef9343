/*
 * Dialog button handler that turns the current group into a launcher shortcut result. The trimmed
 * title and an open-group intent carrying the portal id are set as the activity's result. The
 * favorites rows in the group's container are then deleted, the icon cache is refreshed, and the
 * activity finishes. Empty input shows "Title missing" and cancels the dialog.
 */
package mobi.talbevik.swipepad.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherItem;

final class ShortcutDialogClickListener implements DialogInterface.OnClickListener {

    final GroupNameActivity activity;
    final EditText nameInput;

    ShortcutDialogClickListener(GroupNameActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String title = nameInput.getText().toString().trim();
        if (title.length() > 0) {
            final Intent shortcutIntent = new Intent();
            shortcutIntent
                    .putExtra(
                            Intent.EXTRA_SHORTCUT_INTENT,
                            new Intent(
                                    "com.calciumion.swipepad.android.addons.morespace.ACTION_OPEN_GROUP")
                                    .putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID",
                                            activity.portalId))
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

            // The result is set before finish so the caller receives the shortcut name and intent.
            activity.setResult(Activity.RESULT_OK, shortcutIntent);
            dialog.dismiss();
            // The container id is -1000 minus the portal id, so portal 5 deletes the rows with
            // container=-1005.
            activity.getContentResolver().delete(FavoritesContract.CONTENT_URI, "container="
                    + (-1000L - activity.portalId), null);
            LauncherItem.refreshIconCache(activity, activity.portalId);
            activity.finish();
        } else {
            Toast.makeText(activity, "Title missing",
                    Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }
    }

}
