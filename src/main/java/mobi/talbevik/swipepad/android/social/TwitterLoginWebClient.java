package mobi.talbevik.swipepad.android.social;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Catches Twitter's redirect to the callback URL after sign-in and exchanges its verifier for the
 * account's access token.
 */
final class TwitterLoginWebClient extends WebViewClient {
    /**
     * The scheme is this app's own, so the WebView never has a page to load for the callback.
     */
    static final String CALLBACK_URL = "swipepad://twitter-login";

    final TwitterLoginActivity activity;

    TwitterLoginWebClient(TwitterLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every other URL, Twitter's sign-in pages among them, loads normally in the WebView.
        if (!url.startsWith(CALLBACK_URL)) {
            return false;
        }
        String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        // A callback without a verifier closes the login screen with no token.
        if (verifier == null) {
            activity.finish();
        } else {
            new TwitterAccessTokenTask(activity).execute(new String[] { verifier });
        }
        // true stops the WebView from trying to load the custom-scheme callback itself.
        return true;
    }
}
