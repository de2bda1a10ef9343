/*
 * Runs pad editor UI work on the handler's thread. Message 25 is sent once the editor grid has
 * loaded, and it starts an endless shake on the icon of each grid child currently attached.
 */
package mobi.talbevik.swipepad.android;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class PadEditorHandler extends Handler {
	final PadEditorActivity activity;

	PadEditorHandler(PadEditorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 25:
			// Shake every portal icon with a random start offset
			int nChild = activity.gridView.getChildCount();
			for (int i = 0; i < nChild; i++) {
				Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
				// Each icon gets its own start offset from 0 to under 100 ms, so the icons don't
				// shake in step.
				shake.setStartOffset((long) (100 * Math.random()));
				shake.setRepeatCount(Animation.INFINITE);
				activity.gridView.getChildAt(i).findViewById(R.id.iconPortal)
						.startAnimation(shake);
			}
			break;
		}
	}
}
