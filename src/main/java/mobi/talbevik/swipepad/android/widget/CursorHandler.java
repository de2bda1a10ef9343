/*
 * Drives the spin of a RotatingIndicator: each MSG_SPIN message redraws a square around the cursor
 * centre and posts itself again 35 ms later, so the loop ends by itself once the indicator stops
 * rotating, is not visible or has no cursor drawable.
 */
package mobi.talbevik.swipepad.android.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CursorHandler
    extends Handler
{
    CursorHandler(RotatingIndicator cursor)
    {
        this.cursor = cursor;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case MSG_SPIN:
            if (cursor.rotating && cursor.getVisibility() == View.VISIBLE && cursor.cursorDrawable != null)
            {
                // Invalidate a square around the cursor centre
                int r = cursor.cursorRadius * 3 / 2;
                // With the default radius 87, r is 130, so a 260-pixel square is redrawn.
                cursor.invalidate(cursor.centerX - r, cursor.centerY - r, cursor.centerX + r, cursor.centerY + r);
                sendEmptyMessageDelayed(MSG_SPIN, 35); // ~30 fps
            }
            break;
        }
    }

    public static final int MSG_SPIN = 31;
    final RotatingIndicator cursor;
}
