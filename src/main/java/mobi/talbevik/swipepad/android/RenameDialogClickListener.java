/*
 * Dialog button handler that renames the current group. The trimmed input is written as the title
 * of the group's favorites row, a toast reports when no row was updated, and the activity then
 * finishes. Empty input shows "Title missing" and cancels the dialog instead, leaving the activity
 * open.
 */
package mobi.talbevik.swipepad.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.model.FavoritesContract;

final class RenameDialogClickListener implements DialogInterface.OnClickListener {

    final GroupNameActivity activity;
    final EditText nameInput;

    RenameDialogClickListener(GroupNameActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String groupName = nameInput.getText().toString().trim();
        // Because the input is trimmed first, a name of only spaces counts as empty.
        if (groupName.length() > 0) {
            final ContentValues values = new ContentValues();
            values.put("title", groupName);
            final ContentResolver resolver = activity.getContentResolver();
            final int updatedRows = resolver.update(
                    FavoritesContract.getFavoriteUri(activity.portalId, true), values,
                    null, null);
            // A count of zero only adds the failure toast. The dialog is still dismissed and the
            // activity still finishes.
            if (updatedRows == 0) {
                Toast.makeText(
                        activity,
                        R.string.update_group_name_failed,
                        Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
            activity.finish();
        } else {
            Toast.makeText(
                    activity,
                    "Title missing",
                    Toast.LENGTH_SHORT).show();
            dialog.cancel();
        }
    }
}
