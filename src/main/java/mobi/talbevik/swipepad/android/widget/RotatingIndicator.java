/*
 * A view that paints a cursor drawable and, while rotating, turns it about centerX and centerY by
 * an angle read from the uptime clock, so one full turn lasts period milliseconds. setRotating
 * starts a CursorHandler loop that keeps invalidating the area around the centre while rotation
 * lasts. applyTheme reads the drawable, radius, period and direction from ThemeManager, falling
 * back to 1200 ms and clockwise.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.theme.ThemeManager;

public final class RotatingIndicator
    extends View
{
    public RotatingIndicator(Context c)
    {
        super(c);
        applyTheme(c);
    }
    
    public final void applyTheme(Context c)
    {
        ThemeManager tm = ThemeManager.getInstance(c);
        cursorDrawable = tm.getDrawable(c, "swipepad_pad_cursor", R.drawable.spin);
        cursorRadius = tm.getDimen(c, "swipepad_pad_cursor_radius", R.dimen.cursor_radius);
        Integer pv = (Integer)tm.values.get("swipepad_pad_cursor_period"); 
        // A negative theme period is clamped to 0, which turns spinning off in both setRotating
        // and draw.
        period = Math.max(0, pv == null ? 1200 : pv);
        Boolean cv = (Boolean)tm.values.get("swipepad_pad_cursor_rotate_clockwise"); 
        clockwise = cv == null ? true : cv;
    }

    public final void setRotating(boolean rotating)
    {
        this.rotating = rotating;
        // Posting the first MSG_SPIN starts the redraw loop; clearing rotating later lets the
        // handler stop it.
        if (rotating && period > 0)
        {
            handler.sendEmptyMessage(CursorHandler.MSG_SPIN);
        }
    }

    @Override
    final public void draw(Canvas canvas)
    {
        super.draw(canvas);
        if (cursorDrawable != null)
        {
            canvas.save();
    
            // Rotate the cursor while spinning
            if (rotating && period > 0)
            {
                // Example: period 1200 and uptime 12300 ms give ms 300 and rot 90 degrees.
                int ms = (int)(SystemClock.uptimeMillis() % period);
                int rot = 360 * ms / period;
                canvas.rotate(clockwise ? rot : -rot, centerX, centerY);
            }
    
            cursorDrawable.draw(canvas);
    
            canvas.restore();
        }
    }

    public final int getCursorRadius()
    {
        return cursorRadius;
    }

    boolean rotating = false;
    /**
     * Fallback radius until applyTheme, run by the constructor, replaces it.
     */
    public int cursorRadius = 87;
    public int centerX;
    public int centerY;
    private int period = 1200; // ms
    private boolean clockwise = true;
    /**
     * Each view gets its own handler, bound to this view as the cursor it redraws.
     */
    Handler handler = new CursorHandler(this);
    public Drawable cursorDrawable;
}
