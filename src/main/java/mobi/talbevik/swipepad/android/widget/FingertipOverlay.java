/*
 * Draws the spin drawable as a square centered on the last touch point and rotates it by system
 * uptime, one full turn every 1200 ms. The radius is 87 dp, converted to pixels once per instance,
 * and setPosition moves the bounds. setActive(true) sends message 31 to an OverlayRedrawHandler
 * built with this view.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import mobi.talbevik.swipepad.android.R;

public class FingertipOverlay extends View {

	private Drawable spinner;

	private int touchX;
	private int touchY;

	boolean active = false;

	DisplayMetrics metrics = new DisplayMetrics();
	private int radius = 87;

	public FingertipOverlay(Context context) {
		super(context);
		initResources(context);
	}

	public FingertipOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	private void initResources(Context context) {
		spinner = context.getResources().getDrawable(R.drawable.spin);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		// This converts dp to pixels; density 2.0 gives 174 px. Each constructor calls this
		// exactly once, because a second call would scale the radius again.
		radius = (int)(radius * metrics.density);
	}

	public final void setPosition(int x, int y) {

		// The bounds are 2 * radius on each side, centered on (x, y).
		spinner.setBounds(x - radius, y - radius, x + radius, y + radius);

		touchX = x;
		touchY = y;

		// A hidden overlay stores the new position without requesting a redraw.
		if (getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}

	public final void setActive(boolean state) {
		active = state;

		// kick off the redraw cycle
		if (active)
			redrawHandler.sendEmptyMessage(31);
	}

	Handler redrawHandler = new OverlayRedrawHandler(this);

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// save/restore keeps the rotation from affecting anything drawn after this view.
		canvas.save();

		// 1200 msec to make a full rotation
		canvas.rotate((int) (SystemClock.uptimeMillis() % 1200) * 360 / 1200, touchX, touchY);
		spinner.draw(canvas);

		canvas.restore();
	}
}
