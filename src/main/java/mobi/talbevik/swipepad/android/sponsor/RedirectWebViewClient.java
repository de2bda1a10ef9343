package mobi.talbevik.swipepad.android.sponsor;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the hidden page's redirects until one leads to a store link, then opens that app's
 * store page instead of the timeout's.
 */
final class RedirectWebViewClient extends WebViewClient {
	final StoreRedirectActivity activity;

	RedirectWebViewClient(StoreRedirectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri link = Uri.parse(url);
		// A market: link or any play.google.com URL counts as a store link; anything else keeps
		// loading.
		if (!"market".equals(link.getScheme()) && !"play.google.com".equals(link.getHost())) {
			return false;
		}
		// Cancels the pending timeout so the fallback store page is not opened as well.
		activity.redirectHandler.removeMessages(0);
		String id = link.getQueryParameter("id");
		// A store link without an id falls back to activity.action.
		activity.openMarketLink(id != null ? id : activity.action);
		activity.finish();
		return true;
	}
}
