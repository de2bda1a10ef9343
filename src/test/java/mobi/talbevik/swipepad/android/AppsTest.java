/*
 * Robolectric tests that run the app's activities and services against a fake package manager and
 * a main looper that only moves when told. They cover the app launcher grid's title and recent
 * tabs, its context menu and the sync after an uninstall. They also cover the context panel for a
 * given package, StoreRedirectActivity's direct, redirected and timed-out paths, and
 * SummaryService storing featured apps fetched from ReplacementServer. Hosts installs the fake
 * apps and advances the looper.
 */
package mobi.talbevik.swipepad.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import mobi.talbevik.swipepad.android.applauncher.AppLauncherActivity;
import mobi.talbevik.swipepad.android.model.AppDbSync;
import mobi.talbevik.swipepad.android.model.AppsContract;
import mobi.talbevik.swipepad.android.model.AppsProvider;
import mobi.talbevik.swipepad.android.sponsor.StoreRedirectActivity;
import replacement.ReplacementServer;

/** The all-apps launcher, the context panel, store links and the featured summary. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * Three fake launchable apps. The first test gives them update times of 1000, 2000 and 3000,
     * which reverse their alphabetic order on the recent tab.
     */
    static final ComponentName ALPHA = new ComponentName("com.example.alpha", "com.example.alpha.Main");
    static final ComponentName BRAVO = new ComponentName("com.example.bravo", "com.example.bravo.Main");
    static final ComponentName CHARLIE = new ComponentName("com.example.charlie", "com.example.charlie.Main");

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void allAppsGridListsAppsByTitleOrRecentKeepsTheChoiceLaunchesAndDropsUninstalled() {
        // Installed out of title order, so only sorting can put Alpha before Bravo on the title
        // tab. lastUpdateTime gives the recent tab its order.
        install(ALPHA, "Alpha", 1000);
        install(CHARLIE, "Charlie", 3000);
        install(BRAVO, "Bravo", 2000);
        // The launcher is reached through this action, bound to the app's own package. The assert
        // checks that it resolves to AppLauncherActivity.
        Intent action = new Intent("com.calciumion.swipepad.addons.applauncher.ACTION_START").setPackage(app.getPackageName());
        assertEquals(AppLauncherActivity.class.getName(), app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class, action).setup().get();
        GridView grid = (GridView) launcher.findViewById(R.id.gridview);
        // The grid fills asynchronously, so the test polls. The four rows are the three fake apps
        // and the app itself, titled SwipePad.
        assertTrue(Hosts.waitUntil(() -> grid.getAdapter().getCount() == 4));
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "SwipePad"), titles(grid));

        // After the tap, the recent tab lists the newest update first: Charlie at 3000, Bravo at
        // 2000, Alpha at 1000.
        launcher.findViewById(R.id.tabRecent).performClick();
        assertEquals(List.of("Charlie", "Bravo", "Alpha", "SwipePad"), titles((GridView) launcher.findViewById(R.id.gridview)));
        // A fresh activity opens with the recent tab selected, so the tab choice outlives the
        // activity.
        launcher = Robolectric.buildActivity(AppLauncherActivity.class, action).setup().get();
        assertTrue(launcher.findViewById(R.id.tabRecent).isSelected());

        GridView recent = (GridView) launcher.findViewById(R.id.gridview);
        // Running the queued looper work lays out the grid, so getChildAt(0) returns a view.
        Hosts.idle(0);
        View first = recent.getChildAt(0);
        // Tapping the first recent item must start Charlie's launcher activity.
        recent.performItemClick(first, 0, recent.getAdapter().getItemId(0));
        assertEquals(CHARLIE, shadowOf(app).getNextStartedActivity().getComponent());

        // The expected actions in menu-item order are app details settings, a share chooser, a
        // store view and uninstall.
        String[] expected = { Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_DELETE };
        List<String> actions = new ArrayList<>();
        for (int id : new int[] { R.id.mi_appinfo, R.id.mi_share, R.id.mi_market, R.id.mi_uninstall }) {
            // A plain RoboMenuItem carries no menu info, so the override supplies the first row at
            // position 0 as the item the menu acts on.
            launcher.onContextItemSelected(new RoboMenuItem(id) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new AdapterView.AdapterContextMenuInfo(first, 0, 0);
                }
            });
            // Each menu item must start exactly one activity, which is read off before the next
            // item is tried.
            actions.add(shadowOf(app).getNextStartedActivity().getAction());
        }
        assertArrayEquals(expected, actions.toArray());

        // Bravo is removed from the fake package manager. The following sync is expected to delete
        // its row from the apps table.
        shadowOf(app.getPackageManager()).removeActivity(BRAVO);
        shadowOf(app.getPackageManager()).removePackage(BRAVO.getPackageName());
        AppDbSync.syncWithLauncher(app, null);
        Cursor rows = app.getContentResolver().query(AppsContract.CONTENT_URI, null, "packageName=?",
                new String[] { BRAVO.getPackageName() }, null);
        assertEquals(0, rows.getCount());
        rows.close();

        // a row whose stored intent does not parse gets no context menu
        ContentValues broken = new ContentValues();
        // A hand-made row with an intent string that does not parse. With Bravo gone and this row
        // added, the grid again shows four rows.
        broken.put("title", "Broken");
        broken.put("titleCapital", "BROKEN");
        broken.put("intent", "#Intent;S.x;end");
        app.getContentResolver().insert(AppsContract.CONTENT_URI, broken);
        // The grid reloads asynchronously after the insert, so the test polls for the new child
        // count.
        assertTrue(Hosts.waitUntil(() -> recent.getChildCount() == 4));
        View unparsed = null;
        for (int i = 0; i < recent.getChildCount(); i++) {
            // The unparsed row is the child left without a tag. The assertion below expects no
            // context menu for it.
            if (recent.getChildAt(i).getTag() == null) {
                unparsed = recent.getChildAt(i);
            }
        }
        assertFalse(recent.showContextMenuForChild(unparsed));
    }

    @Test
    public void contextPanelActsOnTheGivenAppAndRefusesAnUnknownOne() {
        // installApp gives Alpha the label that the panel's title view must show.
        Hosts.installApp(ALPHA, "Alpha");
        Intent open = new Intent("swipepad.context.ACTION_OPEN_CONTEXTPANEL")
                .putExtra("swipepad.context.EXTRA_PACKAGENAME", ALPHA.getPackageName());
        ContextPanelActivity panel = Robolectric.buildActivity(ContextPanelActivity.class, open).setup().get();
        assertEquals("Alpha", ((TextView) panel.findViewById(R.id.appTitleView)).getText().toString());
        // Indexed by list position. Position 3 holds null and is not clicked by the loop below.
        String[] expected = { Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, null, Intent.ACTION_DELETE };
        for (int position : new int[] { 0, 1, 2, 4 }) {
            // Each tap must start one activity whose action matches the expected entry at the same
            // position.
            panel.getListView().performItemClick(null, position, position);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(expected[position], started.getAction());
        }
        // The panel's web view loads an info page with the package name and the language en as
        // query parameters.
        assertEquals("https://appinfo.example/app.jsp?pname=com.example.alpha&lang=en", shadowOf(panel.webView).getLastLoadedUrl());

        // A package that the package manager does not know makes the panel finish at once and show
        // a toast naming it.
        ContextPanelActivity unknown = Robolectric.buildActivity(ContextPanelActivity.class,
                new Intent(open).putExtra("swipepad.context.EXTRA_PACKAGENAME", "com.example.none")).setup().get();
        assertTrue(unknown.isFinishing());
        assertEquals("Cannot find com.example.none", ShadowToast.getTextOfLatestToast());

        // without the extra, and no other task listed, the panel has no app to show
        ContextPanelActivity noTask = Robolectric.buildActivity(ContextPanelActivity.class,
                new Intent("swipepad.context.ACTION_OPEN_CONTEXTPANEL")).setup().get();
        assertTrue(noTask.isFinishing());
    }

    @Test
    public void storeLinksOpenTheStoreDirectlyAfterARedirectOrAfterTheTimeout() {
        // A market link opens the store directly. The started intent carries the same link and
        // targets the store's package, and the redirect activity finishes.
        StoreRedirectActivity.start(app, "com.example.puzzle", "market://details?id=com.example.puzzle");
        StoreRedirectActivity direct = Robolectric.buildActivity(StoreRedirectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.puzzle", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(direct.isFinishing());

        // A web link is loaded into a WebView, which is the activity's only content child.
        StoreRedirectActivity.start(app, "com.example.puzzle", "http://featured.example/puzzle");
        StoreRedirectActivity redirected = Robolectric.buildActivity(StoreRedirectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) redirected.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://featured.example/puzzle", shadowOf(page).getLastLoadedUrl());
        // Calling the client with a store URL stands in for the page redirecting. The id from that
        // URL, not the one given to start, goes to the store, and true means the WebView does not
        // load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://play.google.com/store/apps/details?id=com.example.other"));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.other"));
        assertTrue(redirected.isFinishing());
        // Nothing more is started after 3.5 s, so the redirect removed the pending timeout
        // message.
        Hosts.idle(3500);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // With no redirect, the timeout fires within 3.5 s and opens the store page of the id
        // given to start.
        StoreRedirectActivity.start(app, "com.example.puzzle", "http://featured.example/puzzle");
        StoreRedirectActivity late = Robolectric.buildActivity(StoreRedirectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Hosts.idle(3500);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example.puzzle"));
        assertTrue(late.isFinishing());
    }

    @Test
    public void summaryStoresTheFeaturedAppsSkipsInstalledOnesAndWaitsThreeHours() throws Exception {
        // Installed beforehand, so it must be missing from the stored featured list, which is
        // expected to hold only the puzzle app.
        Hosts.installApp(new ComponentName("com.example.notes", "com.example.notes.Main"), "Notes");
        // The server is stopped in finally, so a failed assertion does not leave it running.
        ReplacementServer server = ReplacementServer.start();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent start;
            // MainActivity starts several services. The loop drains started services until it
            // reaches SummaryService.
            do {
                start = shadowOf(app).getNextStartedService();
            } while (!SummaryService.class.getName().equals(start.getComponent().getClassName()));
            SummaryService summary = Robolectric.buildService(SummaryService.class, start).create().get();
            // onHandleIntent is called directly, so the fetch and the database writes finish on
            // the test thread before the query.
            summary.onHandleIntent(start);
            // Expects exactly one FeaturedApp row. text2 holds its package name, and blob1 holds
            // the icon bytes, which must equal the icon file the server serves.
            Cursor rows = app.getContentResolver().query(AppsProvider.CONTENT_URI, null, "kind=?", new String[] { "FeaturedApp" }, null);
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("com.example.puzzle", rows.getString(rows.getColumnIndex("text2")));
            try (InputStream icon = ReplacementServer.class.getResourceAsStream("data/featured.example/icons/puzzle.png")) {
                assertArrayEquals(icon.readAllBytes(), rows.getBlob(rows.getColumnIndex("blob1")));
            }
            rows.close();

            // A second run straight away must not ask the summary endpoint again, so its request
            // count stays at 1.
            summary.onHandleIntent(start);
            assertEquals(1, server.requests("featured.example/summary"));
        } finally {
            server.stop();
        }
    }

    /**
     * After installing, sets lastUpdateTime in the package info, the value the recent-tab
     * assertions depend on.
     */
    private void install(ComponentName component, String label, long updated) {
        Hosts.installApp(component, label);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(component.getPackageName()).lastUpdateTime = updated;
    }

    /**
     * Reads each item's title column from the adapter's cursor, in adapter order.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) grid.getAdapter().getItem(i);
            titles.add(row.getString(row.getColumnIndex("title")));
        }
        return titles;
    }
}
