/*
 * Immutable options-grid entry. OptionsAdapter uses its numeric type as the item id and to choose
 * the badge, and the subtitle may be null.
 */
package mobi.talbevik.swipepad.android;

import android.graphics.drawable.Drawable;

public final class OptionItem {

    public final CharSequence title;
    public final Drawable icon;

    public final int type;
    public final CharSequence subtitle;

    public OptionItem(CharSequence title, Drawable icon, int type, CharSequence subtitle) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        this.subtitle = subtitle;
    }

}
