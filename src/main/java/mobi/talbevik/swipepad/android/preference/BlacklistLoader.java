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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.talbevik.swipepad.android.R;

/**
 * Builds the blacklist screen off the main thread, with one checkbox per launchable app other than
 * this one.
 */
final class BlacklistLoader extends AsyncTask {

	final BlacklistActivity activity;
	BlacklistLoader(BlacklistActivity blacklistactivity) {
		super();
		activity = blacklistactivity;
	}

	protected final Object doInBackground(Object aobj[]) {
		PreferenceScreen preferencescreen = activity.getPreferenceManager().createPreferenceScreen(activity);
		PackageManager packagemanager = activity.getPackageManager();
		List list = packagemanager.queryIntentActivities((new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER"), 0);
		// Keying by package name merges the launcher entries of one app into a single checkbox.
		HashMap hashmap = new HashMap();
		ResolveInfo resolveinfo;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			resolveinfo = (ResolveInfo) iterator.next();
			if (TextUtils.equals(activity.getPackageName(), resolveinfo.activityInfo.applicationInfo.packageName)) {
				continue;
			}
			hashmap.put(resolveinfo.activityInfo.applicationInfo.packageName, resolveinfo.activityInfo.applicationInfo);
		}

		ArrayList arraylist = new ArrayList(hashmap.size());
		ApplicationInfo applicationinfo;
		for (Iterator iterator1 = hashmap.values().iterator(); iterator1.hasNext();) {
			applicationinfo = (ApplicationInfo) iterator1.next();
			CheckBoxPreference checkboxpreference;
			// Icons are only set from API 11 up and only for the first 256 entries; later entries
			// get a title only.
			if (Build.VERSION.SDK_INT >= 11 && arraylist.size() < 256) {
				checkboxpreference = new CheckBoxPreference(activity);
				checkboxpreference.setKey(BlacklistLoader.blacklistKey(applicationinfo));
				checkboxpreference.setTitle(applicationinfo.loadLabel(packagemanager));
				checkboxpreference.setIcon(applicationinfo.loadIcon(packagemanager));
				arraylist.add(checkboxpreference);
				continue;
			}

			checkboxpreference = new CheckBoxPreference(activity);
			checkboxpreference.setKey(BlacklistLoader.blacklistKey(applicationinfo));
			checkboxpreference.setTitle(applicationinfo.loadLabel(packagemanager));
			arraylist.add(checkboxpreference);
		}


		// Entries are sorted by lowercase title so the list reads in alphabetical order.
		Collections.sort(arraylist, new TitleComparator(this));
		CheckBoxPreference preference;
		for (Iterator iterator2 = arraylist.iterator(); iterator2.hasNext(); preferencescreen.addPreference(preference)) {
			preference = (CheckBoxPreference) iterator2.next();
		}

		return preferencescreen;
	}

	protected final void onPostExecute(Object obj) {
		PreferenceScreen preferencescreen = (PreferenceScreen) obj;
		activity.setPreferenceScreen(preferencescreen);
		activity.findViewById(R.id.progress).setVisibility(8);
	}

	protected final void onPreExecute() {
		activity.findViewById(R.id.progress).setVisibility(0);
	}

	/**
	 * The key "blacklist/" plus the package name is the preference key that stores whether the app
	 * is blacklisted.
	 */
	private static String blacklistKey(ApplicationInfo applicationinfo) {
		return (new StringBuilder("blacklist/")).append(applicationinfo.packageName).toString();
	}


}
