/*
 * Records a screen view, then buys the first cake item, or the second cake item once the first is
 * already owned.
 */
package mobi.talbevik.swipepad.android;

final class ToggleCakeTask implements Runnable {
    final MainActivity activity;

    ToggleCakeTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        activity.trackScreen("/buy/cake");
        if (activity.billing.isPurchased("swipepad.cake1")) {
            activity.billing.purchase(activity, "swipepad.cake2");
        } else {
            activity.billing.purchase(activity, "swipepad.cake1");
        }
    }
}
