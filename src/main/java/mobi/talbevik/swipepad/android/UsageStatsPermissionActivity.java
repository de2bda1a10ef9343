/*
 * Shows an explanatory dialog before sending the user to usage-access settings. OK passes the
 * Intent in the EXTRA_RETURN_TO extra to
 * UsageStatsPermissionMonitorService.requestUsageStatsPermission and then cancels the dialog.
 * Cancel, back and outside touches also cancel it, and onCancel finishes the activity, so every
 * exit closes it.
 */
package mobi.talbevik.swipepad.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Explains the need of USAGE_STATS permission before asking for it
 */
public class UsageStatsPermissionActivity extends AppCompatActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_needed)
                .setMessage(R.string.explain_permit_usage_access)
                .setPositiveButton("OK", this)
                .setNegativeButton("Cancel", this)
                .setOnCancelListener(this)
                .create();
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case AlertDialog.BUTTON_POSITIVE:
                // Intent extra to return to once the permission has been granted
                Intent returnTo = (Intent) getIntent().getParcelableExtra(
                        UsageStatsPermissionMonitorService.EXTRA_RETURN_TO);
                // If returnTo is null, settings still open, but no monitor service is started to
                // bring the user back.
                UsageStatsPermissionMonitorService.requestUsageStatsPermission(this, returnTo);
                // Fall through purposefully
            case AlertDialog.BUTTON_NEGATIVE:
                // Cancelling rather than dismissing routes both buttons through onCancel, which
                // finishes the activity.
                dialogInterface.cancel();
        }
    }
}
