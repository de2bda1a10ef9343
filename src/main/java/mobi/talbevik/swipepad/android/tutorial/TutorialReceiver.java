/*
 * Answers the pad-ready notice by broadcasting the same package-limited turn-red action that the
 * activity sends in onResume.
 */
package mobi.talbevik.swipepad.android.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

final class TutorialReceiver extends BroadcastReceiver {
	
	final TutorialActvity activity;
	
	TutorialReceiver(final TutorialActvity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		// TextUtils.equals returns false for a null action rather than throwing.
		if (TextUtils.equals(action, "mobi.talbevik.swipepad.android.NOTICE_PAD_READY")) {
			activity.sendBroadcast(
			    new Intent("mobi.talbevik.swipepad.android.ACTION_TURN_RED")
				    .setPackage(activity.getPackageName()));
		}
	}
}
