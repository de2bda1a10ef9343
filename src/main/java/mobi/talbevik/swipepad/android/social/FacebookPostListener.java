package mobi.talbevik.swipepad.android.social;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Stores the Facebook profile that the "me" request returns and refreshes the list; a failed
 * request changes nothing.
 */
final class FacebookPostListener implements AsyncFacebookRunner.RequestListener {
    final QuickPostActivity activity;

    FacebookPostListener(QuickPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(String response, Object state) {
        try {
            JSONObject json = new JSONObject(response);
            activity.prefs.edit()
                    .putString("fb_username", json.getString("name"))
                    .putString("fb_uid", json.getString("id"))
                    .commit();
            // Sent through the handler so the adapter refresh runs on the UI thread.
            activity.refreshHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onIOException(IOException e, Object state) {
    }

    @Override
    public final void onFileNotFoundException(FileNotFoundException e, Object state) {
    }

    @Override
    public final void onMalformedURLException(MalformedURLException e, Object state) {
    }

    @Override
    public final void onFacebookError(FacebookError e, Object state) {
    }
}
