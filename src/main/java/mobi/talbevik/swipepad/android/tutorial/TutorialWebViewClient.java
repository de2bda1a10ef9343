/*
 * After each page finishes loading, sets the tutorial's buttons and title from the WebView's page
 * tag. Page 1 shows the video button, page 4 shows the add-ons button with a finish label, and
 * pages 2 and 3 hide both buttons.
 */
package mobi.talbevik.swipepad.android.tutorial;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.talbevik.swipepad.android.R;

final class TutorialWebViewClient extends WebViewClient {
	
	final TutorialActvity activity;
	
	TutorialWebViewClient(final TutorialActvity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		if (activity.webView.getTag().equals(1)) {
			activity.findViewById(R.id.btnGetThem).setVisibility(View.GONE);
			activity.findViewById(R.id.btnGoVideo).setVisibility(View.VISIBLE);
			activity.nextButton.setText(R.string.next);
		} else if (activity.webView.getTag().equals(4)) {
			activity.findViewById(R.id.btnGetThem).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btnGoVideo).setVisibility(View.GONE);
			activity.nextButton.setText(R.string.finish);
		} else {
			activity.findViewById(R.id.btnGetThem).setVisibility(View.GONE);
			// INVISIBLE keeps the video button's slot in the layout, where GONE would drop it.
			activity.findViewById(R.id.btnGoVideo).setVisibility(View.INVISIBLE);
			activity.nextButton.setText(R.string.next);
		}
		// Uses the loaded HTML's title element, through the activity's setTitle override.
		activity.setTitle(view.getTitle());
	}
}
