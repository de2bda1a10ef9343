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
 * Utility functions for tasking addon
 */
public final class TaskingAddon {

	public static void promptTaskingAddon(final Context context) {
		// go to market to search
		Toast.makeText(context, R.string.addon_market_search_toast,
				Toast.LENGTH_LONG).show();
		IntentUtils.openInPlayStore(context,
				"mobi.talbevik.swipepad.tasking.android", "addon");
	}

	/**
	 * Returns null if activity cannot be resolved. Checks if the found activity
	 * has enough permission.
	 */
	public static ResolveInfo resolveActivity(Context context, Intent intent) {
		// A null context yields null without querying the package manager.
		if (context == null)
			return null;
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if (activities != null && activities.size() > 0) {
			for (ResolveInfo info : activities) {
				// Only the read settings permission is required, unlike MoreSpaceAddon, which also
				// needs write.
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
