/*
 * Shows a dialog activity that names a group portal and needs a non-negative portal id from the
 * intent. With the EXTRA_NEW flag it shows the new-group dialog (id 10). Otherwise it reads the
 * current title from the favorites provider and shows the rename dialog (id 12), prefilled with
 * that title. The save buttons hand the EditText to their own listeners, while cancel or back
 * simply closes the activity.
 */
package mobi.talbevik.swipepad.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.widget.BaseDialogActivity;

public final class GroupNameActivity extends BaseDialogActivity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	long portalId;
	/**
	 * Must be loaded before showDialog(12), because onCreateDialog copies it into the edit field.
	 */
	String title = "";

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result stays CANCELED unless something sets it again later.
		setResult(Activity.RESULT_CANCELED);

		portalId = getIntent().getLongExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", -1);

		if (portalId < 0) {
			finish();
		} else if (getIntent().getBooleanExtra("swipepad.portal.group.EXTRA_NEW", false)) {
			showDialog(10);
		} else {
			Cursor cursor = getContentResolver().query(
					FavoritesContract.getFavoriteUri(portalId,
							false), null, null, null, null);
			if (cursor.moveToFirst()) {
				// Takes the "title" column of the first row only.
				title = cursor.getString(cursor.getColumnIndex("title"));
				showDialog(12);
			} else {
				Toast.makeText(this, "Group portal does not exist", Toast.LENGTH_SHORT).show();
				finish();
			}
			// Reached on both branches, so the cursor is closed whether or not a row was found.
			cursor.close();
		}
	}

	@Override
	protected final Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		LayoutInflater inflater = LayoutInflater.from(this);

		switch (id) {
		case 10:
			View dialogView = inflater.inflate(R.layout.alert_dialog_groupname, null);
			EditText titleEdit = (EditText) dialogView.findViewById(R.id.editTitle);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.new_group).setView(
					dialogView);
			builder.setPositiveButton(R.string.save, new ShortcutDialogClickListener(this, titleEdit)).setNegativeButton(
					android.R.string.cancel, this);
			builder.setOnCancelListener(this);
			dialog = builder.create();
			break;
		case 12:
			dialogView = inflater.inflate(R.layout.alert_dialog_groupname, null);
			titleEdit = (EditText) dialogView.findViewById(R.id.editTitle);
			titleEdit.setText(title);
			builder = new AlertDialog.Builder(this).setTitle(R.string.edit_group_name).setView(dialogView);
			builder.setPositiveButton(R.string.save, new RenameDialogClickListener(this, titleEdit)).setNegativeButton(
					android.R.string.cancel, this);
			builder.setOnCancelListener(this);
			dialog = builder.create();
			break;
		default:
			// Any other id goes to BaseDialogActivity.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the negative button closes here; the positive button has its own listener, set in
		// onCreateDialog.
		if (which == Dialog.BUTTON_NEGATIVE) {
			finish();
		}
	}
}
