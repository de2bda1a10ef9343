/*
 * Works pads, cells and groups through the app's own screens under Robolectric: the pads list, the
 * pad editor, cell setup with its app picker and shortcut flow, group naming and editing, and
 * backup and restore. Results are checked by counting rows in the pads and favorites providers,
 * often after waiting, since edits land asynchronously. Screens started for a result are run in
 * their own right, and their result is handed back to the caller's shadow, which stands in for the
 * round trip. Notes and Mail are installed before each test, and the addon package is installed
 * only in the tests that need it.
 */
package mobi.talbevik.swipepad.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.talbevik.swipepad.android.backup.BackupActivity;
import mobi.talbevik.swipepad.android.backup.RestoreActivity;
import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.widget.DragDropGridView;

/** Pads, cells and groups through the app's own screens, and backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class PadsTest {
    static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");
    static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Main");
    /**
     * Package of the addon that adds pads and groups; without it the screens point to its store
     * page.
     */
    static final String MORESPACE = "com.calciumion.swipepad.android.addons.morespace";

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        Hosts.installApp(NOTES, "Notes");
        Hosts.installApp(MAIL, "Mail");
    }

    @Test
    public void padsListRenamesRefusesABlankNameDeletesAndSendsNewPadToTheStore() {
        // Two pads, with one Mail cell in Work, and region 0 pointing at Work, so its removal can
        // be seen in both the cells and the region value.
        long work = insertPad("Work");
        insertPad("Games");
        insertCell(work, "Mail");
        mobi.talbevik.swipepad.android.model.Prefs.putRegionValue(app, 0, work);
        PadsListActivity activity = Robolectric.buildActivity(PadsListActivity.class).setup().get();
        ListAdapter list = activity.getListAdapter();
        assertEquals(2, list.getCount());

        // The list view's own adapter puts the two pads at positions 1 and 2, while the activity's
        // adapter counts only the two pads.
        View games = activity.getListView().getAdapter().getView(1, null, activity.getListView());
        assertEquals("Games", ((PadRecord) games.getTag()).title);
        View workRow = activity.getListView().getAdapter().getView(2, null, activity.getListView());

        // A name of spaces only is refused with a toast; the next try with "Office" is saved.
        contextItem(activity, R.id.mi_editname, workRow);
        enterAndSave("  ");
        assertEquals(app.getString(R.string.message_edit_pad_empty), ShadowToast.getTextOfLatestToast());
        contextItem(activity, R.id.mi_editname, workRow);
        enterAndSave("Office");
        assertEquals(1, Hosts.count(PadsContract.CONTENT_URI, "key='container' AND title='Office'"));

        // Removing Work deletes its row and its cells and resets region 0, which pointed at it, to
        // -100.
        contextItem(activity, R.id.mi_remove, workRow);
        clickPositive();
        assertEquals(0, Hosts.count(PadsContract.CONTENT_URI, "_id=" + work));
        assertEquals(-100, mobi.talbevik.swipepad.android.model.Prefs.getRegionValue(app, 0));
        assertEquals(0, Hosts.count(FavoritesContract.CONTENT_URI, "container=" + work));

        // With no addon, New opens the addon's store page.
        activity.findViewById(R.id.btnNew).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString()
                .startsWith("market://details?id=" + MORESPACE));
    }

    @Test
    public void padEditorShowsTheCellsInOrderSavesADragAndHelpsOnce() {
        // The default pad holds 12 cells, listed in the same order as positions 0 to 11 in the
        // provider.
        PadEditorActivity editor = openEditor();
        assertEquals(12, editor.pads.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(cellId(i), editor.pads.get(i).id);
        }
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.help_pad_editor), shadowOf(help).getMessage().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.idle(0);

        long first = editor.pads.get(0).id;
        long second = editor.pads.get(1).id;
        // Dragging cell 1 on to cell 0 swaps their positions; the write lands later, hence the
        // wait.
        drag(editor.gridView, 1, 0);
        assertTrue(Hosts.waitUntil(() -> Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + second + " AND position=0") == 1));
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + first + " AND position=1"));

        // a cancelled drag ends there: a later move without a long press moves nothing
        long third = editor.pads.get(2).id;
        // Starts a drag on cell 2 and cancels it; the move and release that follow, with no new
        // long press, must leave cell 2 in place.
        editor.gridView.onItemLongClick(editor.gridView, editor.gridView.getChildAt(2), 2, third);
        touch(editor.gridView, 2, MotionEvent.ACTION_CANCEL);
        Hosts.idle(100);
        touch(editor.gridView, 3, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(third, editor.pads.get(2).id);

        // The help dialog shows only on the first opening, so reopening shows none.
        ShadowAlertDialog.reset();
        openEditor();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cellSetupSavesAnAppOrAShortcutIntoTheCellAndClearsIt() {
        long cell = cellId(0);
        // Option type 1 starts the app picker; the picker runs as its own screen, and its result
        // is handed back to the setup.
        LauncherSetupActivity setup = openSetup(cell, -1);
        ShadowActivity.IntentForResult pick = choose(setup, 1);
        IntentPickerActivity picker = Robolectric.buildActivity(IntentPickerActivity.class, pick.intent).setup().get();
        assertTrue(Hosts.waitUntil(() -> picker.grid.getAdapter() != null));
        for (int i = 0; i < picker.resolvedList.size(); i++) {
            if (picker.resolvedList.get(i).activityInfo.name.equals(NOTES.getClassName())) {
                // Clicks the picker's entry for Notes, matched by its class name.
                picker.grid.performItemClick(null, i, i);
            }
        }
        shadowOf(setup).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The cell now holds Notes with flags 0, and a fresh service shows it as the first grid
        // item.
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + cell + " AND flags=0 AND title='Notes'"));
        PadService service = Robolectric.buildService(PadService.class).create().startCommand(0, 1).get();
        assertEquals("Notes", service.gridItems[0].launcherInfo.title.toString());
        assertEquals(NOTES, service.gridItems[0].intent.getComponent());

        setup = openSetup(cellId(1), -1);
        // Option type 0 asks for a shortcut maker, with ACTION_CREATE_SHORTCUT wrapped in the
        // picker intent.
        pick = choose(setup, 0);
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ComponentName maker = new ComponentName("com.example.docs", "com.example.docs.MakeShortcut");
        // Returning a maker component makes the setup start that maker for a result.
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(maker));
        ShadowActivity.IntentForResult make = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(maker, make.intent.getComponent());
        // The shortcut's intent, name and 48x48 bitmap are stored as the cell's title and intent,
        // with iconType 1 and the icon blob.
        shadowOf(setup).receiveResult(make.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Docs")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        Cursor c = app.getContentResolver().query(FavoritesContract.getFavoriteUri(cellId(1), false), null, null, null, null);
        c.moveToFirst();
        assertEquals("Docs", c.getString(c.getColumnIndex("title")));
        assertTrue(c.getString(c.getColumnIndex("intent")).contains("docs.example"));
        assertEquals(1, c.getInt(c.getColumnIndex("iconType")));
        assertNotNull(c.getBlob(c.getColumnIndex("icon")));
        c.close();

        setup = openSetup(cell, -1);
        // Clearing sets the cell's flags back to 1.
        setup.findViewById(R.id.btnClear).performClick();
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + cell + " AND flags=1"));
    }

    @Test
    public void aNewGroupGetsItsTitleItsItemsAndTheirOrder() {
        long group = cellId(0);
        LauncherSetupActivity setup = openSetup(group, -1);
        // Option type 5 without the addon opens its store page and leaves the cell unchanged with
        // flags 1.
        assertTrue(choose(setup, 5).intent.getDataString().startsWith("market://details?id=" + MORESPACE));
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + group + " AND flags=1"));
        Hosts.installAddon(MORESPACE, MORESPACE + ".ACTION_ADDPAD");
        // With the addon installed, the same option asks for a name; the name screen's result
        // turns the cell into a group titled Games with the open-group intent.
        ShadowActivity.IntentForResult named = choose(setup, 5);
        GroupNameActivity naming = Robolectric.buildActivity(GroupNameActivity.class, named.intent).setup().get();
        enterAndSave("Games");
        shadowOf(setup).receiveResult(named.intent, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + group + " AND title='Games' AND intent LIKE '%ACTION_OPEN_GROUP%'"));

        for (ComponentName component : new ComponentName[] { NOTES, MAIL }) {
            // Cell -1 with the group id adds a new item to that group instead of editing a cell.
            LauncherSetupActivity add = openSetup(-1, group);
            ShadowActivity.IntentForResult pick = choose(add, 1);
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_MAIN).setComponent(component));
        }
        String items = "container=" + (-1000 - group);
        assertEquals(2, Hosts.count(FavoritesContract.CONTENT_URI, items));
        // Once it has items, the group cell gets an icon with iconType 1.
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + group + " AND iconType=1 AND icon IS NOT NULL"));

        GroupEditorActivity editor = Robolectric.buildActivity(GroupEditorActivity.class,
                new Intent().putExtra("swipepad.padeditor.EXTRA_PORTAL_ID", group)).setup().get();
        Hosts.idle(0);
        assertEquals("Games", editor.addButton.getText().toString());
        // The add button shows the group's title, and the grid holds one entry more than the two
        // items.
        assertEquals(3, editor.gridView.getAdapter().getCount());
        // The icon-cache broadcasts are counted before the drag, so a new one after the reorder
        // shows that icons are redrawn.
        int iconRedraws = iconCacheClears();
        drag(editor.gridView, 1, 0);
        assertTrue(Hosts.waitUntil(() -> Hosts.count(FavoritesContract.CONTENT_URI, items + " AND position=0 AND title='Mail'") == 1));
        assertTrue(Hosts.waitUntil(() -> iconCacheClears() > iconRedraws));

        // Renaming to a blank title is refused with a toast, and the stored title stays Games.
        Robolectric.buildActivity(GroupNameActivity.class,
                new Intent().putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", group)).setup();
        enterAndSave(" ");
        assertEquals("Title missing", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "_id=" + group + " AND title='Games'"));

        // a pinned item drawn into another item's recycled row shows neither its title nor its icon
        ContentValues pinned = new ContentValues();
        pinned.put("container", -1000 - group);
        pinned.put("title", "Notes");
        pinned.put("flags", 1);
        pinned.put("itemType", 0);
        pinned.put("position", 2);
        pinned.put("intent", new Intent(Intent.ACTION_MAIN).setComponent(NOTES).toUri(0));
        app.getContentResolver().insert(FavoritesContract.CONTENT_URI, pinned);
        ListAdapter groupItems = editor.gridView.getAdapter();
        assertTrue(Hosts.waitUntil(() -> groupItems.getCount() == 4));
        View row = groupItems.getView(0, null, editor.gridView);
        TextView label = (TextView) row.findViewById(android.R.id.text1);
        assertEquals("Mail", label.getText().toString());
        // Row 0's view is reused for position 2; its label must be emptied and its top drawable
        // removed.
        groupItems.getView(2, row, editor.gridView);
        assertEquals("", label.getText().toString());
        assertNull(label.getCompoundDrawables()[1]);
    }

    @Test
    public void backupAndRestoreBringThePadsBackBehindTheAddon() {
        // The addon is installed first; this test runs backup and restore only with it present.
        Hosts.installAddon(MORESPACE, MORESPACE + ".ACTION_ADDPAD");
        long work = insertPad("Work");
        insertCell(work, "Mail");
        File file = new File(Environment.getExternalStorageDirectory(), "swipepad_backup.db");

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // Backup runs off the main thread; the screen finishes once the file has been written.
        assertTrue(Hosts.waitUntil(backup::isFinishing));
        assertTrue(file.exists());
        assertEquals(app.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());

        // Deletes Work and its cells, so only the restore can bring them back.
        app.getContentResolver().delete(PadsContract.CONTENT_URI, "_id=" + work, null);
        app.getContentResolver().delete(FavoritesContract.CONTENT_URI, "container=" + work, null);
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        clickPositive();
        assertTrue(Hosts.waitUntil(restore::isFinishing));
        // The restored pad may get a new id, so it is looked up by its title.
        Cursor pad = app.getContentResolver().query(PadsContract.CONTENT_URI, null, "key='container' AND title='Work'", null, null);
        assertTrue(pad.moveToFirst());
        long restoredWork = pad.getLong(pad.getColumnIndex("_id"));
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "title='Mail' AND container=" + restoredWork));
        pad.close();

        // pads that took each other's names since the backup get their own cells back
        long games = insertPad("Games");
        insertCell(games, "Notes");
        // The second backup holds Work with Mail and Games with Notes; the two pads then swap
        // names.
        BackupActivity again = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertTrue(Hosts.waitUntil(again::isFinishing));
        renamePad(restoredWork, "Games");
        renamePad(games, "Work");
        restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        clickPositive();
        assertTrue(Hosts.waitUntil(restore::isFinishing));
        // After the restore, the cells follow the pad titles rather than the ids: Mail lands in
        // the pad now named Work, and Notes in the one now named Games.
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "title='Mail' AND container=" + games));
        assertEquals(1, Hosts.count(FavoritesContract.CONTENT_URI, "title='Notes' AND container=" + restoredWork));

        // a backup from a newer version is not restored
        SQLiteDatabase newer = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Version 8 in the backup file's header is enough to make the restore fail with a toast.
        newer.setVersion(8);
        newer.close();
        restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        clickPositive();
        assertTrue(Hosts.waitUntil(restore::isFinishing));
        assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());

        assertTrue(file.delete());
        restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        // With no file, the screen finishes during setup and shows a toast, without a dialog.
        assertTrue(restore.isFinishing());
        assertEquals("Cannot find backup file", ShadowToast.getTextOfLatestToast());
    }

    private PadEditorActivity openEditor() {
        // Starts the editor through its own start method for container -1 and builds it from the
        // intent that was sent. It waits until the adapter exists and the grid has laid out more
        // than one child.
        PadEditorActivity.start(app, -1);
        PadEditorActivity editor = Robolectric.buildActivity(PadEditorActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertTrue(Hosts.waitUntil(() -> editor.padAdapter != null && editor.gridView.getChildCount() > 1));
        return editor;
    }

    private LauncherSetupActivity openSetup(long cell, long group) {
        // Container -1 is always used. A cell of -1 with a group id adds to that group, and a
        // group of -1 edits the given cell.
        return Robolectric.buildActivity(LauncherSetupActivity.class, new Intent()
                .putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", cell)
                .putExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINER_ID", -1L)
                .putExtra("mobi.talbevik.swipepad.android.EXTRA_ADD_TO_GROUP", group)
                .putExtra("mobi.talbevik.swipepad.android.EXTRA_GROUP_TITLE", "Games")).setup().get();
    }

    /** Taps the option with the given type code; returns what the setup starts for a result. */
    private ShadowActivity.IntentForResult choose(LauncherSetupActivity setup, int type) {
        // Options are matched by item id used as a type code, not by position. Returns what the
        // setup then started for a result, or null if it started nothing.
        GridView grid = (GridView) setup.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == type) {
                grid.performItemClick(null, i, type);
            }
        }
        return shadowOf(setup).getNextStartedActivityForResult();
    }

    /** Long-presses a cell and drags it on to another, as a finger does. */
    private static void drag(DragDropGridView grid, int from, int to) {
        // The long press starts the drag directly on the grid; the move and release then happen at
        // the target cell's centre.
        grid.onItemLongClick(grid, grid.getChildAt(from), from, grid.getAdapter().getItemId(from));
        touch(grid, to, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    /** Sends the touch actions at the middle of the cell at position to. */
    private static void touch(DragDropGridView grid, int to, int... actions) {
        // Every action gets the same timestamp and the same centre point of the target cell.
        View target = grid.getChildAt(to);
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : actions) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            grid.onTouch(grid, event);
            event.recycle();
        }
    }

    private static void contextItem(Activity activity, int id, View row) {
        // The menu info gives position 0 and id 0 whatever the row, so the screen must find the
        // pad from the row view it is given.
        activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
    }

    private static void enterAndSave(String text) {
        // Types into the title field of the newest dialog and confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTitle)).setText(text);
        clickPositive();
    }

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so that work the click posts runs before the test's next check.
        Hosts.idle(0);
    }

    private int iconCacheClears() {
        // Counts every clean-icon-cache broadcast sent since the test began.
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("mobi.talbevik.swipepad.android.ACTION_CLEAN_ICON_CACHE".equals(sent.getAction())) n++;
        }
        return n;
    }

    private long insertPad(String title) {
        ContentValues values = new ContentValues();
        values.put("key", "container");
        values.put("title", title);
        // Returns the new pad's id, taken from the insert URI's last segment.
        return Long.parseLong(app.getContentResolver().insert(PadsContract.CONTENT_URI, values).getLastPathSegment());
    }

    private void renamePad(long id, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Updates the pad through its own item URI, by id.
        app.getContentResolver().update(PadsContract.getPairUri(id, true), values, null, null);
    }

    /**
     * Every cell gets the Mail intent; only the title varies.
     */
    private void insertCell(long container, String title) {
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("title", title);
        values.put("flags", 0);
        values.put("itemType", 0);
        values.put("intent", new Intent(Intent.ACTION_MAIN).setComponent(MAIL).toUri(0));
        app.getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
    }

    private long cellId(int position) {
        // Looks up the id of the default pad's cell at the given position; the row must exist.
        Cursor c = app.getContentResolver().query(FavoritesContract.CONTENT_URI, null, "container=-1 AND position=" + position, null, null);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }
}
