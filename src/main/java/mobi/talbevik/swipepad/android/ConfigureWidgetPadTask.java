/*
 * Opens the widget pad add-on's configuration screen when its configure activity resolves, and
 * otherwise opens that add-on's Play Store page.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import mobi.talbevik.swipepad.android.model.WidgetPadAddon;
import mobi.talbevik.swipepad.android.settings.IntentUtils;

final class ConfigureWidgetPadTask implements Runnable {
    final MainActivity activity;

    ConfigureWidgetPadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        // The package is set before resolving, so only an activity inside that add-on's package
        // can match the configure action.
        Intent intent = new Intent("com.calciumion.swipepad.addons.widgetpad.ACTION_CONFIGURE")
                .setPackage("com.calciumion.swipepad.addons.widgetpad");
        ResolveInfo info = WidgetPadAddon.resolveWidgetActivity(activity, intent);
        if (info == null) {
            IntentUtils.openInPlayStore(activity, "com.calciumion.swipepad.addons.widgetpad", "navAddon");
        } else {
            // Setting the package again repeats the resolved package name, which matches the one
            // already set on the intent.
            activity.startActivity(intent.setPackage(info.activityInfo.packageName));
        }
    }
}
