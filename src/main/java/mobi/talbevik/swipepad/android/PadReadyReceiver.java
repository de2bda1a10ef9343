/*
 * Answers a pad-ready notice by broadcasting the turn-red action, restricted to this app's own
 * package through setPackage. Intents with any other action are ignored.
 */
package mobi.talbevik.swipepad.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class PadReadyReceiver extends BroadcastReceiver {

    final HotspotsActivity activity;

    PadReadyReceiver(HotspotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // TextUtils.equals also returns false without error when the intent has no action.
        if (TextUtils.equals(intent.getAction(), "mobi.talbevik.swipepad.android.NOTICE_PAD_READY")) {
            activity.sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_TURN_RED")
                    .setPackage(activity.getPackageName()));
        }

    }

}
