package mobi.talbevik.swipepad.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import mobi.talbevik.swipepad.android.model.Prefs;

/**
 * Handles boot, unlock and icon-cache broadcasts. The catch below means a failing step only prints
 * a stack trace and never propagates out of onReceive.
 */
public class PadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // start service after boot or unlock
            if (TextUtils.equals(action, Intent.ACTION_USER_PRESENT) ||
                    TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
                // The pad service starts unless the user has turned it off; a missing preference
                // counts as enabled.
                if (prefs.getBoolean(context.getString(R.string.key_enable_swipepad), true)) {
                    PadService.startPadService(context);
                }
            // clear icon cache
            } else if (TextUtils.equals(action, "mobi.talbevik.swipepad.android.ACTION_CLEAN_ICON_CACHE")) {
                // The extra may be absent, in which case null is passed to removeMatching, which then
                // clears the whole cache.
                Prefs.iconCache.removeMatching(intent.getStringExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINS"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
