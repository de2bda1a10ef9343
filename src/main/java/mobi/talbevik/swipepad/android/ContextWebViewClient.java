/*
 * Drives the context panel's footer from web page load events: the loading indicator inside the
 * footer is shown when a page starts and hidden when it finishes, and the whole footer is hidden
 * on a load error. Every link the page tries to follow goes to an outside viewer instead.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class ContextWebViewClient extends WebViewClient {
	final ContextPanelActivity activity;

	ContextWebViewClient(ContextPanelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.footerView.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.footerView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		activity.footerView.findViewById(R.id.loading).setVisibility(View.GONE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Toast.makeText(activity, "Redirecting", Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// Returning true stops the WebView from loading the url itself, so the current page stays
		// on screen.
		return true;
	}
}
