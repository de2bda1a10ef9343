/*
 * Runs AppDbSync.syncWithLauncher off the UI thread and passes itself as the ProgressListener, so
 * sync progress reaches a horizontal ProgressDialog. The dialog is created in onPreExecute only
 * when the activity's cursor holds fewer than five rows, and it is first shown at the first
 * progress update. The one-time help dialog appears either at start, when there are enough rows,
 * or after the progress dialog is dismissed. A private preference flag keeps it from appearing
 * again.
 */
package mobi.talbevik.swipepad.android.applauncher;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.AppDbSync;
import mobi.talbevik.swipepad.android.model.ProgressListener;

//===============================================================================================================
final class AppLoadTask
		extends AsyncTask
		implements ProgressListener {

	//---------------------------------------------------------------------------------------------------------------
	final AppLauncherActivity activity;
	/**
	 * Stays null when enough rows already exist, which turns off both the progress display and its
	 * dismissal.
	 */
	ProgressDialog progressDialog = null;

	//---------------------------------------------------------------------------------------------------------------
	AppLoadTask(AppLauncherActivity activity) {
		this.activity = activity;
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected final Object doInBackground(Object[] params) {
		AppDbSync.syncWithLauncher(activity, this);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// isFinishing keeps the task from working with dialogs of an activity that is closing.
		if (!activity.isFinishing() && progressDialog != null) {
			progressDialog.dismiss();
			if (!activity.getPreferences(Context.MODE_PRIVATE).getBoolean("mobi.talbevik.swipepad.android.applauncher.STORE_HELP_SHOWN", false)) {
				activity.showDialog(0);
				activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("mobi.talbevik.swipepad.android.applauncher.STORE_HELP_SHOWN", true).commit();
			}
		}
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected final void onProgressUpdate(Object[] values) {
		// The cast holds because onProgress passes an Integer[] that publishProgress takes as its
		// varargs array, so values arrive as {max, progress}.
		Integer[] progress = (Integer[]) values;
	
		if (progress != null && (progress.length == 2) && progressDialog != null) {
			progressDialog.setProgress(progress[1]);
			progressDialog.setMax(progress[0]);
			if (!activity.isFinishing()) {
				progressDialog.show();
			}
		}
	}

	//---------------------------------------------------------------------------------------------------------------
	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before the sync; for example, with 3 rows the progress dialog is
		// prepared, while with 40 rows the help check runs instead.
		if (activity.cursor.getCount() < 5) {
			// few apps stored yet, so show progress while they load
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(R.string.initializing_apps);
			progressDialog.setCancelable(false);
		} else if (!activity.getPreferences(Context.MODE_PRIVATE).getBoolean("mobi.talbevik.swipepad.android.applauncher.STORE_HELP_SHOWN", false)) {
			activity.showDialog(0);
			activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("mobi.talbevik.swipepad.android.applauncher.STORE_HELP_SHOWN", true).commit();
		}
	}

	@Override
	public final void onProgress(int max, int progress) {
		// Called from the background sync; publishProgress hands the pair to onProgressUpdate on
		// the UI thread.
		publishProgress(new Integer[]{max, progress});
	}

}
