package mobi.talbevik.swipepad.android.model;

import android.content.ContentValues;

/**
 * Represents an item in the launcher.
 */
public class ItemInfo {

    /**
     * Indicates the type of the item.
     */
    public int itemType;
    /**
     * Indicates the screen, in which the item is located.
     */
    long screen = -1;
    /**
     * Indicates the container, in which the item is located.
     */
    long container = -1;

    ItemInfo() {

    }

    public void setLocation(long screen, long container) {
        this.screen = screen;
        this.container = container;
    }

    public void setContainer(long container) {
        this.container = container;
    }

    /**
     * Only the type and container are written. The screen is never written.
     */
    public void fillValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
    }
}
