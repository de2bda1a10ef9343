/*
 * Handles confirmation of the Facebook disconnect dialog by starting an asynchronous logout and at
 * once removing the four saved Facebook keys.
 */
package mobi.talbevik.swipepad.android.social;

import android.content.DialogInterface;

final class FacebookLogoutListener implements DialogInterface.OnClickListener {
    final QuickPostActivity activity;

    FacebookLogoutListener(QuickPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.facebookRunner.logout(activity, new LogoutRequestListener(this));

        // commit writes synchronously on the calling UI thread.
        activity.prefs.edit()
                .remove("fb_access_token")
                .remove("fb_access_expires")
                .remove("fb_username")
                .remove("fb_uid")
                .commit();
    }
}
