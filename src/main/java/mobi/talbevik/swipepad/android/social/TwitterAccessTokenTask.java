package mobi.talbevik.swipepad.android.social;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import mobi.talbevik.swipepad.android.model.PadsContract;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Exchanges the sign-in verifier for the access token and stores the account as a pairs row
 * titled twitter_access_token: key the screen name, value token~secret.
 */
final class TwitterAccessTokenTask extends AsyncTask {
    final TwitterLoginActivity activity;

    TwitterAccessTokenTask(TwitterLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        try {
            AccessToken token = activity.twitter.getOAuthAccessToken(activity.requestToken, (String) params[0]);
            String[] account = { token.getScreenName(), "twitter_access_token" };
            activity.getContentResolver().delete(PadsContract.CONTENT_URI, "key=? AND title=?", account);
            ContentValues values = new ContentValues();
            values.put("key", account[0]);
            values.put("value", token.getToken() + "~" + token.getTokenSecret());
            values.put("title", account[1]);
            activity.getContentResolver().insert(PadsContract.CONTENT_URI, values);
            return Boolean.TRUE;
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    @Override
    protected final void onPostExecute(Object stored) {
        if ((Boolean) stored) {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }
}
