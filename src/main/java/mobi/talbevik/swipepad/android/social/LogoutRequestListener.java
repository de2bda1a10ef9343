/*
 * Reports the end of an asynchronous Facebook logout back to the post screen. Success and each of
 * the four failures post an empty message to the activity's refreshHandler, which redraws the
 * list. AsyncFacebookRunner calls these methods from its worker thread, so the handler is what
 * moves the refresh onto the thread that owns the list.
 */
package mobi.talbevik.swipepad.android.social;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Every outcome refreshes the list, because the saved keys are cleared before the logout request
 * ends.
 */
final class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
    final FacebookLogoutListener parent;

    LogoutRequestListener(FacebookLogoutListener parent) {
        this.parent = parent;
    }

    public final void onMalformedURLException(MalformedURLException e, Object state) {
        // RefreshHandler does not read the message's what value of 0.
        parent.activity.refreshHandler.sendEmptyMessage(0);
    }

    public final void onIOException(IOException e, Object state) {
        parent.activity.refreshHandler.sendEmptyMessage(0);
    }

    public final void onFileNotFoundException(FileNotFoundException e, Object state) {
        parent.activity.refreshHandler.sendEmptyMessage(0);
    }

    public final void onFacebookError(FacebookError e, Object state) {
        parent.activity.refreshHandler.sendEmptyMessage(0);
    }

    @Override
    public final void onComplete(String response, Object state) {
        parent.activity.refreshHandler.sendEmptyMessage(0);
    }
}
