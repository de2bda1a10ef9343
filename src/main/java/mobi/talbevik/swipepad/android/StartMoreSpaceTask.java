/*
 * Starts the MoreSpace add-on and shows a hint toast when isMoreSpaceInstalled reports the add-on
 * is present, and otherwise opens the add-on's Play Store page.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.settings.IntentUtils;

final class StartMoreSpaceTask implements Runnable {
    final MainActivity activity;

    StartMoreSpaceTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        if (MoreSpaceAddon.isMoreSpaceInstalled(activity)) {
            // The start action is sent with this app's own package set, so it can only resolve to
            // a handler inside this app's package.
            activity.startActivity(new Intent("com.calciumion.swipepad.android.addons.morespace.ACTION_START")
                    .setPackage(activity.getPackageName()));
            // The hint toast appears on top of the screen that was just started.
            Toast.makeText(activity, R.string.hint_morespace_addon, Toast.LENGTH_LONG).show();
        } else {
            IntentUtils.openInPlayStore(activity, "com.calciumion.swipepad.android.addons.morespace", "navAddon");
        }
    }
}
