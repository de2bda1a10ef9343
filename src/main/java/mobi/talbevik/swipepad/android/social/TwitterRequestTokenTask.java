/*
 * Gets a Twitter request token off the main thread, then, back on the main thread, loads its
 * authorization page into the activity's WebView, where TwitterLoginWebClient watches for the
 * callback.
 */
package mobi.talbevik.swipepad.android.social;

import android.os.AsyncTask;

import twitter4j.TwitterException;

/**
 * Fetches a request token and opens Twitter's sign-in page in the WebView; without a token the
 * login screen closes, cancelled.
 */
final class TwitterRequestTokenTask extends AsyncTask {
    final TwitterLoginActivity activity;

    TwitterRequestTokenTask(TwitterLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        try {
            // The token is stored on the shared activity before the URL is returned, so it is
            // already set when the page loads.
            activity.requestToken = activity.twitter.getOAuthRequestToken(TwitterLoginWebClient.CALLBACK_URL);
            return activity.requestToken.getAuthorizationURL();
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object url) {
        // The dialog is dismissed only while the activity is not finishing.
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
        if (url == null) {
            activity.finish();
        } else {
            activity.webView.loadUrl((String) url);
        }
    }
}
