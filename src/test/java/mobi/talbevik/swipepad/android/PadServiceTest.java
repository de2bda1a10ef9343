/*
 * Runs the overlay pad service directly under Robolectric and drives it with synthetic touches on
 * its hotspot windows. It covers hotspot windows per region, the pad shown by a slow drag,
 * launching by a release over a cell, flings, blacklist polling, the recent-tasks and contacts
 * pads, group panels, rotation and the boot receiver. Each test writes preferences or content rows
 * first and then calls startService, which creates and starts the service and idles the main
 * looper. The touch helpers share eventTime, which each ACTION_DOWN resets and the tests advance
 * by hand, so the gaps they add set a gesture's speed. cellX and cellY convert a pad cell's screen
 * centre into the hotspot's own coordinates.
 */
package mobi.talbevik.swipepad.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.widget.PortalView;
import mobi.talbevik.swipepad.android.widget.RegionView;

/** The overlay service as the app starts it: hotspots, the pad, launching and the pads it shows. */
@RunWith(RobolectricTestRunner.class)
public class PadServiceTest {
    /**
     * Installed before every test under the label "Notes"; launch, recent-task, blacklist and
     * group cases all point at it.
     */
    static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    PadService service;
    /**
     * Event time of the gesture in progress: set by touch on ACTION_DOWN, then advanced by callers
     * to space out later events.
     */
    long eventTime;

    @Before
    public void installNotesApp() {
        Hosts.installApp(NOTES, "Notes");
    }

    @Test
    public void addsOneHotspotWindowPerSetRegionAndStopsWhenSwitchedOff() {
        // Region 8 is set on top of the default values; the window manager must then hold exactly
        // two RegionView windows.
        Prefs.putRegionValue(app, 8, -1);
        startService();

        int regions = 0;
        // Counts only RegionView windows, so the pad's own window is not included in the total.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof RegionView) regions++;
        }
        assertEquals(2, regions);
        assertNotNull(service.hotspotOverlay.topRightHalf);
        assertNotNull(service.hotspotOverlay.bottomCenter);
        assertNull(service.hotspotOverlay.topLeft);
        assertEquals(R.id.notification_padservice, shadowOf(service).getLastForegroundNotificationId());

        // Switching off through preferences is enough: once the looper idles, the service stops
        // itself without a new start command.
        Prefs.putPairValue(app, app.getString(R.string.key_enable_swipepad), "false");
        Hosts.idle(0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void releasingOverAnAppCellAfterHalfASecondStartsIt() {
        putCell(0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(NOTES));
        startService();
        RegionView hotspot = service.hotspotOverlay.topRightHalf;

        // The first drag selects cell 0 with status 1, but a release with no wait over it starts
        // nothing.
        PortalView cell = dragToCell(hotspot, 0);
        assertTrue(cell.isSelected());
        assertEquals(1, cell.getStatus());
        touch(hotspot, MotionEvent.ACTION_UP, cellX(hotspot, 0), cellY(0));
        assertNull(shadowOf(app).getNextStartedActivity());

        dragToCell(hotspot, 0);
        // The second time, 400 ms of looper time pass over the cell before the release, which then
        // starts Notes and hides the pad.
        Hosts.idle(400);
        touch(hotspot, MotionEvent.ACTION_UP, cellX(hotspot, 0), cellY(0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NOTES, started.getComponent());
        assertEquals(View.GONE, service.padView.getVisibility());
    }

    @Test
    public void aFlingStartsNothingAndHidesTheHotspotsForAWhile() {
        startService();
        RegionView hotspot = service.hotspotOverlay.topRightHalf;
        // A fast swipe: the touch moves from x 6 to x -250, 256 px, in 20 ms of event time, so it
        // counts as a fling rather than a drag.
        touch(hotspot, MotionEvent.ACTION_DOWN, 6, 60);
        eventTime += 10;
        touch(hotspot, MotionEvent.ACTION_MOVE, -150, 80);
        eventTime += 10;
        touch(hotspot, MotionEvent.ACTION_UP, -250, 90);

        assertEquals(View.GONE, service.padView.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.INVISIBLE, hotspot.getVisibility());
        // The hotspot stays hidden for a while after the fling and is visible again 1300 ms later.
        Hosts.idle(1300);
        assertEquals(View.VISIBLE, hotspot.getVisibility());
    }

    @Test
    public void hotspotsHideOverABlacklistedAppAndReturnWhenItLeaves() {
        // The blacklist entry is keyed by "blacklist/" plus the package name; the hotspot hides
        // only after 2500 ms of polling while that app is in the foreground.
        Prefs.putPairValue(app, "blacklist/" + NOTES.getPackageName(), "true");
        Hosts.setForeground(NOTES.getPackageName());
        startService();
        Hosts.idle(2500);
        assertEquals(View.INVISIBLE, service.hotspotOverlay.topRightHalf.getVisibility());

        Hosts.setForeground("com.example.other");
        // Another 2500 ms after a different package takes the foreground, the poll shows the
        // hotspot again.
        Hosts.idle(2500);
        assertEquals(View.VISIBLE, service.hotspotOverlay.topRightHalf.getVisibility());
    }

    @Test
    public void recentTasksPadListsTheRecentTasks() {
        installTaskingAddon();
        // The -2 value, which the hotspot list shows as recent tasks, is set on region 3, the
        // region that the top-right half hotspot opens here.
        Prefs.putRegionValue(app, 3, -2);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.id = 17;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(NOTES);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(task));
        startService();

        touch(service.hotspotOverlay.topRightHalf, MotionEvent.ACTION_DOWN, 6, 60);
        // The task list is built on the service's background thread; that looper must run before
        // the main one, so the result is posted and bound to the grid.
        shadowOf(service.backgroundThread.getLooper()).idle();
        Hosts.idle(0);
        assertEquals(service.recentTasksAdapter, service.padGrid.getAdapter());
        assertEquals(1, service.recentTasksAdapter.getCount());
        assertEquals("Notes", service.recentTasksAdapter.getItem(0).launcherInfo.title.toString());
        assertEquals(app.getString(R.string.pad_title_recent), service.titleView.getText().toString());
    }

    @Test
    public void contactsPadListsTheContactsOfTheContactsSource() {
        installTaskingAddon();
        // Registers the fixed provider under the authority that the contacts pad queries.
        Robolectric.setupContentProvider(ContactsSource.class, "com.calciumion.swipepad.dynamicpad.contacts");
        Prefs.putRegionValue(app, 3, -4);
        startService();

        dragOut(service.hotspotOverlay.topRightHalf);
        assertEquals(service.frequentAdapter, service.padGrid.getAdapter());
        // Both contact rows become cells, Ann first and Bob second.
        assertEquals(2, service.padGrid.getChildCount());
        assertEquals("Ann", ((PortalView) service.padGrid.getChildAt(0)).getPortalText().getText().toString());
        assertEquals("Bob", ((PortalView) service.padGrid.getChildAt(1)).getPortalText().getText().toString());
    }

    @Test
    public void groupCellOpensTheGroupPanelWhoseItemsCanBeAddedAndRemoved() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("swipepad.service.dialog.PREF_QUICK_START", false).commit();
        // A group cell has no component, so putCell stores it with itemType 1 and titles it
        // "Group".
        long groupId = putCell(0, new Intent("com.calciumion.swipepad.android.addons.morespace.ACTION_OPEN_GROUP"));
        ContentValues item = new ContentValues();
        // Items of a group live in the container -1000 minus the group cell's id; for a cell with
        // id 5 that is -1005.
        item.put("container", -1000 - groupId);
        item.put("itemType", 0);
        item.put("title", "Notes");
        item.put("flags", 0);
        item.put("intent", new Intent(Intent.ACTION_MAIN).setComponent(NOTES).toUri(0));
        long itemId = Long.parseLong(app.getContentResolver().insert(FavoritesContract.CONTENT_URI, item).getLastPathSegment());
        startService();

        RegionView hotspot = service.hotspotOverlay.topRightHalf;
        dragToCell(hotspot, 0);
        Hosts.idle(400);
        touch(hotspot, MotionEvent.ACTION_UP, cellX(hotspot, 0), cellY(0));
        Hosts.idle(0);
        assertEquals(View.VISIBLE, service.groupPanel.getVisibility());
        assertEquals("Group", service.groupTitle.getText().toString());
        // The one stored item plus one more entry; clicking position 1 starts the setup for adding
        // to this group, with its id and title as extras.
        assertEquals(2, service.groupGrid.getAdapter().getCount());

        service.onItemClick(service.groupGrid, null, 1, -1);
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(groupId, setup.getLongExtra("mobi.talbevik.swipepad.android.EXTRA_ADD_TO_GROUP", 0));
        assertEquals("Group", setup.getStringExtra("mobi.talbevik.swipepad.android.EXTRA_GROUP_TITLE"));

        // A long press on item 0, with its row id, starts the dialog screen; confirming it deletes
        // the group's only item.
        assertTrue(service.onItemLongClick(service.groupGrid, service.groupGrid.getChildAt(0), 0, itemId));
        Intent remove = shadowOf(app).getNextStartedActivity();
        PadServiceDialog dialog = Robolectric.buildActivity(PadServiceDialog.class, remove).setup().get();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.idle(0);
        assertTrue(dialog.isFinishing());
        Cursor c = app.getContentResolver().query(FavoritesContract.CONTENT_URI, null, "container=" + (-1000 - groupId), null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void rotationSwapsTheGridColumnsAndScreenOffStopsTheBlacklistPolling() {
        Prefs.putPairValue(app, "blacklist/" + NOTES.getPackageName(), "true");
        startService();
        dragOut(service.hotspotOverlay.topRightHalf);
        // Portrait gives 3 columns; the configuration change hides the open pad, and the next drag
        // shows it with 4.
        assertEquals(3, service.padGrid.getNumColumns());
        android.content.res.Configuration landscape = new android.content.res.Configuration(app.getResources().getConfiguration());
        landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        assertEquals(View.GONE, service.padView.getVisibility());
        dragOut(service.hotspotOverlay.topRightHalf);
        assertEquals(4, service.padGrid.getNumColumns());

        // Message 100 on the UI handler is pending while an app is blacklisted; a screen-off
        // broadcast removes it and a screen-on broadcast posts it again.
        assertTrue(service.uiHandler.hasMessages(100));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Hosts.idle(0);
        assertFalse(service.uiHandler.hasMessages(100));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Hosts.idle(0);
        assertTrue(service.uiHandler.hasMessages(100));
    }

    @Test
    public void aPadIsFilledUpWithPlaceholdersAndItsPositionsRenumbered() {
        // Container 7 gets rows at positions 0, 1 and 3, leaving a gap at 2 and stopping short of
        // 5.
        for (int position : new int[] { 0, 1, 3 }) {
            ContentValues cell = new ContentValues();
            cell.put("container", 7);
            cell.put("position", position);
            app.getContentResolver().insert(FavoritesContract.CONTENT_URI, cell);
        }
        // ensureItems returns a cursor, which is closed here at once.
        PadService.ensureItems(app, 7, 5).close();
        // Five rows must result: two placeholders are added, and sorted by position then _id each
        // row's position equals its index 0 to 4.
        Cursor c = app.getContentResolver().query(FavoritesContract.CONTENT_URI, null, "container=7", null, "position, _id");
        assertEquals(5, c.getCount());
        while (c.moveToNext()) {
            assertEquals(c.getPosition(), c.getInt(c.getColumnIndex("position")));
        }
        c.close();
    }

    @Test
    public void bootStartsTheServiceUnlessSwitchedOff() {
        // The receiver is called directly with the boot action; the service is started only while
        // the switch is not off.
        new PadReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_swipepad), false).commit();
        new PadReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Contacts as the dynamic-pad contacts addon serves them. */
    public static class ContactsSource extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { 1, "ann", "Ann", 0, 2000, 9 });
            cursor.addRow(new Object[] { 2, "bob", "Bob", 0, 1000, 3 });
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    void startService() {
        // Start id 1 is delivered once; idling then lets the hotspot windows be added before the
        // test touches them.
        service = Robolectric.buildService(PadService.class).create().startCommand(0, 1).get();
        Hosts.idle(0);
    }

    void installTaskingAddon() {
        Hosts.installAddon("mobi.talbevik.swipepad.tasking.android", "mobi.talbevik.swipepad.tasking.android.ACTION_CONTEXT_VIEW");
    }

    /** Puts an intent into a cell of the default pad; a group cell is titled Group. Returns its id. */
    long putCell(int position, Intent intent) {
        ContentValues values = new ContentValues();
        values.put("intent", intent.toUri(0));
        values.put("itemType", intent.getComponent() == null ? 1 : 0);
        values.put("title", "Group");
        values.put("flags", 0);
        app.getContentResolver().update(FavoritesContract.CONTENT_URI, values, "container=-1 AND position=" + position, null);
        Cursor c = app.getContentResolver().query(FavoritesContract.CONTENT_URI, null, "container=-1 AND position=" + position, null, null);
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    /**
     * Only ACTION_DOWN reads the clock; later actions reuse eventTime as the caller left it, and
     * each event is recycled after the service has seen it.
     */
    void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            eventTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
        service.onTouch(view, event);
        event.recycle();
    }

    /** Drags slowly out of a right-edge hotspot, so that the pad shows. */
    void dragOut(RegionView hotspot) {
        touch(hotspot, MotionEvent.ACTION_DOWN, 6, 60);
        eventTime += 200;
        touch(hotspot, MotionEvent.ACTION_MOVE, -20, 60);
        Hosts.idle(150);
    }

    /** Drags out of the hotspot and on to a cell of the pad, slowly; returns the cell. */
    PortalView dragToCell(RegionView hotspot, int index) {
        dragOut(hotspot);
        eventTime += 300;
        touch(hotspot, MotionEvent.ACTION_MOVE, cellX(hotspot, index), cellY(index));
        Hosts.idle(0);
        return (PortalView) service.padGrid.getChildAt(index);
    }

    /** A cell's centre in the coordinates of the right-edge upper hotspot. */
    float cellX(View hotspot, int index) {
        Rect cell = new Rect();
        service.padGrid.getChildAt(index).getGlobalVisibleRect(cell);
        return cell.centerX() - service.dragIndicator.getMeasuredWidth() + hotspot.getMeasuredWidth();
    }

    /**
     * Moves the centre into hotspot y by subtracting the zone inset and the hotspot height.
     */
    float cellY(int index) {
        Rect cell = new Rect();
        service.padGrid.getChildAt(index).getGlobalVisibleRect(cell);
        return cell.centerY() - TouchZoneManager.inset - TouchZoneManager.hotspotHeight;
    }
}
