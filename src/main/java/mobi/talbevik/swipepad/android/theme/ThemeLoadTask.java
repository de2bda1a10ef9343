/*
 * Builds the theme list off the main thread and hands it to ThemeSelectorActivity. onPreExecute
 * swaps the more button for a progress indicator, and doInBackground fills the activity's shared
 * themes list from installed packages. onPostExecute stores the selected index, clears the
 * activity's loadTask reference and restores the button. The list always starts with the app's own
 * default entry at index 0. After it come the non-system packages that ship a drawable named
 * swipepad_theme_preview.
 */
package mobi.talbevik.swipepad.android.theme;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;

final class ThemeLoadTask extends AsyncTask {

	final ThemeSelectorActivity activity;
	
	ThemeLoadTask(final ThemeSelectorActivity activity) {
		this.activity = activity;
	}


	@Override
	protected final Object doInBackground(final Object[] params) { return loadThemes(); }
	
	@Override
	protected final void onPostExecute(final Object result) {
		// The Integer returned by loadThemes; 0 means the built-in default, used when no saved
		// package matched.
		activity.selectedIndex = (Integer) result;
		activity.loadTask = null;
		activity.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.progress).setVisibility(View.GONE);
		// The adapter learns the new selection only while the activity is still live and has an
		// adapter.
		if (!activity.isFinishing() && activity.adapter != null) {
			activity.adapter.selectedPackage = activity.themes.get(activity.selectedIndex).packageName;
			activity.adapter.notifyDataSetInvalidated();
		}
	}

	private Integer loadThemes() {
		final PackageManager pm = activity.getPackageManager();
		final List<PackageInfo> themes = pm.getInstalledPackages(0);
		
		activity.themes.clear();
		activity.themes.add(new ThemeEntry(
		    activity.getPackageName(), 
		    R.string.defaultsel, 
		    R.drawable.ic_launcher, 
		    R.drawable.preview));
		
		int idx = 0;
		
		// The saved package name of the chosen theme, compared with each candidate below.
		final String sel = Prefs.getPairValue(activity, "selectedTheme");
		
		for (final PackageInfo pi : themes) {
			ApplicationInfo ai;
			try {
                ai = pi.applicationInfo;
    			// Skips both preinstalled system apps and updated system apps.
    			if ((ai.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) != 0) {
    				continue;
    			}
                
    			Resources res;
                
                res = pm.getResourcesForApplication(pi.packageName);
                final int resId = res.getIdentifier("swipepad_theme_preview", "drawable", pi.packageName);
                
                if (resId > 0) {
    				if (TextUtils.equals(pi.packageName, sel)) {
    					// Taken before the add, so size() is the new entry's index; with the
    					// default plus two themes listed, a match here becomes index 3.
    					idx = activity.themes.size();
    				}
    				
    				activity.themes.add(new ThemeEntry(
    				    pi.packageName, 
    				    pi.applicationInfo.labelRes, 
    				    pi.applicationInfo.icon, 
    				    resId));
                }
                
            } catch (final Exception e) {
                // A package whose resources can't be opened is skipped, and the scan goes on.
                continue;
            }
		}
		
		return Integer.valueOf(idx);
	}
	
	@Override
	protected final void onPreExecute() {
		activity.findViewById(R.id.btnMore).setVisibility(View.GONE);
		activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}
}
