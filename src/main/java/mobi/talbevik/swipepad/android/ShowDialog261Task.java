/*
 * Runnable that shows MainActivity's managed dialog with id 261 when it runs.
 */
package mobi.talbevik.swipepad.android;

final class ShowDialog261Task implements Runnable {
    final MainActivity activity;

    ShowDialog261Task(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override public final void run() {
        activity.showDialog(261);
    }
}
