/*
 * Builds the launcher screen under Robolectric against a local replacement server for the update
 * check. It checks when the pad service is started, where each list entry leads, and the update
 * reminder with its one-week snooze. Each test gets a new server before it runs and stops it
 * afterwards. The quick-start flag is written first, so the only dialog that setup can show is the
 * update reminder, which waitForDialog waits for.
 */
package mobi.talbevik.swipepad.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/** The launcher screen as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Path that the update check requests; the server counts requests per path, and the tests
     * expect exactly one per test.
     */
    static final String UPDATE = "updates.example/swipepad/update";

    final Application app = RuntimeEnvironment.getApplication();
    ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Started before any screen is built, since building the main screen sends the update
        // request to it.
        server = ReplacementServer.start();
        // not a first start, which would open the onboarding too
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("mobi.talbevik.swipepad.android.PREF_QUICKSTART_SHOWN1", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsThePadServiceOnlyWhenSwitchedOn() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the switch at its default, building the screen starts the pad service.
        assertEquals(PadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_enable_swipepad), false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains every started-service intent, so none of them may be the pad service, not just
        // the first one.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            assertFalse(PadService.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void entriesOpenTheirScreensTheStoreOrTheAddon() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        click(activity, R.string.title_hotspots);
        assertEquals(HotspotsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The cake entry only records the product it asked billing for; it starts no activity, and
        // nothing counts as bought.
        click(activity, R.string.buy_cake);
        assertEquals("swipepad.cake1", activity.billing.lastRequested);
        assertFalse(activity.billing.isPurchased("swipepad.cake1"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without the addon installed, the entry opens the store page for it; after installing,
        // the same entry starts the addon's configure action instead.
        click(activity, R.string.title_tasking_addon);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString()
                .startsWith("market://details?id=mobi.talbevik.swipepad.tasking.android"));

        Hosts.installAddon("mobi.talbevik.swipepad.tasking.android", "mobi.talbevik.swipepad.tasking.android.ACTION_CONFIGURE");
        click(activity, R.string.title_tasking_addon);
        assertEquals("mobi.talbevik.swipepad.tasking.android.ACTION_CONFIGURE", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void updateReminderShowsForANewerVersionAndLaterWaitsAWeek() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog reminder = waitForDialog();
        assertNotNull(reminder);
        // The negative button snoozes: the stored time must be 604800000 ms (seven days) after
        // now, within a minute of tolerance for the test's own run time.
        reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long remindAfter = activity.prefs.getLong("mobi.talbevik.swipepad.android.PREF_UPDATE_REMIND_AFTER", 0);
        assertEquals(System.currentTimeMillis() + 604800000L, remindAfter, 60000);

        // The old dialog is cleared so it can't count. The second start shows nothing and sends no
        // new request, since the server's count stays at 1.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(waitForDialog());
        assertEquals(1, server.requests(UPDATE));
    }

    @Test
    public void noUpdateReminderForTheSameVersion() {
        // The server answers with versionCode 1, which the test treats as the installed version,
        // so no reminder follows.
        server.answer(UPDATE, "{\"versionCode\": 1}");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(waitForDialog());
        assertEquals(1, server.requests(UPDATE));
    }

    /**
     * Finds the entry by its resolved title and clicks its position; an entry that isn't there
     * fails the test rather than passing as a click that did nothing.
     */
    private void click(MainActivity activity, int title) {
        for (int i = 0; i < activity.items.size(); i++) {
            if (app.getString(title).equals(activity.items.get(i).title)) {
                activity.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + app.getString(title));
    }

    /** Lets the update check finish; returns the dialog it shows, if any. */
    private AlertDialog waitForDialog() {
        // The wait's result is ignored: if no dialog appears before it gives up, this returns
        // null.
        Hosts.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
