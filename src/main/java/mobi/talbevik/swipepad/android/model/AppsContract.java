package mobi.talbevik.swipepad.android.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the app launcher table.
 * 
 */
public final class AppsContract implements BaseColumns {
    /**
     * The content:// style URL for the app launcher items table
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://mobi.talbevik.swipepad.android.settings/applaunchers?notify=true");

    /**
     * Row URI for one app launcher item. It always uses notify=false, unlike CONTENT_URI.
     */
    public static Uri getItemUri(long id) {
        return Uri.parse("content://mobi.talbevik.swipepad.android.settings/applaunchers/"
                + id + "?notify=false");
    }
}
