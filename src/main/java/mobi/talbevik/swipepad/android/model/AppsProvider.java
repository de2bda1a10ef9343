package mobi.talbevik.swipepad.android.model;

import android.net.Uri;

/**
 * Content URI of the generics table, which holds rows of any kind, such as featured apps.
 */
public final class AppsProvider {
    public static final Uri CONTENT_URI = Uri
            .parse("content://mobi.talbevik.swipepad.android.settings/generics?notify=true");
}
