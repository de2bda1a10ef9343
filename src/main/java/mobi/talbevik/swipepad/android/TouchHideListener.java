/*
 * Touch listener that sets the touched view to GONE as soon as a finger goes down and returns
 * false, leaving the touch unconsumed.
 */
package mobi.talbevik.swipepad.android;

import android.view.MotionEvent;
import android.view.View;

final class TouchHideListener implements View.OnTouchListener {

	final PadService service;

	TouchHideListener(PadService service) {
		this.service = service;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			v.setVisibility(View.GONE);
		return false;
	}
}
