/*
 * Wraps a Bitmap as a Drawable that paints it unscaled at the canvas origin, whatever its bounds,
 * and reports the bitmap's own width and height as both its intrinsic and its minimum size.
 */
package mobi.talbevik.swipepad.android.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class BitmapIconDrawable
    extends Drawable
{
    public BitmapIconDrawable(Bitmap bm)
    {
        this.bm = bm;
    }

    @Override
    public final void draw(Canvas canvas)
    {
        canvas.drawBitmap(bm, 0, 0, null);
    }

    /**
     * Alpha and colour filters are ignored, and draw passes a null Paint, so neither has any
     * effect.
     */
    @Override
    public final void setAlpha(int alpha)
    {
    }

    @Override
    public final void setColorFilter(ColorFilter cf)
    {
    }

    @Override
    public final int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth()
    {
        return bm.getWidth();
    }

    @Override
    public final int getIntrinsicHeight()
    {
        return bm.getHeight();
    }

    @Override
    public final int getMinimumWidth()
    {
        return bm.getWidth();
    }

    @Override
    public final int getMinimumHeight()
    {
        return bm.getHeight();
    }

    /**
     * Public and read on every draw and size query, so replacing it changes what is painted and
     * measured next.
     */
    public Bitmap bm;
}
