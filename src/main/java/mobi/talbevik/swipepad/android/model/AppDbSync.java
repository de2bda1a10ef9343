package mobi.talbevik.swipepad.android.model;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.talbevik.swipepad.android.settings.BitmapScaler;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.BitmapIconDrawable;

/**
 * App table synchronizer
 */
public final class AppDbSync {
	/**
	 * Once this many rows are queued during the walk, they are flushed in one bulkInsert so the
	 * pending list stays small.
	 */
	private static final int BATCH_INSERT_THRESHOLD = 8;

	/**
	 * Reconciles the apps table with the launcher activities by running an edit distance over the
	 * two sorted lists and walking the path back. Synchronized so that two syncs never interleave
	 * their deletes and inserts.
	 */
	public static synchronized void syncWithLauncher(final Context context, final ProgressListener listener) {
		final ContentResolver contentResolver = context.getContentResolver();

		// obtain a list dump of all of the activities in the database
		final Cursor dbQuery = contentResolver.query(AppsContract.CONTENT_URI, null, null, null, null);
		// Each entry reads "package,class:id:title". Sorting by this string puts rows in component
		// order, matching the keys of activityMap.
		final ArrayList<String> dbMap = new ArrayList<String>(dbQuery.getCount());
        while (dbQuery.moveToNext()) {
			try {
				// A row whose stored intent does not parse is logged and left out, so the walk
				// never touches it.
				final Intent intent = Intent.parseUri(dbQuery.getString(dbQuery.getColumnIndex("intent")), 0);
				dbMap.add(
						intent.getComponent().getPackageName() +
								"," +
								intent.getComponent().getClassName() +
								":" +
								dbQuery.getLong(dbQuery.getColumnIndex("_id")) +
								":" +
								dbQuery.getString(dbQuery.getColumnIndex("title")));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		dbQuery.close();

        // obtain a list dump of all of the actual activities in the launcher
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> activityInfos = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), 0);
        final ArrayList<String> activityMap = new ArrayList<String>(activityInfos.size());
        for (final ResolveInfo act : activityInfos)
            activityMap.add(act.activityInfo.packageName + "," + act.activityInfo.name);

        // sort both lists
        Collections.sort(dbMap);
		Collections.sort(activityMap);

		// prepare the matrix and fill in the known states
		final int[][] matrix = new int[dbMap.size() + 1][activityMap.size() + 1];
		for (int i = 0; i <= dbMap.size(); i++) matrix[i][0] = i;
		for (int j = 0; j <= activityMap.size(); j++) matrix[0][j] = j;

		// fill in the rest of the matrix using normal levenshtein distance rules
		for (int j = 1; j <= activityMap.size(); j++) {
			for (int i = 1; i <= dbMap.size(); i++) {
				// Only the component part before the first ':' is compared, so a title change
				// alone costs nothing here and is handled as an update later.
				if (dbMap.get(i - 1).split(":")[0].equals(activityMap.get(j - 1)))
					// no changes needed!
					matrix[i][j] = matrix[i - 1][j - 1];
				else {
					matrix[i][j] = Math.min(matrix[i - 1][j - 1] + 1, Math.min(matrix[i - 1][j] + 1, matrix[i][j - 1] + 1));
				}
			}
		}

		// now follow the path backwards and write/delete accordingly
		int i = dbMap.size();
		int j = activityMap.size();
		// The total edit cost sets the progress maximum. An unchanged step with a title refresh
		// does not advance progress.
		final int maxProgress = matrix[i][j];
		int progress = 1;
        boolean changed = false;
		final ArrayList<ContentValues> inserts = new ArrayList<ContentValues>();
		while (i > 0 || j > 0) {
			// Deletion is chosen when it lies on a cheapest path, then insertion. Once j reaches 0,
			// only deletions are left.
			if ((i > 0) && (j < 1 ||
					matrix[i - 1][j] + 1 == matrix[i][j])) {
				// erase
				contentResolver.delete(AppsContract.getItemUri(Long.parseLong(dbMap.get(i - 1).split(":")[1])), null, null);
				if (listener != null) listener.onProgress(maxProgress, progress);
                i--;
				progress++;
			} else if ((j > 0) && (i < 1 ||
					matrix[i][j - 1] + 1 == matrix[i][j])) {
				// insert
				final String[] componentNames = activityMap.get(j - 1).split(",");
				collectActivityValues(context, componentNames[0], componentNames[1], inserts);
				if (listener != null) listener.onProgress(maxProgress, progress);
                j--;
				progress++;
			} else {
				// update
				i--;
				j--;
				// An equal cell means the components matched, so only the label may need
				// refreshing. Otherwise this was a substitution, done as a delete plus an insert.
				if (matrix[i + 1][j + 1] == matrix[i][j]) {
					// update title
					final String[] componentName = activityMap.get(j).split(",");
					String label = null;
					try {
						// get the new values
                        final String[] dbMapVal = dbMap.get(i).split(":", 3);
                        final String oldLabel = dbMapVal[2];
						final long appId = Long.parseLong(dbMapVal[1]);
						label = packageManager.getActivityInfo(new ComponentName(componentName[0], componentName[1]), 0).loadLabel(packageManager).toString();
                        // only update if the label really did change
						if (!TextUtils.equals(oldLabel, label)) {
                            final ContentValues values = new ContentValues();
							values.put("title", label);
							values.put("titleCapital", label.toUpperCase());
                            // Only label updates set changed. Inserts rely on bulkInsert for
                            // notification, so notifyChange runs only when nothing was inserted.
                            final boolean rowChanged = 0 < contentResolver.update(AppsContract.getItemUri(appId), values, null, null);
                            changed |= rowChanged;
                        }
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					// totally new entity
					contentResolver.delete(AppsContract.getItemUri(Long.parseLong(dbMap.get(i).split(":")[1])), null, null);
					final String[] componentNames = activityMap.get(j).split(",");
					collectActivityValues(context, componentNames[0], componentNames[1], inserts);
					if (listener != null) listener.onProgress(maxProgress, progress);
					progress++;
				}
			}
			if (inserts.size() >= BATCH_INSERT_THRESHOLD) {
				context.getContentResolver().bulkInsert(AppsContract.CONTENT_URI,
						inserts.toArray(new ContentValues[0]));
				inserts.clear();
			}
		}
		if (!inserts.isEmpty()) {
			context.getContentResolver().bulkInsert(AppsContract.CONTENT_URI,
					inserts.toArray(new ContentValues[0]));
		} else if (changed) {
            // notify if there was change in the labels
            contentResolver.notifyChange(AppsContract.CONTENT_URI, null);
        }
	}

	/**
	 * Collect the content values for the specified activity. If the result list
	 * is provided, the values are collected in a list. If result list is null,
	 * all of the values are bulk inserted into the database immediately.
	 */
	@SuppressLint("NewApi")
	public static void collectActivityValues(
			final Context context,
			final String packageName,
			final String activityName,
			final ArrayList<ContentValues> resultList) {
		final PackageManager manager = context.getPackageManager();
		// this may query multiple resolvers if componentName is not specified
		final List<ResolveInfo> activityInfo;

		// With both names given, the query targets exactly that launcher activity. With only the
		// package, every launcher activity in that package is collected.
		if (packageName != null && activityName != null) {
		    // if we have a package and activity combination, this one is easy and exact
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(packageName, activityName);
            activityInfo = manager.queryIntentActivities(intent, 0);
        } else if (packageName != null) {
            // if we only have the package, we will yield ALL activities in that package
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            activityInfo = manager.queryIntentActivities(intent, 0);
        } else {
            // no package name, nothing to query
		    activityInfo = null;
        }

		if (activityInfo == null || activityInfo.isEmpty()) {
			// No launch resolver found for this app, abort
			return;
		}

		// A missing package still lets rows be built, and the current time is then used as the
		// modified date.
		PackageInfo packageInfo = null;
		try {
			packageInfo = manager.getPackageInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// package info is optional
		}

		int idx = 0;
		final ContentValues[] values = new ContentValues[activityInfo.size()];

		for (ResolveInfo resolveInfo : activityInfo) {
			try {
			    // prepare the icon bitmap from the scaled drawable
                Bitmap icon = null;
                {
                    Drawable d = resolveInfo.loadIcon(manager);
                    d = BitmapScaler.scaleDrawable(d, context);
                    if (d instanceof BitmapIconDrawable) {
                        icon = ((BitmapIconDrawable) d).bm;
                    } else if (d instanceof BitmapDrawable) {
                        icon = ((BitmapDrawable) d).getBitmap();
                    }
                }

                // Any per-activity failure skips the activity in the catch below.
                final String title = resolveInfo.loadLabel(manager).toString();

				values[idx] = new ContentValues();
				values[idx].put("title", title);
				values[idx].put("titleCapital", title.toUpperCase());
				values[idx].put("packageName", packageName);

                long modifiedDate = System.currentTimeMillis();
				// lastUpdateTime exists only above API level 8.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && packageInfo != null) {
				    try {
                        modifiedDate = packageInfo.lastUpdateTime;
                    } catch (Exception e) {
				        // keep the current time
                    }
                }
				values[idx].put("modifiedDate", modifiedDate);
                values[idx].put(
						"intent",
						new Intent(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_LAUNCHER)
								.setClassName(
										resolveInfo.activityInfo.packageName,
										resolveInfo.activityInfo.name)
								.toUri(0));

				if (icon != null)
					IntentUtils.putIcon(values[idx], "icon", icon);

				if (resultList != null) {
					resultList.add(values[idx]);
				}

                idx++;
			} catch (final Exception e) {
                // skip activities that cannot be loaded
			}
		}

		if (resultList == null) {
			// Skipped activities leave null slots at the end of the array. Those slots are handed
			// to bulkInsert as they are.
			context.getContentResolver().bulkInsert(AppsContract.CONTENT_URI, values);
		}
	}

	/**
	 * Remove the specified package from the apps database
	 */
	public static synchronized void removePackage(final Context context,
			final String packageName,
			final boolean updatePads) {
		// clear cache items containing package name
		context.sendBroadcast(
				(new Intent("mobi.talbevik.swipepad.android.ACTION_CLEAN_ICON_CACHE"))
						.putExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINS", packageName)
						.setPackage(context.getPackageName()));

		// Only favorites with container values of -1000 or lower are removed for this package.
		if (updatePads) {
			// remove all favorites linked to specified package name
			context.getContentResolver().delete(
					FavoritesContract.CONTENT_URI,
					"packageName=? AND container<=-1000",
					new String[] { String.valueOf(packageName) });
		}

		// remove the associated DB row
		context.getContentResolver().delete(
				AppsContract.CONTENT_URI,
				"packageName=?",
				new String[] { String.valueOf(packageName) });
	}
}
