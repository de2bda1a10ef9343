/*
 * A Bitmap-valued BoundedCache sized to one eighth of the VM's maximum heap in kilobytes; for
 * example, a 64 MB heap gives 65536 / 8 = 8192.
 */
package mobi.talbevik.swipepad.android.widget;

import android.graphics.Bitmap;

public final class ObservableValue<K>
    extends BoundedCache<K, Bitmap>
{
    public ObservableValue()
    {
        super(maxMemoryKb / 8);
    }

    @Override
    protected final void recycleValue(Object value)
    {
        final Bitmap bm = (Bitmap)value;
        
        if (bm != null)
        {
            bm.recycle();
        }
    }

    static final int maxMemoryKb = (int)(Runtime.getRuntime().maxMemory() / 1024);
}
