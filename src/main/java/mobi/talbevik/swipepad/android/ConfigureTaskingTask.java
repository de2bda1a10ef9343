/*
 * Opens the tasking add-on's configuration screen when some activity answers its configure action,
 * and otherwise sends the user to that package's Play Store page, using the MainActivity it was
 * built with as context.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import mobi.talbevik.swipepad.android.model.TaskingAddon;
import mobi.talbevik.swipepad.android.settings.IntentUtils;

final class ConfigureTaskingTask implements Runnable {
    final MainActivity activity;

    ConfigureTaskingTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        Intent intent = new Intent("mobi.talbevik.swipepad.tasking.android.ACTION_CONFIGURE");
        ResolveInfo info = TaskingAddon.resolveActivity(activity, intent);
        if (info == null) {
            IntentUtils.openInPlayStore(activity, "mobi.talbevik.swipepad.tasking.android", "navAddon");
        } else {
            // The intent is pinned to the package of the resolved activity, so it starts exactly
            // the activity that was found.
            activity.startActivity(intent.setPackage(info.activityInfo.packageName));
        }
    }
}
