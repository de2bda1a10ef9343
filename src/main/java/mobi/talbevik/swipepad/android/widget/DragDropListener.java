package mobi.talbevik.swipepad.android.widget;

public interface DragDropListener
{
    /**
     * Reports an item moving during a drag reorder.
     */
    void onPositionChanged(int oldPosition, int newPosition);
    /**
     * Reports the end of a drag: true when the item was dropped at another position.
     */
    void onStateChanged(boolean moved);
}
