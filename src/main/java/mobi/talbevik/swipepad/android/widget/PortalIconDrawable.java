package mobi.talbevik.swipepad.android.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Icon of a portal made from a bitmap, such as a contact photo.
 */
public final class PortalIconDrawable extends BitmapDrawable {
    public PortalIconDrawable(Bitmap bitmap) {
        // Takes the bitmap as given; no Resources are passed to set its target density.
        super(bitmap);
    }
}
