/*
 * Drives the launcher's settings provider through the application's ContentResolver and checks the
 * Prefs helpers that read and write through it. One test reads the rows of a freshly created
 * database, others insert, query, update and delete rows through the favorites, pairs
 * (PadsContract) and generics (AppsProvider) URIs, and others check the URI rules and change
 * notices. The last two tests write launcher.db by hand at an older schema version before anything
 * queries the provider. The provider's first open of the file then upgrades it, and the tests
 * check that the old rows survive.
 */
package mobi.talbevik.swipepad.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.talbevik.swipepad.android.Hosts;

/** The settings provider as the manifest registers it, and the Prefs helpers over it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    /**
     * Robolectric gives each test its own application, so the database each test sees starts from
     * what that test does and not from an earlier test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();

    @Test
    public void newDatabaseHoldsTheDefaultPadAndRegion() {
        // container=-1 picks out the default pad. Sorting by position lets the loop check that the
        // stored positions run 0 to 11 with no gap, each equal to the cursor's own position.
        Cursor c = resolver.query(FavoritesContract.CONTENT_URI, null, "container=-1", null, "position");
        assertEquals(12, c.getCount());
        while (c.moveToNext()) {
            int position = c.getInt(c.getColumnIndex("position"));
            assertEquals(c.getPosition(), position);
            // Cells 0 to 10 are empty cells, with flags 1 and no intent. Cell 11 is the contextual
            // panel, with flags 0 and an intent that names its action.
            if (position < 11) {
                assertEquals(1, c.getInt(c.getColumnIndex("flags")));
                assertNull(c.getString(c.getColumnIndex("intent")));
            } else {
                assertEquals(0, c.getInt(c.getColumnIndex("flags")));
                assertEquals("Contextual panel", c.getString(c.getColumnIndex("title")));
                assertTrue(c.getString(c.getColumnIndex("intent")).contains("swipepad.context.ACTION_OPEN_CONTEXTPANEL"));
            }
        }
        c.close();
        // On a new database region 3 reads -1. Region 0 reads -100, the same value the round-trip
        // test gets after deleting a region or storing a non-number, so -100 is what an absent or
        // unreadable region returns.
        assertEquals(-1, Prefs.getRegionValue(app, 3));
        assertEquals(-100, Prefs.getRegionValue(app, 0));
    }

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("title", "pad");
        values.put("container", 7);
        // Container 7 is used by no default row, so the later count of container=7 sees only this
        // row.
        Uri row = resolver.insert(FavoritesContract.CONTENT_URI, values);
        long id = ContentUris.parseId(row);
        Cursor c = resolver.query(FavoritesContract.getFavoriteUri(id, false), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // modifiedDate is not in the inserted values, so a value above zero means the provider
        // stamps it on insert.
        assertTrue(c.getLong(c.getColumnIndex("modifiedDate")) > 0);
        c.close();

        values.clear();
        values.put("title", "renamed");
        assertEquals(1, resolver.update(FavoritesContract.getFavoriteUri(id, true), values, null, null));
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "title='renamed'"));

        ContentValues[] pairs = new ContentValues[3];
        for (int i = 0; i < 3; i++) {
            pairs[i] = new ContentValues();
            pairs[i].put("key", "k" + i);
            pairs[i].put("value", "v" + i);
        }
        // bulkInsert returns how many rows it wrote, which is 3 here.
        assertEquals(3, resolver.bulkInsert(PadsContract.CONTENT_URI, pairs));
        // The limit query parameter caps what the query returns: all three keys match the GLOB,
        // but only 2 rows come back.
        assertEquals(2, Hosts.count(PadsContract.CONTENT_URI.buildUpon().appendQueryParameter("limit", "2").build(),
                "key GLOB 'k[0-9]'"));
        // Delete takes no limit, so it removes all three pairs.
        assertEquals(3, resolver.delete(PadsContract.CONTENT_URI, "key GLOB 'k[0-9]'", null));
        assertEquals(1, resolver.delete(FavoritesContract.getFavoriteUri(id, true), null, null));
        assertEquals(0, Hosts.count(FavoritesContract.CONTENT_URI, "container=7"));

        ContentValues generic = new ContentValues();
        generic.put("kind", "FeaturedApp");
        // The URI that insert returns addresses only the new row, so updating through it changes
        // exactly one row.
        Uri genericRow = resolver.insert(AppsProvider.CONTENT_URI, generic);
        generic.put("text1", "Puzzle");
        assertEquals(1, resolver.update(genericRow, generic, null, null));
        assertEquals(1, Hosts.count(AppsProvider.CONTENT_URI, "text1='Puzzle'"));
    }

    @Test
    public void aRowUriTakesNoSelectionAndLongerPathsAreRefused() {
        // Each throw inside a try turns a call that is wrongly accepted into a failure. The
        // expected exception jumps past the throw.
        try {
            resolver.delete(FavoritesContract.getFavoriteUri(1, true), "flags=1", null);
            throw new AssertionError("a row URI took a selection");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // The path has three segments (table, id, x), which the provider refuses with
            // IllegalArgumentException.
            resolver.query(Uri.parse("content://mobi.talbevik.swipepad.android.settings/favorites/1/x"), null, null, null, null);
            throw new AssertionError("a three-segment path was served");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void notifyFalseSendsNoChangeNotice() {
        ContentValues values = new ContentValues();
        values.put("position", 3);
        // The NO_NOTIFY URI leaves the resolver's record of notified URIs empty. The same update
        // through CONTENT_URI records exactly one notice.
        resolver.update(FavoritesContract.CONTENT_URI_NO_NOTIFY, values, "position=3", null);
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
        resolver.update(FavoritesContract.CONTENT_URI, values, "position=3", null);
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
    }

    @Test
    public void regionAndPairValuesRoundTripThroughPrefs() {
        // Region values round-trip as ints, negative ones included. deleteRegionValue reports one
        // deleted row, after which the read falls back to -100.
        Prefs.putRegionValue(app, 0, 42);
        assertEquals(42, Prefs.getRegionValue(app, 0));
        Prefs.putRegionValue(app, 0, -5);
        assertEquals(-5, Prefs.getRegionValue(app, 0));
        assertEquals(1, Prefs.deleteRegionValue(app, 0));
        assertEquals(-100, Prefs.getRegionValue(app, 0));

        // Region 8 is read from the pair stored under key_touch_bottom. Text that is not a number
        // reads as -100 rather than raising an error.
        Prefs.putPairValue(app, "key_touch_bottom", "not a number");
        assertEquals(-100, Prefs.getRegionValue(app, 8));

        // Writing the same key twice leaves a single row: one delete removes it and the next read
        // gives null.
        Prefs.putPairValue(app, "selectedTheme", "a.theme");
        Prefs.putPairValue(app, "selectedTheme", "b.theme");
        assertEquals("b.theme", Prefs.getPairValue(app, "selectedTheme"));
        assertEquals(1, Prefs.deletePairValue(app, "selectedTheme"));
        assertNull(Prefs.getPairValue(app, "selectedTheme"));
    }

    @Test
    public void versionSixDatabaseIsUpgradedKeepingItsRows() {
        // Builds the version 6 schema at the path the provider opens, with one favorites row, so
        // the upgrade has data to carry.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("launcher.db"), null);
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,packageName TEXT,"
                + "container INTEGER NOT NULL DEFAULT -1,itemType INTEGER,flags INTEGER,iconType INTEGER,"
                + "iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,modifiedDate INTEGER NOT NULL DEFAULT 0,"
                + "displayMode INTEGER, position INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE applaunchers (_id INTEGER PRIMARY KEY,title TEXT,titleCapital TEXT,packageName TEXT,"
                + "intent TEXT,flags INTEGER,icon BLOB,usedTimes INTEGER,modifiedDate INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE pairs (_id INTEGER PRIMARY KEY,key TEXT,value TEXT,title TEXT,flags INTEGER,"
                + "modifiedDate INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE generics (_id INTEGER PRIMARY KEY,int1 INTEGER NOT NULL DEFAULT 0,"
                + "int2 INTEGER NOT NULL DEFAULT 0,int3 INTEGER NOT NULL DEFAULT 0,int4 INTEGER NOT NULL DEFAULT 0,"
                + "int5 INTEGER NOT NULL DEFAULT 0,text1 TEXT,text2 TEXT,text3 TEXT,text4 TEXT,text5 TEXT,kind TEXT,blob1 BLOB)");
        db.execSQL("INSERT INTO favorites (title, container) VALUES ('kept', 5)");
        db.setVersion(6);
        db.close();

        // This count is the provider's first open of the file and runs the upgrade. The read-only
        // reopen then finds version 7 and the PAIR_KEY_INDEX index.
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "title='kept'"));
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(7, db.getVersion());
        Cursor index = db.rawQuery("SELECT name FROM sqlite_master WHERE type='index' AND name=?",
                new String[] { "PAIR_KEY_INDEX" });
        assertEquals(1, index.getCount());
        index.close();
        db.close();
    }

    @Test
    public void versionOneDatabaseIsUpgradedKeepingItsRows() {
        // A version 1 favorites table has an empty column and no flags column. The row written
        // with empty=0 must come through the upgrade with flags=0.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("launcher.db"), null);
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,"
                + "itemType INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,displayMode INTEGER,"
                + "empty INTEGER)");
        db.execSQL("INSERT INTO favorites (title, container, empty) VALUES ('kept', 5, 0)");
        db.setVersion(1);
        db.close();

        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "title='kept' AND flags=0"));
    }
}
