/*
 * Restores favorites and containers from the backup file into the live launcher database off the
 * UI thread, showing a progress dialog from onPreExecute until onPostExecute reports the outcome
 * and closes the activity. The backup's container rows are read by title, then the backup is
 * attached to the live database. Inside one transaction, favorites is rebuilt from the backup's
 * copy. Live containers are then reconciled by title, and restored favorites are pointed at the
 * live container ids, so all these steps commit together or not at all.
 */
package mobi.talbevik.swipepad.android.backup;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherProvider;
import mobi.talbevik.swipepad.android.model.PadsContract;

final class RestoreTask extends AsyncTask<Object, Object, String> {

	final RestoreActivity activity;

	RestoreTask(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(Object... params) {
		return restoreDatabase();
	}

	@Override
	protected final void onPostExecute(String result) {
		progressDialog.dismiss();
		if (result == null) {
			Toast.makeText(activity, R.string.restore_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
		}
		activity.finish();
	}

	ProgressDialog progressDialog;

	@Override
	protected final void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, null, activity.getText(R.string.restoring), true, false); 
	}

	private String restoreDatabase() {
		SQLiteDatabase backupDb = null;
		SQLiteDatabase launcherDb = null;
		try {
			File backupFile = new File(Environment.getExternalStorageDirectory(), "swipepad_backup.db");
			if (!backupFile.exists()) {
				return activity.getString(R.string.no_backup);
			}
			backupDb = SQLiteDatabase.openDatabase(backupFile.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READWRITE);
			launcherDb = SQLiteDatabase.openDatabase(activity.getDatabasePath("launcher.db")
					.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			// Compares SQLite user_version values: a backup from a newer schema is refused, while
			// an equal or older one proceeds.
			if (backupDb.getVersion() > launcherDb.getVersion()) {
				// restore from newer version not supported
				return activity.getString(R.string.restore_failed);
			}
			HashMap<String,ContainerEntry> containers
			= new HashMap<String,ContainerEntry>();
			Cursor cursor = backupDb.query("pairs", new String[] { "_id", "title" },
					"key='container'", null, null, null, null, null);
			while (cursor.moveToNext()) {
				String title = cursor.getString(1);
				// Keyed by title, so when two backup containers share a title only the later row
				// read is kept.
				containers.put(title, new ContainerEntry(cursor.getLong(0), title));
			}
			cursor.close();
			try {
				// Gives an older backup the position column; on a backup that already has it the
				// ALTER throws and the error is only logged.
				backupDb.execSQL("ALTER TABLE favorites ADD COLUMN position INTEGER NOT NULL DEFAULT 0;");
			} catch (Exception e) {
				e.printStackTrace();
			}

			backupDb.close();
			launcherDb.execSQL("attach database '" + backupFile.getAbsolutePath() + "' as backup");
			ContentValues values;
			launcherDb.beginTransaction();
			
			launcherDb.execSQL("DROP TABLE IF EXISTS favorites");
			launcherDb.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,packageName TEXT,container INTEGER NOT NULL DEFAULT -1,itemType INTEGER,flags INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,modifiedDate INTEGER NOT NULL DEFAULT 0,displayMode INTEGER, position INTEGER NOT NULL DEFAULT 0);");
			// SELECT * copies by column order, so the backup's fifteen columns must line up with
			// this schema, position last, which the ALTER above provides for older backups.
			launcherDb.execSQL("INSERT INTO favorites SELECT * FROM backup.favorites");
			// Dropping favorites also dropped its indexes, so they are created again here.
			LauncherProvider.createIndexes(launcherDb);
			
			cursor = launcherDb.query("pairs", new String[] { "_id", "title" },
					"key='container'", null, null, null, null, null);
			ArrayList<Long> invalidContainers = new ArrayList<Long>();
			while (cursor.moveToNext()) {
				// Matches live containers to backup ones by title: with backup 'Work' as id 3 and
				// live 'Work' as id 5, the entry gets containerId 5. A live container absent from
				// the backup is queued for deletion.
				ContainerEntry entry = containers.get(cursor.getString(1));
				if (entry != null) {
					entry.containerId = cursor.getLong(0);
				}
				else {
					invalidContainers.add(cursor.getLong(0));
				}
			}
			cursor.close();

			// delete non-existing containers
			for (Long id : invalidContainers) {
				launcherDb.delete("pairs", "_id=" + id, null);
			}
			// create needed containers
			for (ContainerEntry entry : containers.values()) {
				// Backup containers with no live match still hold -1 and get a new pairs row,
				// whose id becomes their containerId.
				if (entry.backupId >= 0 && entry.containerId < 0) {
					values = new ContentValues();
					values.put("key", "container");
					values.put("title", entry.title);
					entry.containerId = launcherDb.insert("pairs", null, values);
				}
			}
			// update container ids of restored favorites
			for (ContainerEntry entry : containers.values()) {
				// Continuing the example, favorites restored with container 3 are moved to 5;
				// entries whose ids already agree are skipped.
				if (entry.containerId >= 0 && entry.backupId >= 0
						&& entry.containerId != entry.backupId) {
					values = new ContentValues();
					values.put("container", entry.containerId);
					// Rows are picked by their container in the backup, so a row that an earlier
					// entry moved is not moved again.
					launcherDb.update("favorites", values, "_id IN (SELECT _id FROM backup.favorites WHERE container=?)",
							new String[] { String.valueOf(entry.backupId) });
				}
			}

			// Only this marks the transaction for commit; any exception before it leaves the
			// transaction to be rolled back in the finally block.
			launcherDb.setTransactionSuccessful();

			// notify change
			activity.getContentResolver().notifyChange(FavoritesContract.CONTENT_URI, null);
			activity.getContentResolver().notifyChange(PadsContract.CONTENT_URI, null);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The backup may still be open if an early return or error came before it was closed
			// above.
			if (backupDb != null && backupDb.isOpen()) {
				backupDb.close();
			}
			if (launcherDb != null) {
				if (launcherDb.inTransaction()) {
					launcherDb.endTransaction();
				}
				launcherDb.close();
			}
		}
		return activity.getString(R.string.restore_failed);
	}
}
