/*
 * Posts the message to the user's Facebook feed on a background thread, behind a progress dialog.
 * On success it shows a toast, removes the Facebook target from the activity's selection and
 * refreshes the list. It closes the activity once no targets remain selected. A null result means
 * failure and leaves the selection unchanged, so the user can post again.
 */
package mobi.talbevik.swipepad.android.social;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import mobi.talbevik.swipepad.android.R;

final class FacebookPostTask extends ProgressTask {
    final QuickPostActivity activity;

    FacebookPostTask(QuickPostActivity activity) {
        super(activity, activity.getString(R.string.posting));
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        // QuickPostActivity.post calls execute with a one-element String array holding the
        // message, so this cast holds for that caller.
        return postMessage((String[]) args);
    }

    private String postMessage(String... message) {
        Bundle params = new Bundle();
        params.putString("message", message[0]);

        String response = null;
        try {
            // Any network failure or rejected post leaves the response null, which the result step
            // reads as failure. A rejected post comes back as an error body, which parseJson throws
            // on.
            String body = activity.facebook.request("me/feed", params, "POST");
            Util.parseJson(body);
            response = body;
        } catch (FacebookError e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected final void onPostResult(String response) {
        // Calls super first, so the progress dialog is dismissed before the toast and any finish.
        super.onPostResult(response);

        if (response != null) {
            Toast.makeText(activity, R.string.posted_facebook, Toast.LENGTH_SHORT).show();
            // The selection is changed and checked for empty while its lock is held. For example,
            // with Facebook and one Twitter account selected, this removes only Facebook and the
            // screen stays open.
            synchronized (activity.selected) {
                activity.selected.remove(QuickPostActivity.facebookOption);
                activity.adapter.notifyDataSetChanged();

                if (activity.selected.isEmpty())
                    activity.finish();
            }
        }
    }
}
