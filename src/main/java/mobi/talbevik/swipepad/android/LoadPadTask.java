/*
 * Loads a pad's items off the main thread and then fills the pad editor's grid. doInBackground has
 * the service ensure rows × columns items exist and reads at most that many into LauncherItems.
 * onPostExecute swaps them into the shared pads list under its lock, then creates the adapter or
 * invalidates it. It sets the column count by orientation and sends message 25 so the editor
 * handler starts the shake animation.
 */
package mobi.talbevik.swipepad.android;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.model.LauncherItem;

final class LoadPadTask extends AsyncTask {
	final PadEditorActivity activity;
	boolean firstLoad = true;

	LoadPadTask(PadEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// params must be a Long[] whose first element is the portal id; the observers pass new
		// Long[] { containerId }.
		long portalId = ((Long[]) params)[0];
		Cursor existing = PadService.ensureItems(activity, portalId, activity.rows * activity.columns);

		ArrayList<LauncherItem> items = new ArrayList<LauncherItem>();
		// The size check caps the list even if the cursor holds more rows: a 3 × 4 grid keeps the
		// first 12, each built with its cursor position.
		while (existing.moveToNext() && items.size() < activity.rows * activity.columns) {
			items.add(new LauncherItem(activity, existing, existing.getPosition(), portalId));
		}
		existing.close();

		return items;
	}

	@Override
	protected final void onPostExecute(Object result) {
		ArrayList<LauncherItem> items = (ArrayList<LauncherItem>) result;

		// The label position is stored as a string preference with default "1" and parsed here; a
		// non-numeric value would throw NumberFormatException.
		int position = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString(
				activity.getString(R.string.key_label_position), "1"));

		if (activity.pads == null) {
			activity.pads = new ArrayList<LauncherItem>();
		}

		synchronized (activity.pads) {
			activity.pads.clear();
			activity.pads.addAll(items);

			if (activity.padAdapter == null) {
				activity.padAdapter = new GridAdapter(activity, activity.pads, true, position);
				activity.gridView.setAdapter(activity.padAdapter);
			} else {
				activity.padAdapter.notifyDataSetInvalidated();
			}
		}

		// In portrait the grid uses columns as its column count; otherwise rows is used, so the
		// layout turns with the screen.
		activity.gridView.setNumColumns(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? activity.columns
				: activity.rows);

		activity.loadingView.setVisibility(View.INVISIBLE);

		activity.handler.sendEmptyMessage(25);
	}

	@Override
	protected final void onPreExecute() {
		activity.loadingView.setVisibility(View.VISIBLE);
	}
}
