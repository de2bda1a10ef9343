/*
 * Caches each child's on-screen rectangle after every layout, so findChildPosition can hit-test a
 * screen point without walking the views. The array is reallocated only when the child count
 * changes; otherwise its rects are refilled in place.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PadGrid extends GridView {

    public PadGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int count = this.getChildCount();
        // For example, 12 children keep the same 12 Rect objects across layouts, while a change to
        // 13 children allocates a new array.
        if ((cellRects == null) || (cellRects.length != count)) {
            cellRects = new Rect[count];
            for (int i = count - 1; i >= 0; i--) {
                cellRects[i] = new Rect();
            }
        }

        for (int i = count - 1; i >= 0; i--) {
            final View child = this.getChildAt(i);
            // Global coordinates, so callers must pass points in the same screen terms, not
            // grid-local ones.
            child.getGlobalVisibleRect(cellRects[i]);
        }
    }

    protected Paint paint = new Paint();
    Rect[] cellRects;

    /**
     * Finds the cell that contains the given point.
     * 
     * @return the cell index, -1 if no cell found, -2 if the cell is tagged
     *         with the adapter, -3 if not laid out yet
     */
    public final int findChildPosition(int x, int y) {
        View childView;
        if (cellRects == null) {
            return -3;
        }
        // Stops at the first rect that contains the point; if that cell's child is missing, the
        // result is -1 and later cells aren't tried.
        for (int i = 0; i < cellRects.length; i++) {
            Rect r = cellRects[i];
            if ((r != null && r.contains(x, y))) {
                childView = getChildAt(i);
                if (childView != null) {
                    if (childView.getTag() == this.getAdapter()) {
                        return -2;
                    } else {
                        return i;
                    }
                }
                break;
            }
        }
        return -1;
    }
}
