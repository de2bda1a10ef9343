/*
 * Builds launcher entries from one of two sources: a row of the favorites provider or a recent
 * task. Each entry gets a ShortcutItem holding a title, icon and intent, plus a panelIntent that
 * opens a setup or contextual panel for that entry. For rows, loadLauncherInfo parses the stored
 * intent URI and backfills the row's package column. It then checks that the intent still
 * resolves, loads the item through Prefs, and swaps in themed icons and fixed titles for special
 * actions. refreshIconCache reuses loadLauncherInfo on a group's first three children to paint one
 * stacked icon, writes it to the group's own row and broadcasts a cache-clean request.
 */
package mobi.talbevik.swipepad.android.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import mobi.talbevik.swipepad.android.LauncherSetupActivity;
import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.theme.ThemeManager;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.BitmapIconDrawable;

public final class LauncherItem {

	public boolean pinned = false;
	public boolean hidden = false;

	public long id;
	/**
	 * Creation time in milliseconds; both non-empty constructors reset it to the moment they run.
	 */
	private long timestamp = System.currentTimeMillis();
	public long containerId;
	/**
	 * Null for a row whose intent no longer parses or resolves; the task constructor throws
	 * instead of leaving it null.
	 */
	public ShortcutItem launcherInfo;
	public String title = null;
	public ComponentName component;
	public Intent intent;
	public Intent panelIntent;

	public LauncherItem() {
	}

	/**
	 * Reads one favorites row, so the cursor must already sit on that row; position only travels
	 * into the panel intent.
	 */
	public LauncherItem(Context context, Cursor cursor, int position, long containerId) {
		// Flags is a bit set where 1 marks pinned and 2 marks hidden, so a stored 3 sets both and
		// 0 sets neither.
		int flags  = cursor.getInt(cursor.getColumnIndex("flags"));
		pinned = (flags & 1) != 0;
		hidden = (flags & 2) != 0;
		launcherInfo = loadLauncherInfo(context, cursor);
		timestamp = System.currentTimeMillis();
		// The id must be read before the panel intent below is built, because it travels as the
		// portal id extra.
		id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.containerId = containerId;
		// When no item was resolved, intent stays null and the entry carries only its ids and the
		// panel intent.
		if (launcherInfo != null)
			intent = launcherInfo.intent;

		// Opens the setup screen for this slot; NEW_TASK lets it be started from a context that is
		// not an activity.
		panelIntent = new Intent(context, LauncherSetupActivity.class)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_POSITION", position)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", id)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINER_ID", containerId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Wraps a recent task and throws IllegalArgumentException when Prefs cannot build an item for
	 * the task's base intent.
	 */
	public LauncherItem(Context context, ActivityManager.RecentTaskInfo task) {
		PackageManager packageManager =  context.getPackageManager();
		ResolveInfo info = packageManager.resolveActivity(task.baseIntent, 0);
		pinned = false;
		hidden = false;
		launcherInfo = Prefs.loadActivityItem(packageManager, task.baseIntent, context);
		if (launcherInfo == null)
			throw new IllegalArgumentException("Cannot find the launcher info for task: " + task.baseIntent);
		// An empty title falls back to the owning application's label; a lookup failure is printed
		// and the title stays empty.
		if (launcherInfo.title == null || launcherInfo.title.length() == 0) {
			try {
				ApplicationInfo ai = packageManager.getApplicationInfo(info.activityInfo.packageName, 0);
				launcherInfo.title = ai.loadLabel(packageManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		timestamp = System.currentTimeMillis();
		id = task.id;
		// Task entries use this fixed container id rather than a favorites container.
		containerId = -2L;
		component = task.origActivity;
		// Without the task's original activity, the component falls back to the package's launch
		// activity; any failure there leaves component null.
		if (component == null) {
			try {
				ResolveInfo launcher = packageManager.resolveActivity(packageManager.getLaunchIntentForPackage(info.activityInfo.packageName), 0);
				component = new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			} catch (Exception e) {}
		}
		intent = task.baseIntent;
		if (intent == null)
			throw new IllegalArgumentException("Cannot find the launcher info for task: " + task.baseIntent);

		// Asks the contextual panel to open for the task's package, found by resolving the base
		// intent again.
		panelIntent = new Intent("swipepad.context.ACTION_OPEN_CONTEXTPANEL")
				.putExtra("swipepad.context.EXTRA_PACKAGENAME", context.getPackageManager().resolveActivity(task.baseIntent, 0).activityInfo.packageName);
	}

	/**
	 * Returns null when the stored intent URI fails to parse, or when the intent neither carries
	 * the group action nor resolves to an activity.
	 */
	private static ShortcutItem loadLauncherInfo(Context context, Cursor cursor) {
		int itemType;
		ShortcutItem item = null;

		Intent in = null;
		try {
			in = Intent.parseUri(cursor.getString(cursor.getColumnIndex("intent")), 0);
		} catch (Exception e) {
		}
		if (in != null) {
			try {
				String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
				// An empty packageName column is filled from the intent's package, else its
				// component, and written back to this favorite's row. Any exception here, such as
				// an intent with neither, is ignored and loading continues.
				if (packageName == null || packageName.length() <= 0) {
					packageName = in.getPackage();
					if (packageName == null)
						packageName = in.getComponent().getPackageName(); 
					if (packageName != null) {
						ContentValues values = new ContentValues();
						values.put("packageName", packageName);
						context.getContentResolver().update(
								FavoritesContract.getFavoriteUri(cursor.getLong(cursor.getColumnIndex("_id")), true), values, null, null);
					}
				}
			} catch (Exception e) {
			}
			PackageManager packageManager = context.getPackageManager();
			if (TextUtils.equals("com.calciumion.swipepad.android.addons.morespace.ACTION_OPEN_GROUP", in.getAction()) ||
					packageManager.resolveActivity(in, 0) != null) {
				// Item type 0 is built from the resolved activity; any other type is rebuilt from
				// the icon columns stored in the row.
				itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
				if (itemType == 0)
					item = Prefs.loadActivityItem(packageManager, in, context);
				else
					item = Prefs.loadItemFromCursor(
							cursor, context,
							cursor.getColumnIndex("iconType"),
							cursor.getColumnIndex("iconPackage"),
							cursor.getColumnIndex("iconResource"),
							cursor.getColumnIndex("icon"),
							cursor.getColumnIndex("intent"));

				if (item != null) {
					// The row's title and parsed intent replace whatever the loader produced, and
					// setLocation records the row id and its parent container.
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					item.intent = in;
					item.setLocation(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getLong(cursor.getColumnIndex("container")));

					ThemeManager theme = ThemeManager.getInstance(context);
					String action = in.getAction();
					// Only the first matching branch applies; an ordinary activity keeps the icon
					// and title set above.
					if (TextUtils.equals(action, Intent.ACTION_MAIN) &&
							in.hasCategory(Intent.CATEGORY_HOME)) {
						item.icon = theme.getHomeIcon(context);

					} else if (TextUtils.equals(action, "com.calciumion.swipepad.addons.applauncher.ACTION_START")) {
						item.icon = theme.getAppLauncherIcon(context);
						// setPackage changes the parsed intent in place, pointing the app launcher
						// action at this application.
						item.intent = in.setPackage(context.getPackageName());
						item.title = context.getText(R.string.applauncher_title);

					} else if (TextUtils.equals(action, "swipepad.social.ACTION_QUICK_UPDATE")) {
						item.icon = theme.getQuickPostIcon(context);
						item.title = context.getText(R.string.quick_post);

					} else if (TextUtils.equals(action, "swipepad.context.ACTION_OPEN_CONTEXTPANEL")) {
						item.icon = theme.getContextualIcon(context);
						item.title = context.getText(R.string.contextual);

					} else if (in.getComponent() != null &&
							TextUtils.equals(in.getComponent().getPackageName(), "com.calciumion.keypad")) {
						item.icon = context.getResources().getDrawable(R.drawable.ic_launcher_keypads);

					} else if (TextUtils.equals("com.calciumion.swipepad.android.addons.morespace.ACTION_OPEN_GROUP", action) && 
							(item.icon == null || !(item.icon instanceof BitmapIconDrawable))) {
						// Reached only for a group whose icon is not a BitmapIconDrawable, which
						// then shows the placeholder drawable.
						item.icon = context.getResources().getDrawable(R.drawable.nothing);
					}
				}
			}
		}
		return item;
	}

	/**
	 * Rebuilds the stored icon of a group favorite and returns the number of rows updated; a
	 * negative id returns 0 without touching anything.
	 */
	public static int refreshIconCache(Context context, long favoriteId) {
		if (favoriteId < 0) return 0;
		// Children live in container -1000 minus the group id, so group 5 reads container -1005,
		// at most three rows in position order.
		Cursor cursor = context.getContentResolver().query(FavoritesContract.CONTENT_URI.buildUpon()
				.appendQueryParameter("limit", "3").build(), null, "container=" + (-1000 - favoriteId), null, "position");

		Bitmap target = null;
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			// A 48 dp square; at density 2 it is 96 px, which gives smallPad 24 and bigPad 9.
			int iconSize = (int) (context.getResources().getDisplayMetrics().density * 48);
			target = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			Canvas targetCanvas = new Canvas(target);
			Paint targetPaint = new Paint();
			targetPaint.setAntiAlias(true);
			targetPaint.setDither(true);
			targetPaint.setFilterBitmap(true);
			// Stack up to three child icons, back to front, into one group icon
			for (int i = 2; i >= 0; i--) {
				if (cursor.moveToPosition(i)) {
					ShortcutItem shortcut = LauncherItem.loadLauncherInfo(context, cursor);
					if (shortcut != null) {
						Drawable drawable = shortcut.icon;
						int smallPad = iconSize / 4;
						int bigPad = iconSize / 10;
						Bitmap bitmap = null;
						// Only bitmap-backed icons can be painted; any other drawable leaves its
						// slot empty.
						if (drawable instanceof BitmapDrawable) {
							bitmap = ((BitmapDrawable) drawable).getBitmap();
						} else if (drawable instanceof BitmapIconDrawable) {
							bitmap = ((BitmapIconDrawable) drawable).bm;
						}
						if (bitmap != null) {
							// At 96 px, position 2 is drawn first into (48,0)-(96,48) at alpha
							// 187, then position 1 into (24,9)-(87,72) at 221. Position 0 goes
							// last into (0,18)-(78,96) fully opaque, so the first child sits in
							// front.
							targetPaint.setAlpha(255 - i * 34);
							targetCanvas.drawBitmap(bitmap, null,
									new Rect(smallPad * i, (2 - i) * bigPad, iconSize - bigPad * (2 - i), iconSize - smallPad * i),
									targetPaint);
						}
					}
				}
			}
			cursor.close();
		}

		ContentValues values = new ContentValues();
		// With no children there is no bitmap, so the row points at the placeholder resource
		// (iconType 0); otherwise the composed bitmap is stored with iconType 1.
		if (target == null) {
			values.put("iconType", 0);
			values.put("iconPackage", context.getResources().getResourcePackageName(R.drawable.nothing));
			values.put("iconResource", context.getResources().getResourceName(R.drawable.nothing));
		} else {
			values.put("iconType", 1);
			IntentUtils.putIcon(values, "icon", target);
			target.recycle();
		}
		// Sent only to this package, with the group action as the extra that selects which cached
		// icons to drop.
		context.sendBroadcast(
				new Intent("mobi.talbevik.swipepad.android.ACTION_CLEAN_ICON_CACHE")
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINS", "com.calciumion.swipepad.android.addons.morespace.ACTION_OPEN_GROUP")
				.setPackage(context.getPackageName())
				);
		return context.getContentResolver().update(FavoritesContract.getFavoriteUri(favoriteId, true), values, null, null);
	}

	 @Override
	 public String toString() {
		 // Formats as containerId/id:launcherInfo, so container 3 and id 17 give "3/17:" followed
		 // by the item's own text.
		 return this.containerId + "/" + this.id + ":" + this.launcherInfo;
	 }
}
