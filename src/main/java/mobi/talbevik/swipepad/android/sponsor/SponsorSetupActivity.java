/*
 * Shows a backend sponsor setup page in a WebView, with scripts enabled and nothing typed into it
 * saved.
 */
package mobi.talbevik.swipepad.android.sponsor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import mobi.talbevik.swipepad.android.R;

public class SponsorSetupActivity extends Activity {
	WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_setup);
        
        // This lookup must come after setContentView, or it returns null.
        webView = (WebView)findViewById(R.id.webview);
        // The scrollbars are drawn over the page content instead of taking width from it.
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // Passwords and form entries are kept out of the WebView's local storage.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        
        webView.loadUrl("https://backend.example/sponsor.jsp");
    }
}
