package mobi.talbevik.swipepad.android;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import timber.log.Timber;

import mobi.talbevik.swipepad.android.usage.AppUsageHelper;

/**
 * The USAGE_STATS permission is granted by visiting the associated system settings.
 * This service continuously queries for the permission and returns back to swipe-pad
 * when the permission has been granted
 */
@TargetApi(Build.VERSION_CODES.M)
public class UsageStatsPermissionMonitorService extends IntentService {

    public static String EXTRA_RETURN_TO =
            "EXTRA_RETURN_TO";

    public UsageStatsPermissionMonitorService() {
        super("usage-stats-permission-monitor");
    }

    /**
     * Send user to settings to grant usage access and return to the given intent when done
     * 
     * @param context context starting the permission request
     * @param returnTo intent to re-enter when the permission is granted
     */
    public static void requestUsageStatsPermission(Context context, Intent returnTo) {
        // Go to the permission dialog
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));

        // Without a return intent the settings screen is still opened, but no monitor or toast is
        // started.
        if (returnTo != null) {
            Intent monitorService = new Intent(context, UsageStatsPermissionMonitorService.class)
                    .putExtra(EXTRA_RETURN_TO, returnTo);

            // Start the service that should start SwipePad when permission has been granted
            context.startService(monitorService);

            // Instruct user to go to the permission dialog
            Toast.makeText(context, R.string.toast_need_permission_usage_stats,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int numTries = 0;
        // Same polling limit as the draw-over monitor: 60 tries of 500 ms, about 30 seconds.
        while (numTries < 60) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            if (AppUsageHelper.hasUsageStatsPermission(this)) {
                Intent returnTo = intent.getParcelableExtra(EXTRA_RETURN_TO);

                // NEW_TASK is required to start an activity from the service context.
                returnTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                // For the context panel the third most recent package name, at index 2, is added;
                // a short list throws and shows an error instead of opening the panel.
                if (TextUtils.equals(returnTo.getAction(), "swipepad.context.ACTION_OPEN_CONTEXTPANEL")) {
                    try {
                        String lastApp = (String) AppUsageHelper.getRecentPackageNames(this, 3).get(2);
                        Timber.d("");
                        returnTo.putExtra("swipepad.context.EXTRA_PACKAGENAME", lastApp);
                    } catch (Exception e) {
                        Toast.makeText(this, "Error detecting running app",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                getBaseContext().startActivity(returnTo);
                return;
            }
            numTries++;
        }
    }
}
