/*
 * Robolectric tests drive the three permission flows of the app and check the intents each one
 * starts. Each flow runs in two stages. First the request side starts a system settings screen or
 * a permission prompt. Then the monitor service or result callback receives the recorded intent
 * and decides where to go once the permission is granted or denied. Shadow state such as the
 * overlay flag, the app-ops mode, usage stats and granted permissions is changed between the
 * stages so the second stage sees the new answer.
 */
package mobi.talbevik.swipepad.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import mobi.talbevik.swipepad.android.tutorial.OnBoardingActivity;

/** The permission screens and monitors: drawing over other apps, usage access and calls. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * The application's shadow records started activities and services in queues that
     * getNextStartedActivity and getNextStartedService read from in order, one entry per call.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawOverMonitorOpensTheScreenToReturnToOnceGranted() {
        // One request is expected to start two things: the overlay settings screen, taken from the
        // activity queue, and the monitor service, taken from the service queue.
        DrawOverPermissionMonitorService.requestDrawOverPermission(app, DrawOverPermissionMonitorService.EXTRA_RETURN_TO_ONBOARDING);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // Robolectric only records started services, so this intent is kept and later handed to a
        // service that the test builds itself.
        Intent monitor = shadowOf(app).getNextStartedService();

        // The overlay flag is set only after the request, so the monitor's first check already
        // finds the permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        DrawOverPermissionMonitorService service = Robolectric.buildService(DrawOverPermissionMonitorService.class, monitor).create().get();
        // Calling onHandleIntent directly runs the monitor on this thread, so the activity it
        // starts is already queued when the next line reads it.
        service.onHandleIntent(monitor);
        assertEquals(OnBoardingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usageAccessDialogOpensTheSettingsWithAMonitorOrFinishes() {
        // This intent is what the monitor is expected to start once access is granted, with a
        // package extra added.
        Intent returnTo = new Intent("swipepad.context.ACTION_OPEN_CONTEXTPANEL");
        Intent ask = new Intent(app, UsageStatsPermissionActivity.class).putExtra(UsageStatsPermissionMonitorService.EXTRA_RETURN_TO, returnTo);
        UsageStatsPermissionActivity activity = Robolectric.buildActivity(UsageStatsPermissionActivity.class, ask).setup().get();
        // The positive button should open the usage access settings, start the monitor and finish
        // the dialog activity, and the next three assertions check all of these.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(UsageStatsPermissionMonitorService.class.getName(), monitor.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The same request intent is reused for a fresh activity to cover the cancel path.
        UsageStatsPermissionActivity cancelled = Robolectric.buildActivity(UsageStatsPermissionActivity.class, ask).setup().get();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        // The earlier settings intent was already taken from the queue, so null here means the
        // negative button started no activity at all.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Granted: the monitor opens the context panel for the third most recent app.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        // Entry i is last used i seconds before now, which orders recency as settings, this app,
        // notes, older.
        String[] recent = { "com.android.settings", app.getPackageName(), "com.example.notes", "com.example.older" };
        for (int i = 0; i < recent.length; i++) {
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(recent[i]).setFirstTimeStamp(now - 60000).setLastTimeStamp(now - i * 1000)
                    .setLastTimeUsed(now - i * 1000).build());
        }
        // the same app again, in the day's earlier bucket
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(recent[0]).setFirstTimeStamp(now - 120000).setLastTimeStamp(now - 500)
                .setLastTimeUsed(now - 500).build());
        // If the extra settings bucket counted as its own entry, sorting by last use would give
        // settings (now), settings (now-500), this app (now-1000), and the third app would be this
        // app instead of notes.
        UsageStatsPermissionMonitorService service = Robolectric.buildService(UsageStatsPermissionMonitorService.class, monitor).create().get();
        service.onHandleIntent(monitor);
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals("swipepad.context.ACTION_OPEN_CONTEXTPANEL", panel.getAction());
        assertEquals("com.example.notes", panel.getStringExtra("swipepad.context.EXTRA_PACKAGENAME"));
    }

    @Test
    public void aCallAsksForThePermissionAndCallsOnlyWhenGranted() {
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
        Intent start = new Intent(app, CallActivity.class).putExtra("intent", call);
        // CALL_PHONE is not granted yet, so setup is expected to request exactly that one
        // permission and nothing else.
        CallActivity denied = Robolectric.buildActivity(CallActivity.class, start).setup().get();
        assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE }, shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        // The result is delivered with request code 100 and a denial, which should show the
        // explanation toast and finish the activity.
        denied.onRequestPermissionsResult(100, new String[] { Manifest.permission.CALL_PHONE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(app.getString(R.string.explain_call_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        // The whole started-activity queue is drained, so a call intent anywhere in it fails the
        // test, not only in the first entry.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
            assertTrue(!Intent.ACTION_CALL.equals(started.getAction()));
        }

        // With the permission granted before setup, the activity is expected to place the call
        // straight away, with no prompt, using the wrapped intent's action and data unchanged.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        CallActivity granted = Robolectric.buildActivity(CallActivity.class, start).setup().get();
        Intent placed = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:123", placed.getDataString());
        assertTrue(granted.isFinishing());
    }

    /**
     * The cast means the activities under test must show support-library AlertDialogs. A platform
     * dialog here would throw ClassCastException.
     */
    private static void click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        Hosts.idle(0);
    }
}
