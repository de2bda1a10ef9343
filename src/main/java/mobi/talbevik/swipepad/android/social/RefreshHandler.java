/*
 * Redraws the post screen's list on any message, so background callbacks can trigger the refresh
 * on the handler's thread.
 */
package mobi.talbevik.swipepad.android.social;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    final QuickPostActivity activity;

    RefreshHandler(QuickPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        ((PostOptionsAdapter) activity.getListAdapter()).notifyDataSetChanged();
    }
}
