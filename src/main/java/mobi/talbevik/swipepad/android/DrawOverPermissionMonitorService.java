package mobi.talbevik.swipepad.android;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.tutorial.OnBoardingActivity;

/**
 * Polls in the background for the DRAW_OVERLAY permission granted in the system
 * settings and re-enters the application once it has been granted.
 */
@TargetApi(Build.VERSION_CODES.M)
public class DrawOverPermissionMonitorService extends IntentService {
    private static String returnToExtra = "EXTRA_RETURN_TO";

    public static String EXTRA_RETURN_TO_MAIN = "EXTRA_RETURN_TO_MAIN";
    public static String EXTRA_RETURN_TO_ONBOARDING = "EXTRA_RETURN_TO_ONBAORDING";

    public DrawOverPermissionMonitorService() {
        super("draw-over-permission-monitor");
    }

    /**
     * Returns true if this application has been granted permission to draw over other applications.
     *
     * @param context context to check permission from
     * @return true if SwipePad can draw over other apps
     */
    public static boolean hasDrawOverPermission(Context context) {
        // Before API 23 the overlay permission is granted at install time, so no runtime check
        // exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return Settings.canDrawOverlays(context);
    }

    /**
     * Send user to settings to allow swipepad to draw over other apps
     */
    public static void requestDrawOverPermission(Context context, String returnTo) {
        // The monitor is started before the settings screen so polling already runs while the user
        // is there.
        Intent monitorService = new Intent(context, DrawOverPermissionMonitorService.class)
                .putExtra(returnToExtra, returnTo);

        // Start the service that should start SwipePad when permission has been granted
        context.startService(monitorService);

        // Go to the permission dialog
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));

        // Instruct user to go to the permission dialog
        Toast.makeText(context, R.string.toast_need_permission_draw_over,
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Polls every 500 ms for at most 60 tries, roughly 30 seconds; after that the service
        // stops without reopening the app.
        int numTries = 0;
        while (numTries < 60) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling continues, so an interrupt only
                // shortens one wait and does not end the loop.
                Thread.currentThread().interrupt();
            }

            if (!hasDrawOverPermission(this)) {
                numTries++;
                continue;
            }

            // A missing extra is treated like EXTRA_RETURN_TO_MAIN; any other unknown value starts
            // nothing but still ends polling.
            String returnTo = intent.getStringExtra(returnToExtra);

            // DRAW-OVER-PERMISSION granted, start swipepad
            if (returnTo == null || TextUtils.equals(returnTo, EXTRA_RETURN_TO_MAIN)) {
                Intent startSwipepad = new Intent(getBaseContext(), MainActivity.class);
                // NEW_TASK is required because the activity is started from a service context
                // rather than from an activity.
                startSwipepad.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                getBaseContext().startActivity(startSwipepad);
            } else if (TextUtils.equals(returnTo, EXTRA_RETURN_TO_ONBOARDING)) {
                Intent startSwipepad = new Intent(getBaseContext(), OnBoardingActivity.class);
                startSwipepad.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                getBaseContext().startActivity(startSwipepad);
            }

            return;
        }
    }
}
