/*
 * Static helpers that read and write launcher data through the FavoritesContract and PadsContract
 * URIs and build ShortcutItem objects with loaded icons. Icons are kept in the shared iconCache
 * keyed by intent URI string. Favorites rows are switched through the flags column: 0 enables a
 * row, 1 disables it, and the 2 bit is set or cleared separately by a read followed by a write.
 * The region and pair helpers store string values in the pairs table by key, either updating an
 * existing row or inserting a new one.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.Collator;

import mobi.talbevik.swipepad.android.settings.BitmapScaler;
import mobi.talbevik.swipepad.android.widget.BitmapIconDrawable;

public final class Prefs {

    /**
     * Static and keyed by intent URI string, so a resolved activity and a stored shortcut with the
     * same intent share one cached icon.
     */
    public static final IconCache iconCache = new IconCache();
    private static final Collator collator = Collator.getInstance();

    /**
     * Builds an item for the activity that the given intent resolves to.
     * 
     * @param pm the package manager
     * @param intent the start intent to load
     * @param context a valid context
     * @return a ShortcutItem with a loaded icon and title, or null if the intent does not resolve
     */
    public static ShortcutItem loadActivityItem(PackageManager pm, Intent intent, Context context) {
        // resolveActivity with no flags returns null when no activity matches, and the caller then
        // gets null.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        ShortcutItem item = null;

        if (resolveInfo == null) {
            // return invalid item
            return item;
        }

        // load resource information
        item = new ShortcutItem();
        ActivityInfo info = resolveInfo.activityInfo;
        // The intent URI string is the cache key; on a miss the activity icon is loaded, scaled
        // and stored.
        String uri = intent.toUri(0);
        item.icon = iconCache.get(uri);
        if (item.icon == null) {
            item.icon = BitmapScaler.scaleDrawable(info.loadIcon(pm), context);
            iconCache.put(uri, item.icon);
        }

        // The title falls back to the activity label when it is empty, and to an empty string if
        // the label is null, so the returned title is never null.
        if (item.title == null || item.title.length() == 0) {
            item.title = info.loadLabel(pm);
        }
        if (item.title == null) {
            item.title = "";
        }

        // Resolved activities get itemType 0, while rows read by loadItemFromCursor get 1.
        item.itemType = 0;

        return item;
    }

    /**
     * Make a ShortcutItem object for a shortcut row of the cursor, loading its icon
     * from a resource or from the stored bitmap.
     */
    public static ShortcutItem loadItemFromCursor(Cursor c, Context context, int iIconType, int iIconPackage,
            int iIconResource, int iIcon, int iIntent) {
        PackageManager pm = context.getPackageManager();
        ShortcutItem item = new ShortcutItem();
        item.itemType = 1;
        // Column indexes are passed in so the caller looks them up once per cursor. The icon type
        // selects the source: 0 means a resource in another package, 1 a stored bitmap, and any
        // other value the default activity icon.
        String intentUri = c.getString(iIntent);
        switch (c.getInt(iIconType)) {
            case 0:
                String packageName = c.getString(iIconPackage);
                String resourceName = c.getString(iIconResource);

                item.icon = iconCache.get(intentUri);

                if (item.icon == null) {
                    try {
                        Resources resourcesMain = pm.getResourcesForApplication(packageName);
                        // With a null type and package, getIdentifier needs the full
                        // package:type/entry name stored in iconResource. Any failure, such as a
                        // missing package, gives the default icon, which is not cached, so the
                        // lookup is tried again on the next load.
                        item.icon = BitmapScaler.scaleDrawable(resourcesMain.getDrawable(resourcesMain
                                .getIdentifier(resourceName, null, null)), context);
                        iconCache.put(intentUri, item.icon);
                    } catch (Exception e) {
                        item.icon = pm.getDefaultActivityIcon();
                    }
                }
                // The resource names are recorded even when loading the icon failed.
                item.iconResource = new Intent.ShortcutIconResource();
                item.iconResource.packageName = packageName;
                item.iconResource.resourceName = resourceName;
                item.hasCustomIcon = false;
                break;

            case 1:
                item.icon = iconCache.get(intentUri);

                if (item.icon == null) {
                    try {
                        // A null blob throws on data.length and also falls back to the uncached
                        // default icon.
                        byte[] data = c.getBlob(iIcon);
                        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
                        item.icon = new BitmapIconDrawable(BitmapScaler.scaleBitmap(icon, context));
                        iconCache.put(intentUri, item.icon);
                    } catch (Exception e) {
                        item.icon = pm.getDefaultActivityIcon();
                    }
                }
                item.isHidden = true;
                // Only a decoded bitmap can be written back as the custom icon.
                item.hasCustomIcon = item.icon instanceof BitmapIconDrawable;
                break;

            default:
                item.icon = pm.getDefaultActivityIcon();
                item.hasCustomIcon = false;
                break;
        }
        return item;
    }

    /**
     * Enable an item in the database.
     * 
     * @param context applicationcontext
     * @param item ItemInfo
     * @return the number of updated rows
     */
    public static int enableItem(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        // fillValues writes the item's columns first, so the flags value put next overrides any
        // flags it set. The row updated is the one whose id is item.screen, using the notifying
        // URI.
        item.fillValues(values);
        values.put("flags", 0);
        return cr.update(FavoritesContract.getFavoriteUri(item.screen, true), values, null, null);
    }

    /**
     * Disable an item in the database
     * 
     * @param context ApplicationContext
     * @param id long
     */
    public static void disableItem(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // flags is replaced outright with 1, discarding a 2 bit set by setItemFlagBit; enableItem
        // likewise replaces it with 0.
        values.put("flags", 1);
        cr.update(FavoritesContract.getFavoriteUri(id, true), values, null, null);
    }

    public static void setItemFlagBit(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        // The read uses the non-notifying URI and the write uses the notifying one. Example: flags
        // 1 becomes 3, and if no row matches, flags stays 2 for an update that has no row to
        // change.
        Cursor c = cr.query(FavoritesContract.getFavoriteUri(id, false), new String[] {
            "flags"
        }, null, null, null);
        int flags = 2;
        if (c.moveToFirst()) {
            flags = c.getInt(0) | 2;
        }
        c.close();
        ContentValues values = new ContentValues();
        values.put("flags", flags);
        cr.update(FavoritesContract.getFavoriteUri(id, true), values, null, null);
    }

    public static void clearItemFlagBit(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(FavoritesContract.getFavoriteUri(id, false), new String[] {
            "flags"
        }, null, null, null);
        ContentValues values = new ContentValues();
        // Updates only when the 2 bit is set, so clearing an unset bit writes nothing: 3 becomes
        // 1, while 1 is left alone.
        if (c.moveToFirst() && (c.getInt(0) & 2) > 0) {
            values.put("flags", c.getInt(0) & (~2));
            cr.update(FavoritesContract.getFavoriteUri(id, true), values, null, null);
        }
        c.close();
    }

    public static long getRegionValue(Context context, int region) {
        ContentResolver cr = context.getContentResolver();
        // Looks up the pairs row whose key is the region's label.
        Cursor c = cr.query(PadsContract.CONTENT_URI, null, "key=?",
                new String[] {
                    TouchGesture.getKeyLabel(context, region)
                }, null);

        if (c.moveToFirst()) {
            try {
                // A value that does not parse as a long is treated like a missing row, and both
                // cases return -100.
                long id = Long.parseLong(c.getString(c.getColumnIndex("value")));
                c.close();
                return id;
            } catch (Exception e) {

            }
        }
        // not found
        c.close();
        return -100;
    }

    public static void putRegionValue(Context context, int region, long id) {
        ContentValues cv = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(PadsContract.CONTENT_URI, null, "key=?",
                new String[] {
                    TouchGesture.getKeyLabel(context, region)
                }, null);

        cv.put("key", TouchGesture.getKeyLabel(context, region));
        cv.put("value", Long.toString(id));
        cv.put("title", "region");
        // Only the first row with this key is updated, addressed by its _id; otherwise a new row
        // is inserted with title region.
        if (c.moveToFirst()) {
            cr.update(PadsContract.getPairUri(c.getLong(c.getColumnIndex(PadsContract._ID)), true), cv,
                    null, null);
        } else {
            cr.insert(PadsContract.CONTENT_URI, cv);
        }

        c.close();
    }

    public static int deleteRegionValue(Context context, int region) {
        ContentResolver cr = context.getContentResolver();
        // Deletes every row with the region's label and returns how many were removed.
        return cr.delete(PadsContract.CONTENT_URI, "key=?", new String[] {
            TouchGesture.getKeyLabel(context, region)
        });
    }

    public static String getPairValue(Context context, String key) {
        ContentResolver cr = context.getContentResolver();
        // The projection puts value at index 1; the method returns null when no row has the key.
        Cursor c = cr.query(PadsContract.CONTENT_URI, new String[] {
                "key", "value"
        }, "key=?", new String[] {
            key
        }, null);
        String value = null;

        if (c.moveToFirst()) {
            value = c.getString(1);
        }

        c.close();
        return value;
    }

    public static void putPairValue(Context context, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        // Updates every row with this key and inserts only when none was updated, so repeated
        // calls keep a single row per key unless duplicates already exist.
        int rows = context.getContentResolver().update(PadsContract.CONTENT_URI, cv, "key=?",
                new String[] {
                    key
                });
        if (rows <= 0) {
            context.getContentResolver().insert(PadsContract.CONTENT_URI, cv);
        }
    }

    public static int deletePairValue(Context context, String key) {
        ContentResolver cr = context.getContentResolver();
        return cr.delete(PadsContract.CONTENT_URI, "key=?", new String[] {
            key
        });
    }
}
