/*
 * Keeps the icon pack and theme preference summaries in step with the package names stored in
 * Prefs, and reruns on each change notification. For each of the two keys, an empty stored name
 * shows the default label, and otherwise the installed app's label is shown. A stored package that
 * is no longer installed is deleted from Prefs and falls back to the default label, so later
 * changes see it as empty.
 */
package mobi.talbevik.swipepad.android.preference;

import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.Preference;
import android.text.TextUtils;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;

final class ThemeSummaryObserver extends ContentObserver {
    final LookFeelActivity activity;

    ThemeSummaryObserver(LookFeelActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        String pkgName = Prefs.getPairValue(activity, "selectedIconpack");
        Preference p = activity.findPreference("key_iconpack");
        if (TextUtils.isEmpty(pkgName)) {
           p.setSummary(R.string.defaultsel);
        } else {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed; flag 0 asks for no extra metadata.
                CharSequence label = activity.getPackageManager().getApplicationInfo(pkgName, 0).loadLabel(activity.getPackageManager());
                p.setSummary(label);
            } catch (PackageManager.NameNotFoundException e) {
               Prefs.deletePairValue(activity, "selectedIconpack");                  
               p.setSummary(R.string.defaultsel);
            }
        }

        // The same lookup, cleanup and fallback now run for the theme key, reusing the locals.
        pkgName = Prefs.getPairValue(activity, "selectedTheme");
        p = activity.findPreference("key_theme");
        if (TextUtils.isEmpty(pkgName)) {
           p.setSummary(R.string.defaultsel);
        } else {
            try {
                CharSequence label = activity.getPackageManager().getApplicationInfo(pkgName, 0).loadLabel(activity.getPackageManager());
                p.setSummary(label);
            } catch (PackageManager.NameNotFoundException e) {
               Prefs.deletePairValue(activity, "selectedTheme");                  
               p.setSummary(R.string.defaultsel);
            }
        }
    }
}
