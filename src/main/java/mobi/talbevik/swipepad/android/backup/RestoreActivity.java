/*
 * Confirms and starts a restore from the external-storage backup file. After the same add-on gate
 * as backup, it closes with a toast when no backup file is found. Otherwise it shows dialog 0,
 * whose title carries the backup's modification time. OK hands off to RestoreTask, which finishes
 * the activity when done; Cancel finishes at once.
 */
package mobi.talbevik.swipepad.android.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.BaseDialogActivity;

public class RestoreActivity extends BaseDialogActivity implements DialogInterface.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!MoreSpaceAddon.isMoreSpaceInstalled(this)) {
			Toast.makeText(this, R.string.addon_market_search_toast,
					Toast.LENGTH_LONG).show();
			startActivity(IntentUtils.marketIntent("com.calciumion.swipepad.android.addons.morespace"));
			finish();
		} else {
			// check if backup file exists
			File backupDb = new File(Environment.getExternalStorageDirectory()
					, "swipepad_backup.db");

			// File.lastModified returns 0 for a missing file, so this doubles as the existence
			// check.
			if (backupDb.lastModified() <= 0) {
				// backup not found
				Toast.makeText(this, "Cannot find backup file",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			else {
				// confirm the restore is intended
				showDialog(0);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		File backupDb = new File(Environment.getExternalStorageDirectory()
				, "swipepad_backup.db");
		// Rebuilt from the file each time so the title shows that file's current modification
		// time.
		return (new AlertDialog.Builder(this))
		.setTitle(getString(R.string.restoring_title,
				new Date(backupDb.lastModified()).toLocaleString()))
		.setMessage(R.string.restoring_warning)
		.setPositiveButton(android.R.string.ok, this)
		.setNegativeButton(android.R.string.cancel, this)
		.create();
	}	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The activity stays open while the task runs; RestoreTask finishes it in
			// onPostExecute.
			new RestoreTask(this).execute(); break;
		case DialogInterface.BUTTON_NEGATIVE: finish();  break;
		}
	}

}
