/*
 * Records a screen view, then buys the first drink item, or the second drink item once the first
 * is already owned.
 */
package mobi.talbevik.swipepad.android;

final class ToggleDrinkTask implements Runnable {
    final MainActivity activity;

    ToggleDrinkTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        activity.trackScreen("/buy/drink");
        if (activity.billing.isPurchased("swipepad.drink1")) {
            activity.billing.purchase(activity, "swipepad.drink2");
        } else {
            activity.billing.purchase(activity, "swipepad.drink1");
        }
    }
}
