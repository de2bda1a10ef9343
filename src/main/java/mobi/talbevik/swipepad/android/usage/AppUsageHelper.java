/*
 * Reports whether the app holds usage access through the app-ops check, and lists recently used
 * packages from the system's daily usage stats. The two calls share no state.
 */
package mobi.talbevik.swipepad.android.usage;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Usage access: whether it is granted, and the packages used most recently.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public final class AppUsageHelper {

	public static boolean hasUsageStatsPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Only MODE_ALLOWED counts. checkOpNoThrow returns any other mode, such as default or
		// ignored, as a value instead of throwing, and all of those give false.
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * Up to count package names of the last day, each once, the most recently used first.
	 */
	public static List<String> getRecentPackageNames(Context context, int count) {
		UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// The stats are copied into a new list so they can be sorted. The window is the last 24
		// hours, 86,400,000 ms back from now.
		List<UsageStats> stats = new ArrayList<UsageStats>(
				manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000L, now));
		Collections.sort(stats, new Comparator<UsageStats>() {
			@Override
			public int compare(UsageStats a, UsageStats b) {
				// The arguments are reversed so the newest lastTimeUsed sorts first.
				return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
			}
		});
		List<String> names = new ArrayList<String>();
		// Stops at count names or when the stats run out, so a count of 0 or less returns an empty
		// list. A package already taken is skipped. For example, entries a, b, a, c with count 2
		// give [a, b].
		for (int i = 0; i < stats.size() && names.size() < count; i++) {
			if (!names.contains(stats.get(i).getPackageName())) {
				names.add(stats.get(i).getPackageName());
			}
		}
		return names;
	}
}
