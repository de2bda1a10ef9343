/*
 * Opens launcher.db at schema version 7 and builds its four tables: favorites, applaunchers, pairs
 * and generics. A fresh database first tries to copy rows from an older settings provider, and if
 * nothing is copied it seeds twelve favorites slots and one pairs entry. Upgrades run as a chain
 * of steps, each guarded by the version the previous step reached, so one failed step stops every
 * later step. If the chain ends short of 7, all four tables are dropped and onCreate rebuilds
 * them, discarding stored data.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import mobi.talbevik.swipepad.android.R;

/**
 * Entry point for creating, upgrading, and accessing the launcher database.
 * 
 */
final class LauncherDbHelper extends SQLiteOpenHelper {
    /**
     * Kept for the string resources used in the seed rows and for the content resolver that reads
     * and deletes the old favorites.
     */
    private final Context context;

    /**
     * Creates a new LauncherDbHelper.
     * 
     * @param context Context used to A) open or create the database file and B) to
     *            access the old database if it exists
     */
    LauncherDbHelper(Context context) {
        // Version 7 must match the last step of onUpgrade, because the platform calls onCreate for
        // a new file and onUpgrade when the stored version is lower. No cursor factory is
        // supplied.
        super(context, "launcher.db", null, 7);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Log.d("SwipePadProvider", "creating new launcher database");
        // This favorites layout must stay identical to the one rebuilt in the version 1 upgrade
        // step, which is why that path can skip adding packageName later.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,packageName TEXT,"
                + "container INTEGER NOT NULL DEFAULT -1,itemType INTEGER,flags INTEGER,iconType INTEGER,"
                + "iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,"
                + "modifiedDate INTEGER NOT NULL DEFAULT 0,"
                + "displayMode INTEGER, position INTEGER NOT NULL DEFAULT 0);");

        // Same columns as the table added by the version 2 upgrade step.
        db.execSQL("CREATE TABLE applaunchers (_id INTEGER PRIMARY KEY,title TEXT,titleCapital TEXT,"
                + "packageName TEXT,intent TEXT,flags INTEGER,icon BLOB,usedTimes INTEGER,"
                + "modifiedDate INTEGER NOT NULL DEFAULT 0);");

        // Same columns as the table added by the version 3 upgrade step; the seed row below writes
        // into it.
        db.execSQL("CREATE TABLE pairs (_id INTEGER PRIMARY KEY,key TEXT,value TEXT,"
                + "title TEXT,flags INTEGER,"
                + "modifiedDate INTEGER NOT NULL DEFAULT 0);");

        // Same layout as the table the version 5 upgrade step creates.
        db.execSQL("CREATE TABLE generics (_id INTEGER PRIMARY KEY,int1 INTEGER NOT NULL DEFAULT 0,"
                + "int2 INTEGER NOT NULL DEFAULT 0,int3 INTEGER NOT NULL DEFAULT 0,"
                + "int4 INTEGER NOT NULL DEFAULT 0,int5 INTEGER NOT NULL DEFAULT 0,"
                + "text1 TEXT,text2 TEXT,text3 TEXT,text4 TEXT,text5 TEXT,kind TEXT,blob1 BLOB);");

        // Indexes are built only after all four tables exist, matching the final upgrade step.
        LauncherProvider.createIndexes(db);

        // Populate favorites table with initial favorites, first from old db
        if (!migrateOldDatabase(db)) {
            // Seeds twelve slots. Positions 0 to 10 are disabled with flags 1, the value
            // disableItem in Prefs also writes, and position 11 is an enabled item that opens the
            // context panel.
            ContentValues values = new ContentValues();
            // Disabled placeholder items
            for (int i = 0; i < 11; i++) {
                values.clear();
                values.put("container", -1);
                values.put("position", i);
                values.put("flags", 1);
                values.put("modifiedDate", System.currentTimeMillis());
                db.insert("favorites", null, values);
            }
            values.clear();
            // The contextual item has itemType 1, the type loadItemFromCursor in Prefs assigns to
            // shortcut rows, and its intent is stored as a URI string.
            values.put("title", context.getString(R.string.contextual));
            values.put("intent", new Intent(
                    "swipepad.context.ACTION_OPEN_CONTEXTPANEL").toUri(0));
            values.put("itemType", 1);
            values.put("container", -1);
            values.put("position", 11);
            values.put("flags", 0);
            values.put("modifiedDate", System.currentTimeMillis());
            db.insert("favorites", null, values);

            values.clear();
            // One pairs row maps the key_touch_toprighthalf key to -1, which is stored as text
            // because value is a TEXT column.
            values.put("key", context.getString(R.string.key_touch_toprighthalf));
            values.put("value", -1);
            db.insert("pairs", null, values);
        }
    }

    /**
     * Tries to restore favorites from old database.
     * 
     * @param db The database to write converted favorites to.
     * @return Whether or not it was successful restoring from the old database.
     */
    private boolean migrateOldDatabase(SQLiteDatabase db) {
        Log.d("SwipePadProvider", "converting database from an older format, but not onUpgrade");
        // Any failure of the query is swallowed and leaves cursor null, which is treated as
        // nothing to migrate.
        Uri uri = Uri.parse("content://settings/old_favorites?notify=true");
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
        } catch (Exception e) {
            // Ignore
        }

        // We already have a favorites database in the old provider
        if (cursor != null && cursor.getCount() > 0) {
            // The cursor is closed in finally even when copyOldRows throws, for example when a
            // required column is absent.
            boolean converted;
            try {
                converted = copyOldRows(db, cursor) > 0;
            } finally {
                cursor.close();
            }
            // Old rows are deleted only after at least one row was committed here. A rolled-back
            // copy returns false and keeps them, so onCreate falls back to the seed data.
            if (converted) {
                resolver.delete(uri, null, null);
            }
            return converted;
        }

        // An empty cursor still has to be closed before failure is reported.
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Copies every row of the old cursor into favorites, keeping each old _id, and returns the
     * number inserted, or 0 if any insert fails. getColumnIndexOrThrow makes any missing column
     * throw before anything is written.
     */
    private static int copyOldRows(SQLiteDatabase db, Cursor cursor) {
        final int idIndex = cursor.getColumnIndexOrThrow("_id");
        final int intentIndex = cursor.getColumnIndexOrThrow("intent");
        final int titleIndex = cursor.getColumnIndexOrThrow("title");
        final int iconTypeIndex = cursor.getColumnIndexOrThrow("iconType");
        final int iconIndex = cursor.getColumnIndexOrThrow("icon");
        final int iconPackageIndex = cursor.getColumnIndexOrThrow("iconPackage");
        final int iconResourceIndex = cursor.getColumnIndexOrThrow("iconResource");
        final int containerIndex = cursor.getColumnIndexOrThrow("container");
        final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
        final int uriIndex = cursor.getColumnIndexOrThrow("uri");
        final int displayModeIndex = cursor.getColumnIndexOrThrow("displayMode");
        final int emptyIndex = cursor.getColumnIndexOrThrow("flags");
        final int modifiedDateIndex = cursor.getColumnIndexOrThrow("modifiedDate");

        // All rows are read into memory first, with the array sized by getCount, so the cursor is
        // fully consumed before the transaction starts.
        ContentValues[] rows = new ContentValues[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues(cursor.getColumnCount());
            values.put("_id", cursor.getLong(idIndex));
            values.put("intent", cursor.getString(intentIndex));
            values.put("title", cursor.getString(titleIndex));
            values.put("iconType", cursor.getInt(iconTypeIndex));
            values.put("icon", cursor.getBlob(iconIndex));
            values.put("iconPackage", cursor.getString(iconPackageIndex));
            values.put("iconResource", cursor.getString(iconResourceIndex));
            values.put("container", cursor.getInt(containerIndex));
            values.put("itemType", cursor.getInt(itemTypeIndex));
            values.put("uri", cursor.getString(uriIndex));
            values.put("displayMode", cursor.getInt(displayModeIndex));
            values.put("flags", cursor.getInt(emptyIndex));
            values.put("modifiedDate", cursor.getLong(modifiedDateIndex));
            rows[i++] = values;
        }

        db.beginTransaction();
        int total = 0;
        try {
            int numValues = rows.length;
            for (i = 0; i < numValues; i++) {
                // Returning inside the try skips setTransactionSuccessful, so endTransaction rolls
                // back every earlier insert. With five rows and a failure on the third, nothing is
                // kept and 0 is returned.
                if (db.insert("favorites", null, rows[i]) < 0) {
                    return 0;
                } else {
                    total++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return total;
    }

    /**
     * Upgrade database.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SwipePadProvider", "onUpgrade triggered");
        // version tracks how far the chain got, and each step advances it only on success.
        // Example: starting from 3, a failing pairs creation leaves version at 3, steps 4 to 6 are
        // skipped and the tables are rebuilt.
        int version = oldVersion;
        if (version < 2) {
            db.beginTransaction();
            try {
                // The version 1 table is renamed and its rows are copied into a new favorites
                // table with the current layout, with the old empty column mapped onto flags. All
                // of this runs in one transaction, so a failure leaves the old table as it was.
                db.execSQL("ALTER TABLE favorites RENAME TO oldFavorites;");
                db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,packageName TEXT,"
                        + "container INTEGER NOT NULL DEFAULT -1,itemType INTEGER,flags INTEGER,iconType INTEGER,"
                        + "iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,"
                        + "modifiedDate INTEGER NOT NULL DEFAULT 0,"
                        + "displayMode INTEGER, position INTEGER NOT NULL DEFAULT 0);");

                String selectFrom = "SELECT _id, intent, title, container, itemType, iconType, icon, "
                        + "iconPackage, iconResource, displayMode, empty FROM oldFavorites;";
                db.execSQL("INSERT INTO favorites(_id, intent, title, container, itemType, iconType, icon,"
                        + " iconPackage, iconResource, displayMode, flags) " + selectFrom);
                db.execSQL("DROP TABLE oldFavorites;");
                db.setTransactionSuccessful();
                // Set only after setTransactionSuccessful; an SQLException is logged and leaves
                // version below 2, which ends in the full rebuild.
                version = 2;
            } catch (SQLException ex) {
                Log.e("SwipePadProvider", ex.getMessage(), ex);
            } finally {
                db.endTransaction();
            }
        }

        // From here on, steps run without a transaction and swallow any exception, so a failure
        // shows only as version not advancing.
        if (version == 2) {
            try {
                db.execSQL("CREATE TABLE applaunchers (_id INTEGER PRIMARY KEY,"
                        + "title TEXT,"
                        + "titleCapital TEXT,"
                        + "packageName TEXT,"
                        + "intent TEXT,"
                        + "flags INTEGER,"
                        + "icon BLOB,"
                        + "usedTimes INTEGER,"
                        + "modifiedDate INTEGER NOT NULL DEFAULT 0);");
                version = 3;
            } catch (Exception ex) {
                // do nothing
            }
        }

        if (version == 3) {

            try {
                ContentValues values = new ContentValues();
                values.clear();
                values.put("container", -1);
                values.put("modifiedDate", System.currentTimeMillis());
                // Resets container to -1 on every favorites row before the pairs table is added.
                db.update("favorites", values, null, null);
                db.execSQL("CREATE TABLE pairs (_id INTEGER PRIMARY KEY,"
                        + "key TEXT,"
                        + "value TEXT,"
                        + "title TEXT,"
                        + "flags INTEGER,"
                        + "modifiedDate INTEGER NOT NULL DEFAULT 0);");
                version = 4;
            } catch (Exception ex) {
                // do nothing
            }
        }

        if (version == 4) {
            try {
                // The table rebuilt from version 1 already has the column.
                if (oldVersion >= 2)
                    db.execSQL("ALTER TABLE favorites ADD COLUMN packageName TEXT;");
                // version advances to 5 whether the ALTER ran or was skipped.
                version = 5;
            } catch (Exception ex) {
                // do nothing
            }
        }
        // Adds the generics table with the same layout onCreate uses.
        if (version == 5) {
            try {
                db.execSQL("CREATE TABLE generics (_id INTEGER PRIMARY KEY,int1 INTEGER NOT NULL DEFAULT 0,"
                        + "int2 INTEGER NOT NULL DEFAULT 0,int3 INTEGER NOT NULL DEFAULT 0,"
                        + "int4 INTEGER NOT NULL DEFAULT 0,int5 INTEGER NOT NULL DEFAULT 0,"
                        + "text1 TEXT,text2 TEXT,text3 TEXT,text4 TEXT,text5 TEXT,kind TEXT,blob1 BLOB);");
                version = 6;
            } catch (Exception ex) {
                // do nothing
            }
        }
        if (version == 6) {
            try {
                // Index creation is the last step; once it succeeds, the schema matches what
                // onCreate builds at version 7.
                LauncherProvider.createIndexes(db);
                version = 7;
            } catch (Exception ex) {
                // do nothing
            }
        }
        // Any version other than 7 here means some step failed. Every table is dropped and
        // onCreate rebuilds them, which retries migration from the old provider and otherwise
        // reseeds the defaults.
        if (version != 7) {
            Log.w("SwipePadProvider", "Destroying all old data.");
            db.execSQL("DROP TABLE IF EXISTS favorites");
            db.execSQL("DROP TABLE IF EXISTS applaunchers");
            db.execSQL("DROP TABLE IF EXISTS pairs");
            db.execSQL("DROP TABLE IF EXISTS generics");
            onCreate(db);
        }
    }
}
