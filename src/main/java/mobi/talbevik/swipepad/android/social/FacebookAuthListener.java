/*
 * Receives the result of the Facebook login dialog started from the post screen. Only a successful
 * login does anything: it starts FacebookSaveAccountTask to store the token and profile. Errors
 * and cancel are ignored, so nothing gets saved.
 */
package mobi.talbevik.swipepad.android.social;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class FacebookAuthListener implements Facebook.DialogListener {
    final QuickPostActivity activity;

    FacebookAuthListener(QuickPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Bundle values) {
        new FacebookSaveAccountTask(activity).execute();
    }

    @Override
    public void onFacebookError(FacebookError e) {
    }

    @Override
    public void onError(DialogError e) {
    }

    @Override
    public void onCancel() {
    }
}
