/*
 * Layout used as the service's group panel window; a back key event hides the service's group
 * panel, and the event still goes on to normal dispatch.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

final class GroupPanel extends LinearLayout {
	final PadService service;

	GroupPanel(PadService service, Context context) {
		super(context);
		this.service = service;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			service.groupPanel.setVisibility(View.GONE);
		return super.dispatchKeyEvent(event);
	}
}
