package mobi.talbevik.swipepad.android.social;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Only a completed logout refreshes the list; every failure callback is left empty.
 */
final class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
    final FacebookLogoutListener parent;

    LogoutRequestListener(FacebookLogoutListener parent) {
        this.parent = parent;
    }

    public final void onMalformedURLException(MalformedURLException e, Object state) {
    }

    public final void onIOException(IOException e, Object state) {
    }

    public final void onFileNotFoundException(FileNotFoundException e, Object state) {
    }

    public final void onFacebookError(FacebookError e, Object state) {
    }

    @Override
    public final void onComplete(String response, Object state) {
        // Sent through the handler so the adapter refresh runs on the UI thread, not the request
        // thread.
        parent.activity.refreshHandler.sendEmptyMessage(0);
    }
}
