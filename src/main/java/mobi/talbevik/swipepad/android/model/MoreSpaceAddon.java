/*
 * Detects and promotes the more-space add-on. Detection resolves the add-on's ACTION_ADDPAD intent
 * and accepts a handler only when its package holds both the read and write settings permissions
 * named in string resources. The prompt shows a toast and opens the add-on's store listing.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import java.util.List;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.settings.IntentUtils;

/**
 * Utility functions for more space addon
 */
public final class MoreSpaceAddon {

	public static void promptMoreSpaceAddon(final Context context) {
		// go to market to search
		Toast.makeText(context, R.string.addon_market_search_toast,
				Toast.LENGTH_LONG).show();
		IntentUtils.openInPlayStore(context,
				"com.calciumion.swipepad.android.addons.morespace", "addon");
	}

	public static boolean isMoreSpaceInstalled(Context context) {
		return resolveActivity(context, new Intent(
				"com.calciumion.swipepad.android.addons.morespace.ACTION_ADDPAD")) != null;
	}

	/**
	 * Returns null if activity cannot be resolved. Checks if the found activity
	 * has enough permission.
	 */
	public static ResolveInfo resolveActivity(Context context, Intent intent) {
		// A null context yields null, so isMoreSpaceInstalled reports false.
		if (context == null)
			return null;
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if (activities != null && activities.size() > 0) {
			for (ResolveInfo info : activities) {
				// Returns the first match in query order that holds both permissions; a package
				// holding only one is skipped.
				if (pm.checkPermission(context
						.getString(R.string.permission_read_settings),
						info.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED
						&& pm.checkPermission(context
								.getString(R.string.permission_write_settings),
								info.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
					return info;
				}
			}
		}
		return null;
	}

}
