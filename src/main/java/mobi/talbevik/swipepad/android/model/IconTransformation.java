/*
 * Picasso Transformation that passes each loaded bitmap to an IconPack's applyIconMask for one
 * component and names the result for Picasso's cache.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.ComponentName;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Transformation for understanding and applying the masking properties of
 * different icon packs.
 */
final class IconTransformation implements Transformation {

    private IconPack iconPack;
    private ComponentName component;

    IconTransformation(IconPack iconPack, ComponentName component) {
        this.iconPack = iconPack;
        this.component = component;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        return iconPack.applyIconMask(bitmap, component.flattenToString());
    }

    @Override
    public String key() {
        // Uses the pack's string form together with the flattened component, keeping cached
        // results apart per pack and component.
        return iconPack + ":" + component.flattenToString();
    }
}
