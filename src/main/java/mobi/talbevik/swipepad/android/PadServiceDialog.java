/*
 * Activity that shows one of two dialogs, chosen by its intent action: a confirmation to remove a
 * portal from a group, or a one-time quick start hint. The static helpers build and launch those
 * intents with FLAG_ACTIVITY_NEW_TASK, so they can be called from non-activity contexts. While a
 * dialog is shown, the activity sends a hide-group broadcast within its own package, and finish
 * always sends the matching show-group broadcast, so every exit, including a cancel or an unknown
 * action, shows the group again.
 */
package mobi.talbevik.swipepad.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;

import mobi.talbevik.swipepad.android.widget.BaseActivity;

public class PadServiceDialog extends BaseActivity implements DialogInterface.OnCancelListener {
    private static final String ACTION_REMOVE_FROM_GROUP = "swipepad.service.dialog.REMOVE_FROM_GROUP";
    private static final String ACTION_QUICK_START = "swipepad.service.dialog.ACTION_QUICK_START";
    /**
     * Preference flag that reads true until the quick start has been launched once, after which it
     * is stored as false.
     */
    private static final String PREF_QUICK_START = "swipepad.service.dialog.PREF_QUICK_START";

    /**
     * Show quickstart, returns true if shown
     */
    static boolean showQuickStartIfNeeded(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Example: on the first call the flag is absent and reads true, so the quick start is
        // launched, the flag is saved as false, and the method returns true; later calls return
        // false without launching anything.
        if (prefs.getBoolean(PREF_QUICK_START, true)) {
            context.startActivity(new Intent(ACTION_QUICK_START).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // commit writes synchronously, so the flag is stored before the method returns.
            prefs.edit().putBoolean(PREF_QUICK_START, false).commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The portal and group titles and ids travel as extras, and onCreateDialog reads both titles
     * to build the confirmation title.
     */
    static void startRemoveFromGroup(Context context, long portalId, String portalTitle, long groupId, String groupTitle) {
        context.startActivity(new Intent(ACTION_REMOVE_FROM_GROUP)
                .putExtra("swipepad.EXTRA_GROUP_TITLE", groupTitle)
                .putExtra("swipepad.EXTRA_PORTAL_TITLE", portalTitle)
                .putExtra("swipepad.EXTRA_PORTAL_ID", portalId)
                .putExtra("swipepad.EXTRA_GROUP_ID", groupId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        // Passing the launch intent through onNewIntent gives a first start and a reused instance
        // the same path.
        onNewIntent(getIntent());
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (TextUtils.equals(ACTION_REMOVE_FROM_GROUP, action)) {
            // Dialog ids 10 and 20 must match the cases in onCreateDialog.
            showDialog(10);
            sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_HIDE_GROUP")
                    .setPackage(getPackageName()));
        } else if (TextUtils.equals(ACTION_QUICK_START, action)) {
            showDialog(20);
            sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_HIDE_GROUP")
                    .setPackage(getPackageName()));
        } else {
            // Any other action closes the activity at once, which still sends the show-group
            // broadcast from finish.
            finish();
        }
    }

    @Override public void finish() {
        // setPackage limits this broadcast to receivers in this app's own package.
        sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_SHOW_GROUP")
                .setPackage(getPackageName()));
        super.finish();
    }

    @SuppressWarnings("deprecation")
    @Override protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 10: {
                DialogInterface.OnClickListener l = new PortalDeleteListener(this);
                // The titles come from getIntent(), which is the intent the activity was created
                // with.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.remove_confirm,
                                getIntent().getStringExtra("swipepad.EXTRA_PORTAL_TITLE"),
                                getIntent().getStringExtra("swipepad.EXTRA_GROUP_TITLE")))
                        .setPositiveButton(R.string.remove, l)
                        .setNegativeButton(android.R.string.cancel, l)
                        .create();
                // A back press or an outside touch cancels the dialog and finishes the activity,
                // so the group is shown again.
                dialog.setOnCancelListener(this);
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                return dialog;
            }
            case 20: {
                // The four hints are joined with blank lines between them.
                StringBuilder message = new StringBuilder();
                message.append(getString(R.string.hint_group_add)).append("\n\n");
                message.append(getString(R.string.hint_group_dragdrop)).append("\n\n");
                message.append(getString(R.string.hint_group_remove)).append("\n\n");
                message.append(getString(R.string.hint_group_titlechange));
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.quick_start)
                        .setMessage(message.toString())
                        .setPositiveButton(android.R.string.ok, new DialogFinishListener(this))
                        .setOnCancelListener(this)
                        .create();
            }
            default: return super.onCreateDialog(id);
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        finish();
    }
}
