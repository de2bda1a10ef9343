/*
 * Hosts the Twitter sign-in web page. onCreate clears all WebView cookies so no earlier login is
 * reused, and sets up the WebView with TwitterLoginWebClient. It then creates the twitter4j client
 * with the app's consumer key and starts TwitterRequestTokenTask behind a progress dialog. The
 * result starts as RESULT_CANCELED, so leaving early reports a cancel, and cancelling the dialog
 * finishes the screen.
 */
package mobi.talbevik.swipepad.android.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.widget.TrackingActivity;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends TrackingActivity implements DialogInterface.OnCancelListener {
    Twitter twitter;
    RequestToken requestToken;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
	WebView webView;
    WebViewClient webViewClient = new TwitterLoginWebClient(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CookieSyncManager has to exist before CookieManager is used on older Android versions.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_twitterlogin);

        webView = (WebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        // Stored passwords and form data are off so nothing typed into the page is kept, and
        // JavaScript is on for the sign-in page.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);

        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        setResult(Activity.RESULT_CANCELED);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.preparing_login));
        progressDialog.setOnCancelListener(this);
        // The dialog is shown only while the activity is not finishing, since showing it on a
        // closing window fails.
        if (!isFinishing())
            progressDialog.show();

        new TwitterRequestTokenTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Clears the WebView cache, including its disk files, when the screen closes.
        webView.clearCache(true);

        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog, for example with Back, leaves the whole login.
        finish();
    }
}
