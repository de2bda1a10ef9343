/*
 * start packs the app id into the Intent action and the target link into its data, and onCreate
 * routes on the link's scheme. A link with no scheme becomes a market details URL built from the
 * id plus a fixed referrer suffix. Market links and http(s) links on play.google.com are sent to
 * the Play Store package. Any other http(s) page loads in a gone WebView with JavaScript on,
 * together with a 3.5 s delayed message to redirectHandler, and the activity stays open for those
 * two helpers.
 */
package mobi.talbevik.swipepad.android.sponsor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.widget.TrackedActivity;

// Opens a store link, following web links in a hidden WebView first
public class StoreRedirectActivity extends TrackedActivity {

	WebView webView;

	String action;

	static public void start(Context ctx, String appId, String appUri) {
		Intent intent = new Intent(ctx, StoreRedirectActivity.class)
			.setAction(appId)
			.setData(Uri.parse(appUri));
		ctx.startActivity(intent);
	}

	private boolean openInPlayStore(Uri link) {
		boolean ok = true;
		try {
			// setPackage limits the intent to the Play Store app. If that app is absent,
			// startActivity throws, and the catch shows a toast and returns false.
			startActivity(new Intent(Intent.ACTION_VIEW, link).setPackage("com.android.vending"));
			Toast.makeText(this, R.string.redirect_play, Toast.LENGTH_LONG).show();
		}
		catch (Exception ex) {
			Toast.makeText(this, R.string.cannot_open_play, Toast.LENGTH_SHORT).show();
			ok = false;
		}

		return ok;
	}

	/**
	 * No package is set here, so any app that handles market URIs may take the intent.
	 */
	final boolean openMarketLink(String id) {
		boolean ok = true;
		try {
			final String pre = "market://details?id=";
			final String suf = "&referrer=utm_source%3Dswipepad%26utm_medium%3Dapp";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pre + id + suf));
			startActivity(intent);
			Toast.makeText(this, R.string.redirect_play, Toast.LENGTH_LONG).show();
		}
		catch (Exception ex) {
			Toast.makeText(this, R.string.cannot_open_play, Toast.LENGTH_SHORT).show();
			ok = false;
		}

		return ok;
	}

	Handler redirectHandler = new RedirectTimeoutHandler(this);

	WebViewClient redirectClient = new RedirectWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the target link and the application id
		Uri link = getIntent().getData();
		action = getIntent().getAction();
		// start always sets both values; an intent missing either one closes at once.
		if (link == null || action == null) {
			finish();
			return;
		}

		// Google Play link / market://
		String scheme = link.getScheme();
		// Uri.parse gives a null scheme for text such as a bare package name, so the app id is
		// used instead of the link.
		if (scheme == null)
			openMarketLink(action);
		else if (scheme.equals("market"))
			openInPlayStore(link);
		else if (scheme.equals("http") || scheme.equals("https")) {
			// If http:// already points to Google Play, treat the link as a Google Play link
			if (link.getHost().equals("play.google.com")) {
				openInPlayStore(link);
			}
			else {
				// For all other web pages, we do a hidden navigation
				webView = new WebView(this);
				setContentView(webView);
				webView.setVisibility(View.GONE);
				webView.setWebViewClient(redirectClient);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(link.toString());
				// The return below skips finish() so the activity lives until the hidden
				// navigation or the delayed message ends it.
				redirectHandler.sendEmptyMessageDelayed(0, 3500);
				Toast.makeText(this, R.string.redirect_play, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Any other scheme, for example ftp, closes without opening anything.
		finish();
	}
}
