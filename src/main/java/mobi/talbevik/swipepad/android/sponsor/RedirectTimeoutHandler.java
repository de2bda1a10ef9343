package mobi.talbevik.swipepad.android.sponsor;

import android.os.Handler;
import android.os.Message;

/**
 * When the hidden page has not reached a store link in time, opens the store page of the app id.
 */
final class RedirectTimeoutHandler extends Handler {
	final StoreRedirectActivity activity;

	RedirectTimeoutHandler(StoreRedirectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Only message 0, the timeout, counts; RedirectWebViewClient removes it, and a finishing
		// activity opens nothing.
		if (msg.what == 0 && !activity.isFinishing()) {
			activity.openMarketLink(activity.action);
			activity.finish();
		}
	}
}
