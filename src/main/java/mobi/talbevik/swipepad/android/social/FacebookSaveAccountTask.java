/*
 * Fetches the signed-in user's id and name from the Graph API on a background thread and stores
 * them, with the current access token and expiry, in the activity's preferences. The result is
 * "ok" on success. It is null on any network or JSON error, and then nothing is written. On
 * success the list adapter is refreshed, so the Facebook row can show the stored name.
 */
package mobi.talbevik.swipepad.android.social;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

import mobi.talbevik.swipepad.android.R;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookSaveAccountTask extends ProgressTask {
    final QuickPostActivity activity;

    FacebookSaveAccountTask(QuickPostActivity activity) {
        super(activity, activity.getString(R.string.saving_account_info));
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return saveAccountInfo();
    }

    private String saveAccountInfo() {
        Bundle params = new Bundle();
        params.putString("fields", "name, picture");

        String name = null, uid = null;
        try {
            // Requests name and picture but reads only id and name; a missing field throws
            // JSONException and skips the save.
            String response = activity.facebook.request("me",
                    params);
            JSONObject json = new JSONObject(response);
            uid = json.getString("id");
            name = json.getString("name");

            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putString("fb_access_token", activity.facebook.getAccessToken());
            editor.putLong("fb_access_expires", activity.facebook.getAccessExpires());
            editor.putString("fb_username", name);
            editor.putString("fb_uid", uid);
            // All four keys are committed together, and they are the same keys
            // FacebookLogoutListener removes.
            editor.commit();

            return "ok";

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostResult(String response) {
        if (response != null) {
            ((PostOptionsAdapter) activity.getListAdapter()).notifyDataSetChanged();
        }

        super.onPostResult(response);
    }
}
