package mobi.talbevik.swipepad.android.model;

/**
 * Provides the IconPack to work with.
 */
public interface HasIconPack {
	/**
	 * Returns the icon pack that callers should use.
	 */
	public IconPack getIconPack();
}
