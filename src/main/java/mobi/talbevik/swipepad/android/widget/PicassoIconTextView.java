/*
 * A TextView that serves as a Picasso load target and shows the placeholder, the loaded bitmap or
 * the error drawable as its top compound drawable. Placeholder and error drawables are bounded to
 * the platform app-icon size first. A loaded bitmap is wrapped in BitmapIconDrawable.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoIconTextView extends TextView implements Target {

    public PicassoIconTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Field initializers run after the TextView constructor, so getResources is usable here.
     */
    final int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

	@Override
	public final void onBitmapFailed(final Drawable errorDrawable) {
        if (errorDrawable != null) {
            errorDrawable.setBounds(0, 0, iconSize, iconSize);
        }
	    setCompoundDrawablesWithIntrinsicBounds(null, errorDrawable, null, null);
	}

	@Override
	public final void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        // A null bitmap clears the top drawable instead of wrapping anything.
        final Drawable bd = bitmap != null ? new BitmapIconDrawable(bitmap) : null;
	    setCompoundDrawablesWithIntrinsicBounds(null, bd, null, null);
	}

	@Override
	public final void onPrepareLoad(final Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            placeHolderDrawable.setBounds(0, 0, iconSize, iconSize);
        }
	    setCompoundDrawablesWithIntrinsicBounds(null, placeHolderDrawable, null, null);
	}
}
