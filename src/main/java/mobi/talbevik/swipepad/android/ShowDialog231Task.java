/*
 * Runnable that shows MainActivity's managed dialog with id 231 when it runs.
 */
package mobi.talbevik.swipepad.android;

final class ShowDialog231Task implements Runnable {
    final MainActivity activity;

    ShowDialog231Task(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override public final void run() {
        activity.showDialog(231);
    }
}
