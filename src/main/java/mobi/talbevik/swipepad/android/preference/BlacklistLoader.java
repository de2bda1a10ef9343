/*
 * Builds the blacklist preference screen on a background thread by listing launcher activities and
 * keeping one entry per package, excluding this app. Each entry becomes a checkbox keyed
 * "blacklist/<package>", and the checkboxes are sorted by title before the screen goes to the
 * activity. onPreExecute shows the progress view; onPostExecute installs the finished screen and
 * hides the progress view again.
 */
package mobi.talbevik.swipepad.android.preference;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.talbevik.swipepad.android.R;

final class BlacklistLoader extends AsyncTask {

	final BlacklistActivity activity;
	BlacklistLoader(BlacklistActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] params) {
		PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> launchers = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// Keyed by package, so an app with several launcher activities yields one checkbox, using
		// whichever activity was seen last.
		HashMap<String, ApplicationInfo> apps = new HashMap<String, ApplicationInfo>();
		for (ResolveInfo launcher : launchers) {
			if (TextUtils.equals(activity.getPackageName(), launcher.activityInfo.applicationInfo.packageName)) {
				continue;
			}
			apps.put(launcher.activityInfo.applicationInfo.packageName, launcher.activityInfo.applicationInfo);
		}

		ArrayList<CheckBoxPreference> checkboxes = new ArrayList<CheckBoxPreference>(apps.size());
		for (ApplicationInfo app : apps.values()) {
			CheckBoxPreference checkbox;
			// Icons are loaded only on Honeycomb or later and only for the first 256 checkboxes;
			// later apps get a checkbox without an icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && checkboxes.size() < 256) {
				checkbox = new CheckBoxPreference(activity);
				checkbox.setKey(BlacklistLoader.blacklistKey(app));
				checkbox.setTitle(app.loadLabel(packageManager));
				checkbox.setIcon(app.loadIcon(packageManager));
				checkboxes.add(checkbox);
				continue;
			}

			checkbox = new CheckBoxPreference(activity);
			checkbox.setKey(BlacklistLoader.blacklistKey(app));
			checkbox.setTitle(app.loadLabel(packageManager));
			checkboxes.add(checkbox);
		}


		// Orders the checkboxes by title ignoring case, using TitleComparator.
		Collections.sort(checkboxes, new TitleComparator(this));
		for (CheckBoxPreference checkbox : checkboxes) {
			screen.addPreference(checkbox);
		}

		return screen;
	}

	/**
	 * Runs on the main thread, where the screen can be swapped and the progress view hidden.
	 */
	protected final void onPostExecute(Object result) {
		activity.setPreferenceScreen((PreferenceScreen) result);
		activity.findViewById(R.id.progress).setVisibility(View.GONE);
	}

	protected final void onPreExecute() {
		activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}

	private static String blacklistKey(ApplicationInfo app) {
		return "blacklist/" + app.packageName;
	}


}
