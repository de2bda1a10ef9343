/*
 * A bare View that carries a slot number fixed at construction, a public active flag that starts
 * true, and a timestamp that callers set and read.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.view.View;

public class PadTouchView extends View {

	public boolean active;

	private int slot;

	private long timestamp;

	public PadTouchView(Context context, int slot) {
		super(context);
		this.slot = slot;
		this.active = true;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final int getSlot() {
		return slot;
	}
}
