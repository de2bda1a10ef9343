/*
 * Copies the launcher database to a fixed file on external storage in the background, then trims
 * the copy. doInBackground returns null on success or a localized error string on failure.
 * onPostExecute runs on the UI thread: it dismisses the activity's progress dialog, shows the
 * matching toast and closes the activity.
 */
package mobi.talbevik.swipepad.android.backup;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import mobi.talbevik.swipepad.android.R;

final class BackupTask extends AsyncTask<Object, Object, String> {

	final BackupActivity activity;

	BackupTask(BackupActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(Object... params) {
		return backupDatabase();
	}

	@Override
	protected final void onPostExecute(String result) {
		activity.progressDialog.dismiss();
		if (result == null) {
			Toast.makeText(activity, R.string.backup_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
		}
		activity.finish();
	}

	private String backupDatabase() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			// An unwritable storage directory skips the copy and falls through to the failure
			// message below.
			if (sd.canWrite()) {
				File launcherDb = new File(activity.getDatabasePath("launcher.db").getParentFile(), "launcher.db");
				File backupFile = new File(sd, "swipepad_backup.db");

				FileChannel src = new FileInputStream(launcherDb).getChannel();
				FileChannel dst = new FileOutputStream(backupFile).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				// Only the copy is trimmed, so the live database is untouched: the applaunchers
				// and generics tables are dropped and only container rows of pairs survive, which
				// RestoreTask later matches by title.
				SQLiteDatabase backupDb = SQLiteDatabase.openDatabase(backupFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				backupDb.execSQL("DROP TABLE IF EXISTS applaunchers");
				backupDb.execSQL("DROP TABLE IF EXISTS generics");
				backupDb.delete("pairs", "key<>'container'", null);
				backupDb.close();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activity.getString(R.string.backup_failed);
	}
}
