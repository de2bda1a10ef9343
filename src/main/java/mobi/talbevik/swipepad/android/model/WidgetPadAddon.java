package mobi.talbevik.swipepad.android.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import mobi.talbevik.swipepad.android.R;

/**
 * Utility functions for widget pad addon
 */
public final class WidgetPadAddon {
	/**
	 * Returns null if activity cannot be resolved. Checks if the found activity
	 * has enough permission.
	 */
	public static ResolveInfo resolveWidgetActivity(Context context,
			Intent intent) {
		// A null context or intent yields null without querying the package manager.
		if (context == null || intent == null)
			return null;
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if (activities != null && activities.size() > 0) {
			for (ResolveInfo info : activities) {
				// The first match holding the read settings permission wins. Write permission is
				// not checked.
				if (pm.checkPermission(context
						.getString(R.string.permission_read_settings),
						info.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					return info;
				}
			}
		}
		return null;
	}

}
