/*
 * Robolectric tests open each settings screen the way a user would, through its entry in
 * MainActivity's item list. They change a preference there and check two things: the value stored
 * through Prefs, and its effect on a freshly started PadService, on ThemeManager or on the addon
 * entries. The install helper registers a package with ShadowPackageManager and gives it a
 * Resources object that knows exactly one resource name. The packageBroadcast helper hands package
 * intents to the receiver that the manifest declares. Several actions complete asynchronously, so
 * their assertions come after a Hosts.idle or Hosts.waitUntil call.
 */
package mobi.talbevik.swipepad.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import mobi.talbevik.swipepad.android.model.AppDbSync;
import mobi.talbevik.swipepad.android.model.AppsContract;
import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.preference.AboutActivity;
import mobi.talbevik.swipepad.android.preference.BlacklistActivity;
import mobi.talbevik.swipepad.android.preference.ConditionActivity;
import mobi.talbevik.swipepad.android.preference.LookFeelActivity;
import mobi.talbevik.swipepad.android.theme.ThemeManager;
import mobi.talbevik.swipepad.android.theme.ThemeSelectorActivity;
import replacement.ReplacementServer;

/** The settings screens as the launcher screen opens them, and what the pad service takes from them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This component is installed as an ordinary launcher app in several tests. Its package name
     * also builds the blacklist preference key and the apps-table row filter.
     */
    static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lookAndFeelStoresLabelsAndTransparencyAndOffersNoWallpaperToUnpaidUsers() {
        LookFeelActivity look = open(LookFeelActivity.class, R.string.look_feel);
        // The wallpaper preference is expected to be absent from this screen in the default setup.
        assertNull(look.findPreference(app.getString(R.string.key_bg_wallpaper)));

        ((ListPreference) look.findPreference(app.getString(R.string.key_label_position))).setValue("-1");
        Hosts.idle(0);
        // List values are stored as strings. The pad service is expected to parse this one to the
        // int -1 when it starts.
        assertEquals("-1", Prefs.getPairValue(app, app.getString(R.string.key_label_position)));
        PadService service = Robolectric.buildService(PadService.class).create().startCommand(0, 1).get();
        assertEquals(-1, service.gridAdapter.labelPosition);

        // Transparency is not stored by the preference itself. Its click listener opens a dialog
        // with a seek bar, and the dialog's buttons write or clear the value under a longer key
        // than the preference key.
        Preference transparency = look.findPreference("key_background_transparency");
        transparency.getOnPreferenceClickListener().onPreferenceClick(transparency);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(100);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button stores the seek bar's progress of 100 as the string "100".
        assertEquals("100", Prefs.getPairValue(app, "mobi.talbevik.swipepad.android.KEY_BACKGROUND_TRANSPARENCY"));
        transparency.getOnPreferenceClickListener().onPreferenceClick(transparency);
        // The neutral button removes the stored value instead of writing a default, so it reads
        // back as null.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertNull(Prefs.getPairValue(app, "mobi.talbevik.swipepad.android.KEY_BACKGROUND_TRANSPARENCY"));
        Preference iconPack = look.findPreference("key_iconpack");
        iconPack.getOnPreferenceClickListener().onPreferenceClick(iconPack);
        // The icon pack chooser is expected to use the preference's own title as its dialog title.
        assertEquals(iconPack.getTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aCheckedBlacklistBoxHidesTheHotspotsOverThatApp() {
        // The app is installed before the screen opens so that it appears in the list. The list
        // fills later, which is why the key is awaited with waitUntil.
        Hosts.installApp(NOTES, "Notes");
        BlacklistActivity blacklist = open(BlacklistActivity.class, R.string.title_blacklist);
        String key = "blacklist/" + NOTES.getPackageName();
        assertTrue(Hosts.waitUntil(() -> blacklist.findPreference(key) != null));
        ((CheckBoxPreference) blacklist.findPreference(key)).setChecked(true);
        Hosts.idle(0);
        assertEquals("true", Prefs.getPairValue(app, key));

        // Notes is made the foreground app before the pad service starts, so the service's check
        // runs against a blacklisted package.
        Hosts.setForeground(NOTES.getPackageName());
        PadService service = Robolectric.buildService(PadService.class).create().startCommand(0, 1).get();
        Hosts.idle(2500);
        // Only the top-right half is checked, and it must be INVISIBLE rather than GONE.
        assertEquals(android.view.View.INVISIBLE, service.hotspotOverlay.topRightHalf.getVisibility());
    }

    @Test
    public void switchingSwipePadOffInTheConditionalSwitchesStopsThePadService() {
        // The service is already running before the switch changes, so stopping itself can only
        // come from the preference change.
        PadService service = Robolectric.buildService(PadService.class).create().startCommand(0, 1).get();
        ConditionActivity conditions = open(ConditionActivity.class, R.string.conditional_switches);
        ((CheckBoxPreference) conditions.findPreference(app.getString(R.string.key_enable_swipepad))).setChecked(false);
        Hosts.idle(0);
        assertEquals("false", Prefs.getPairValue(app, app.getString(R.string.key_enable_swipepad)));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chosenThemeAndIconPackAreStoredAndNamedAndAnUninstalledOneFallsBack() {
        // The theme package is recognised through its preview drawable, and the icon pack package
        // through a resource named appfilter.
        install("com.example.theme", "Ocean", "swipepad_theme_preview", R.drawable.preview);
        install("com.example.icons", "Squares", "appfilter", R.xml.about);

        Preference theme = open(LookFeelActivity.class, R.string.look_feel).findPreference("key_theme");
        ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class, theme.getIntent()).setup().get();
        // The load task fills the list on its own thread; the click waits for its onPostExecute.
        assertTrue(Hosts.waitUntil(() -> selector.findViewById(R.id.progress).getVisibility() == View.GONE));
        // One theme package is installed and the list shows two rows. Position 1 must be the
        // installed theme, as the stored package name checked next confirms.
        assertEquals(2, selector.getListAdapter().getCount());
        selector.getListView().performItemClick(null, 1, 1);
        assertEquals("com.example.theme", Prefs.getPairValue(app, "selectedTheme"));
        Robolectric.buildService(PadService.class).create().startCommand(0, 1);
        // ThemeManager is a per-application singleton, and the freshly started pad service is
        // expected to load the stored selection into it.
        assertEquals("com.example.theme", ThemeManager.getInstance(app).themePackage);

        LookFeelActivity look = open(LookFeelActivity.class, R.string.look_feel);
        assertEquals("Ocean", look.findPreference("key_theme").getSummary().toString());
        Preference iconPack = look.findPreference("key_iconpack");
        iconPack.getOnPreferenceClickListener().onPreferenceClick(iconPack);
        // Item 1 in the chooser is expected to be the icon pack package installed above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Hosts.idle(0);
        assertEquals("com.example.icons", Prefs.getPairValue(app, "selectedIconpack"));
        assertEquals("Squares", iconPack.getSummary().toString());

        // A package that is not installed is stored directly. The screen is then expected to fall
        // back to the default summary and remove the stored value.
        Prefs.putPairValue(app, "selectedTheme", "com.example.gone");
        Hosts.idle(0);
        assertEquals(app.getString(R.string.defaultsel), look.findPreference("key_theme").getSummary().toString());
        assertNull(Prefs.getPairValue(app, "selectedTheme"));
    }

    @Test
    public void aboutShowsTheServersLikeCountAndTheTerms() throws Exception {
        // The server is stopped in finally so that no later test or step can reach it.
        ReplacementServer server = ReplacementServer.start();
        try {
            AboutActivity about = open(AboutActivity.class, R.string.about);
            Preference like = about.findPreference("key_like_on_facebook");
            assertTrue(Hosts.waitUntil(() -> like.getSummary() != null));
            // The summary is expected to be built from the like count that the server returns,
            // 1234 here.
            assertEquals("1234 likes", like.getSummary().toString());
        } finally {
            server.stop();
        }
        // This second screen is built after the server has stopped, so the terms dialog is checked
        // without any server.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Preference terms = about.findPreference("key_tos");
        terms.getOnPreferenceClickListener().onPreferenceClick(terms);
        assertEquals("Terms of Services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void packageBroadcastsReachTheAppsTableThePadTheAddonEntriesAndTheTheme() throws Exception {
        Hosts.installApp(NOTES, "Notes");
        // The apps table is synced first so that the broadcasts later have a notes row to keep or
        // delete.
        AppDbSync.syncWithLauncher(app, null);
        ContentValues cell = new ContentValues();
        cell.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(NOTES).toUri(0));
        cell.put("itemType", 0);
        cell.put("title", "Notes");
        // The launcher cell at container -1, position 0 is pointed at notes, which the pad shows
        // as gridItems[0].
        app.getContentResolver().update(FavoritesContract.CONTENT_URI, cell, "container=-1 AND position=0", null);
        install("com.example.theme", "Ocean", "swipepad_pad_title_color", R.color.addon);
        Prefs.putPairValue(app, "selectedTheme", "com.example.theme");
        AddonsActivity addons = open(AddonsActivity.class, R.string.title_addons);
        Preference keypad = addons.findPreference("key_kaypads");
        // While the keypad app is not installed, its entry links to its market page.
        assertEquals("market://details?id=com.calciumion.keypad", keypad.getIntent().getDataString());
        Preference dynamicPads = addons.findPreference(app.getString(R.string.key_dynamicpads_addon));
        assertEquals("market://details?id=mobi.talbevik.swipepad.tasking.android", dynamicPads.getIntent().getDataString());
        PadService service = Robolectric.buildService(PadService.class).create().startCommand(0, 1).get();
        Hosts.idle(0);
        assertNotNull(service.gridItems[0].launcherInfo);
        assertEquals(app.getColor(R.color.addon), service.titleView.getCurrentTextColor());

        String notesRow = "packageName='" + NOTES.getPackageName() + "'";
        // A removal flagged as replacing must keep the apps row.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, NOTES.getPackageName(), true);
        assertEquals(1, Hosts.count(AppsContract.CONTENT_URI, notesRow));
        // Notes is removed from the package manager first, so the receiver sees the package gone,
        // then deletes the row and clears the pad cell.
        shadowOf(app.getPackageManager()).removeActivity(NOTES);
        shadowOf(app.getPackageManager()).removePackage(NOTES.getPackageName());
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, NOTES.getPackageName(), false);
        assertEquals(0, Hosts.count(AppsContract.CONTENT_URI, notesRow));
        assertNull(service.gridItems[0].launcherInfo);
        Hosts.installApp(NOTES, "Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, NOTES.getPackageName(), false);
        assertEquals(1, Hosts.count(AppsContract.CONTENT_URI, notesRow));

        Hosts.installApp(new ComponentName("com.calciumion.keypad", "com.calciumion.keypad.Main"), "Keypad S");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.calciumion.keypad", false);
        // The same keypad preference object is checked again, so the receiver must update the
        // entry in place to point at the installed app.
        assertEquals("com.calciumion.keypad", keypad.getIntent().getComponent().getPackageName());
        Hosts.installAddon("mobi.talbevik.swipepad.tasking.android", "mobi.talbevik.swipepad.tasking.android.ACTION_CONFIGURE");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "mobi.talbevik.swipepad.tasking.android", false);
        // Once the dynamic pads addon is installed, the entry's intent is expected to resolve to
        // this app's HotspotsActivity instead of the market.
        assertEquals(HotspotsActivity.class.getName(),
                app.getPackageManager().resolveActivity(dynamicPads.getIntent(), 0).activityInfo.name);

        // Reinstalling the selected theme maps its title colour name to a different colour. A
        // replacing broadcast must then recolour the title of the pad service that is already
        // running.
        install("com.example.theme", "Ocean", "swipepad_pad_title_color", R.color.promoted);
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.theme", true);
        assertEquals(app.getColor(R.color.promoted), service.titleView.getCurrentTextColor());
    }

    /** Opens a screen through its entry on the launcher screen. */
    private <T extends PreferenceActivity> T open(Class<T> screen, int entry) {
        // Entries are matched by title. The assertion on the target class makes a wrongly wired
        // menu entry fail here instead of opening another screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (MenuEntry item : main.items) {
            if (app.getString(entry).equals(item.title)) {
                assertEquals(screen.getName(), item.intent.getComponent().getClassName());
                return Robolectric.buildActivity(screen, item.intent).setup().get();
            }
        }
        // No entry carried the given title, so the screen cannot be reached from the launcher
        // screen.
        throw new AssertionError("no entry " + app.getString(entry));
    }

    /** Installs a package whose resources hold one resource of the given name. */
    private void install(String packageName, String label, String resourceName, int resourceId) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registering the PackageInfo lets the package be found by its name and shown with the
        // given label.
        shadowOf(app.getPackageManager()).installPackage(info);
        Resources own = app.getResources();
        // These resources share this app's assets, so only getIdentifier differs. The one given
        // name maps to the given id and every other name returns 0, which Resources treats as not
        // found. For example, "swipepad_pad_title_color" resolves to R.color.addon, which is then
        // read from this app's own resources.
        ShadowPackageManager.resources.put(packageName, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return resourceName.equals(name) ? resourceId : 0;
            }
        });
    }

    /**
     * Delivers a package broadcast as the system does, to the receiver that the manifest declares
     * for it (Robolectric's own delivery leaves out a manifest filter's data scheme).
     */
    private void packageBroadcast(String action, String packageName, boolean replacing) throws Exception {
        // The data is a package: URI carrying the package name, and EXTRA_REPLACING tells the
        // receiver whether this is an update.
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match, or the broadcast would go to an unclear
        // target.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        Hosts.idle(0);
    }

    /**
     * This helper takes platform AlertDialogs, which the settings screens show, unlike the
     * support-library dialogs handled in the permission tests.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Hosts.idle(0);
    }
}
