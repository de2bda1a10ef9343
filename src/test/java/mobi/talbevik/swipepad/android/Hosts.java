/*
 * Test helpers that change Robolectric's fake system services (package manager, activity manager,
 * content resolver) and advance the main looper, which runs only when a test tells it to.
 * waitUntil mixes looper idling with real sleeps, because work started off the main thread needs
 * real time before its results reach the looper.
 */
package mobi.talbevik.swipepad.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** What the tests ask of the host: apps and addons installed, and time passing on the main looper. */
public final class Hosts {
    /** Installs a launchable app with the given label. */
    public static void installApp(ComponentName component, String label) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers the activity together with its package. The MAIN and LAUNCHER filter makes it
        // show up in queries for launchable apps.
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, filter);
        // ApplicationInfo.loadLabel returns nonLocalizedLabel when it is set, so this becomes the
        // app's displayed title.
        packages.getInternalMutablePackageInfo(component.getPackageName()).applicationInfo.nonLocalizedLabel = label;
    }

    /** Installs an addon whose activity answers action, holding the app's settings permissions. */
    public static ComponentName installAddon(String packageName, String action) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo addon = new PackageInfo();
        addon.packageName = packageName;
        // The grant flags line up with requestedPermissions index for index, so both permissions
        // are marked granted.
        addon.requestedPermissions = new String[] { app.getString(R.string.permission_read_settings),
                app.getString(R.string.permission_write_settings) };
        addon.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED,
                PackageInfo.REQUESTED_PERMISSION_GRANTED };
        packages.installPackage(addon);
        // The activity name comes from the action's hash, so one package can hold addons for
        // different actions without their names clashing.
        ComponentName component = new ComponentName(packageName, packageName + ".Addon" + Math.abs(action.hashCode()));
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity resolution matches only activities whose filter has
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Puts the package's process in front, as the only foreground process. */
    public static void setForeground(String packageName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = packageName;
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Replaces the whole process list, so a process put in front earlier is dropped.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** How many rows of uri match the selection. */
    public static int count(Uri uri, String where) {
        // A null projection returns every column. No selection arguments are passed, so where must
        // carry its values inline.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    public static void idle(long millis) {
        // idleFor moves the looper clock forward by millis and runs every task due by then,
        // delayed messages included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background tasks finish), for at most 3 s. */
    public static boolean waitUntil(BooleanSupplier condition) {
        // At most 120 rounds of 10 ms looper time plus 15 ms real sleep, which adds up to 1.2 s
        // looper time and 1.8 s real time, or 3 s in all.
        for (int i = 0; i < 120; i++) {
            idle(10);
            // Checked only after each idle, so even a condition that already holds costs one 10 ms
            // idle.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
