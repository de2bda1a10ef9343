package mobi.talbevik.swipepad.android.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the key/value pairs table.
 * 
 */
public final class PadsContract implements BaseColumns {
    /**
     * The content:// style URL for the pair items table
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://mobi.talbevik.swipepad.android.settings/pairs?notify=true");

    /**
     * Row URI for one pair row. For example, id 3 and true give pairs/3?notify=true.
     */
    public static Uri getPairUri(long id, boolean notify) {
        return Uri.parse("content://mobi.talbevik.swipepad.android.settings/pairs/" + id
                + "?notify=" + notify);
    }
}
