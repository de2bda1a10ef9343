/*
 * Starts the keypad app through its launch intent, or opens its Play Store page when the app has
 * no launch intent or fails to start.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;

import mobi.talbevik.swipepad.android.settings.IntentUtils;

final class LaunchKeypadTask implements Runnable {
    final MainActivity activity;

    LaunchKeypadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.calciumion.keypad");
            // A missing launch intent is turned into an exception so it takes the same catch path
            // to the store page.
            if (intent == null) throw new NullPointerException();
            activity.startActivity(intent);
        } catch (Exception e) {
            IntentUtils.openInPlayStore(activity, "com.calciumion.keypad", "navAddon");
        }
    }
}
