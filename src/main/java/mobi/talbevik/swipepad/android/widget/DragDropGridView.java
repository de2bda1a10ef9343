/*
 * Lets the user reorder grid items by long-pressing one and dragging it. A long press on an item
 * before dragRangeEnd records that item and takes a bitmap of it. While dragPosition is
 * non-negative, onTouch tracks the finger, draw paints the bitmap under it, and drawChild hides
 * the real child. Crossing another cell reports onPositionChanged to the DragDropListener and
 * queues slide animations, which layoutChildren starts on the next layout. Release or cancel
 * reports onStateChanged with whether the item moved; an unmoved release goes to the outside
 * long-click listener.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

public class DragDropGridView extends GridView
        implements View.OnTouchListener, AdapterView.OnItemLongClickListener {
    /**
     * Gets the long click only when a drag ends with the item back in its starting slot; the grid
     * keeps itself as the real listener.
     */
    private OnItemLongClickListener longClickListener;
    private Bitmap pickedBitmap;
    /**
     * Last touch point in grid coordinates, set on ACTION_DOWN and during a drag, and read by the
     * long-press handler to work out the grab offset.
     */
    float touchX;
    float touchY;
    /**
     * Offset from the picked item's top-left to the finger, so the bitmap stays under the same
     * spot while moving.
     */
    float offsetX;
    float offsetY;
    /**
     * Slot the dragged item currently occupies, or -1 when no drag is active; pickedPosition keeps
     * the starting slot.
     */
    int dragPosition = -1;
    int lastDragPosition = -1;
    private DragDropListener dropListener;
    /**
     * Positions at or past this index can't be picked or dropped onto; the default allows all.
     */
    private int dragRangeEnd = Integer.MAX_VALUE;
    AdapterView<?> pickedParent;
    View pickedView;
    int pickedPosition;
    long pickedId;
    /**
     * The grid's on-screen rect, refreshed on each layout, used to turn child rects into
     * grid-local ones during moves.
     */
    Rect parentRect = new Rect();
    /**
     * Time of the last move that ran hit testing, used for throttling.
     */
    long lastMoveTime = 0;

    public DragDropGridView(Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DragDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragDropGridView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Installed through super so the overrides below can't intercept the grid's own listeners.
        super.setOnTouchListener(this);
        super.setOnItemLongClickListener(this);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Stores the caller's listener instead of installing it, keeping the grid's own long-press
        // handler in place.
        this.longClickListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Always throws, because replacing the touch listener would stop drags from working.
        throw new IllegalArgumentException("Drag & drop needs OnTouchListener");
    }

    public void setDropListener(DragDropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setDragRangeEnd(int rangeEnd) {
        this.dragRangeEnd = rangeEnd;
    }

    private boolean isOutOfDragRange(int position) {
        return position >= dragRangeEnd;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // Returning false tells the platform the press wasn't handled, so out-of-range items don't
        // start a drag.
        if (isOutOfDragRange(position)) {
            return false;
        }
        dragPosition = position;
        lastDragPosition = position;
        pickedParent = parent;
        pickedView = view;
        pickedPosition = position;
        pickedId = id;

        Rect childRect = new Rect();
        Rect parentRect = new Rect();

        view.getGlobalVisibleRect(childRect);
        this.getGlobalVisibleRect(parentRect);

        // For example, a touch at (120, 80) on a child whose left and top lie 100 and 50 from the
        // grid gives an offset of (20, 30); draw then places the bitmap at the touch point minus
        // (20, 30).
        offsetX = touchX - (childRect.left - parentRect.left);
        offsetY = touchY - (childRect.top - parentRect.top);

        // Enables the cache so getDrawingCache returns a bitmap of the item; every child's cache
        // is turned off again when the drag ends.
        view.setDrawingCacheEnabled(true);

        setPickedItemDrawingCache(view.getDrawingCache());
        postInvalidate();

        return true;

    }

    private void setPickedItemDrawingCache(final Bitmap cache) {
        pickedBitmap = cache;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.getGlobalVisibleRect(parentRect);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // During a drag, up, cancel and move events are consumed, keeping them from the grid's own
        // touch handling; other actions return false.
        if (dragPosition >= 0) {
            touchX = event.getX();
            touchY = event.getY();

            final int numChildren = this.getChildCount();

            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (dropListener != null) {
                        // true only when the item ended in a different slot from the one it was
                        // picked at.
                        dropListener.onStateChanged(dragPosition != pickedPosition);
                    }
                    // A cancelled gesture ends the drag but is no long press.
                    if ((dragPosition == pickedPosition)
                            && (longClickListener != null)
                            && (event.getAction() == MotionEvent.ACTION_UP)) {
                        longClickListener.onItemLongClick(pickedParent,
                                pickedView,
                                pickedPosition,
                                pickedId);
                    }
                    // Runs for both up and cancel, ending the drag state that draw and drawChild
                    // check.
                    dragPosition = -1;
                    lastDragPosition = -1;
                    setPickedItemDrawingCache(null);
                    for (int i = 0; i < numChildren; i++) {
                        getChildAt(i).setDrawingCacheEnabled(false);
                    }
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Redraws on every move so the bitmap follows the finger, even when hit
                    // testing is skipped below.
                    postInvalidate();

                    // Hit testing runs at most once every 50 ms; the moves in between only redraw.
                    if ((System.currentTimeMillis() - lastMoveTime) < 50) {
                        break;
                    }

                    lastMoveTime = System.currentTimeMillis();

                    final Rect rect = new Rect();
                    final int firstVisible = this.getFirstVisiblePosition();

                    for (int i = 0; i < numChildren; i++) {
                        final View child = getChildAt(i);
                        child.getGlobalVisibleRect(rect);
                        // Converts the child's global rect into grid-local terms, matching the
                        // touch point, which is relative to the grid.
                        final int top = rect.top - parentRect.top;
                        final int left = rect.left - parentRect.left;

                        // The child index plus the first visible position gives the adapter
                        // position.
                        final int visiblePos = firstVisible + i;
                        if (isOutOfDragRange(visiblePos)) {
                            continue;
                        }
                        // The comparisons are strict, so a touch exactly on a cell edge matches no
                        // cell; only the first matching cell is taken.
                        if ((top < touchY)
                                && (touchY < (top + rect.height()))
                                && (left < touchX)
                                && (touchX < (left + rect.width()))
                                && (visiblePos != dragPosition)) {
                            if (dropListener != null) {
                                dropListener
                                        .onPositionChanged(dragPosition, visiblePos);
                            }
                            // Passes child indexes on screen, not adapter positions.
                            animateShift(dragPosition - firstVisible,
                                    visiblePos - firstVisible);
                            dragPosition = visiblePos;
                            break;
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Paints the bitmap above the children at the touch point minus the grab offset; a
        // recycled bitmap is skipped, because drawing it would throw.
        if ((pickedBitmap == null) || pickedBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(pickedBitmap,
                touchX - offsetX,
                touchY - offsetY,
                null);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Skipping the child in the drag slot leaves a gap there, which the bitmap drawn in draw
        // stands in for.
        if (dragPosition >= 0) {
            View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragView == child) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Animations queued by animateShift, keyed by child index; the next layoutChildren starts and
     * clears them so they play against the new layout.
     */
    private SparseArray<TranslateAnimation> pendingAnimations = new SparseArray<TranslateAnimation>(
            12);

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (pendingAnimations.size() != 0) {
            for (int i = 0; i < this.getChildCount(); i++) {
                TranslateAnimation anim = pendingAnimations.get(i);
                if (anim != null) {
                    getChildAt(i).startAnimation(anim);
                }
            }
            pendingAnimations.clear();
        }
    }
    
    /**
     * For a drag from child 2 to child 5, this queues animations for children 2, 3 and 4, each
     * starting at the centre of the next child and sliding back to its own. Items that moved one
     * slot toward from therefore appear to glide out of their old cells. The destination is
     * skipped, and so is any neighbour outside the visible children.
     */
    private synchronized void animateShift(final int from, final int to) {
        if (from == to) {
            return;
        }

        final int direction = from < to ? 1 : -1;
        final int max = Math.max(from, to);
        final int min = Math.min(from, to);

        final Rect fromRect = new Rect();
        final Rect toRect = new Rect();

        for (int i = min; i <= max; i++) {
            if (i == to) {
                continue;
            }
            getChildAt(i).getGlobalVisibleRect(fromRect);
            int pos = i + direction;

            if (pos < 0 || pos >= this.getChildCount()) {
                continue;
            }

            getChildAt(pos).getGlobalVisibleRect(toRect);
            final TranslateAnimation animation = new TranslateAnimation(toRect
                    .exactCenterX()
                    - fromRect.exactCenterX(),
                    0,
                    toRect.exactCenterY() - fromRect.exactCenterY(),
                    0);

            animation.setDuration(300);
            pendingAnimations.put(i, animation);
        }
    }
}
