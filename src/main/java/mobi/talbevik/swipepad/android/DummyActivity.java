/*
 * A short-lived activity whose behavior depends on the intent action. With ACTION_CALL it
 * relaunches the same intent to place the call, falls back to the dialer if that throws, and then
 * closes. The action "finish" closes it at once. Any other action leaves it open, full screen if
 * the "fullscreen" extra is true. Any new intent delivered to a running instance closes it.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import mobi.talbevik.swipepad.android.widget.TrackingActivity;

public class DummyActivity extends TrackingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (TextUtils.equals(Intent.ACTION_CALL, action)) {
				// Clearing the component lets the system resolve a call handler instead of routing
				// the intent back to this activity.
				intent.setComponent(null);
				try {
					startActivity(intent);
				} catch (Exception exception) {
					// Fall back to the dialer when a direct call is not possible
					intent.setAction(Intent.ACTION_DIAL);
					startActivity(intent);
				}

				finish();
			} else if (TextUtils.equals("finish", action)) {
				finish();
			} else {
				boolean fullscreen = intent.getBooleanExtra("fullscreen", false);
				if (fullscreen) {
					// The flags must be set here in onCreate so the window opens full screen from
					// the start.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A running instance closes as soon as any further intent reaches it, whatever that intent
		// contains.
		finish();
	}
}
