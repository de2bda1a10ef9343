package mobi.talbevik.swipepad.android.model;

import android.net.Uri;

/**
 * Content URIs of the favorites table.
 * 
 */
public final class FavoritesContract implements LauncherColumns {
    /**
     * The content:// style URL for the launcher items table
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://mobi.talbevik.swipepad.android.settings/favorites?notify=true");

    /**
     * The content:// style URL for the launcher items table without notification of changed data.
     */
    public static final Uri CONTENT_URI_NO_NOTIFY = Uri
            .parse("content://mobi.talbevik.swipepad.android.settings/favorites?notify=false");

    /**
     * Row URI for one favorite, with notify appended as true or false. For example, id 5 and false
     * give favorites/5?notify=false.
     */
    public static Uri getFavoriteUri(long id, boolean notify) {
        return Uri.parse("content://mobi.talbevik.swipepad.android.settings/favorites/" + id + "?notify="
                + notify);
    }
}
