package mobi.talbevik.swipepad.android.widget;

public interface DragDropListener
{
    /**
     * Reports an item moving during a drag reorder.
     */
    void onPositionChanged(int oldPosition, int newPosition);
    /**
     * Reports whether a drag is now in progress.
     */
    void onStateChanged(boolean dragging);
}
