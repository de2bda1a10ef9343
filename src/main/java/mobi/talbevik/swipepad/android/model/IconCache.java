/*
 * Caches icon drawables by string key, passing a bound of 96 to the parent cache. When an entry is
 * removed its drawable's callback is cleared so it no longer refers to a view, and removeMatching
 * drops every key containing a given substring.
 */
package mobi.talbevik.swipepad.android.model;

import android.graphics.drawable.Drawable;

import java.util.Iterator;

import mobi.talbevik.swipepad.android.widget.BoundedCache;

public final class IconCache extends BoundedCache<String, Drawable> {
	@Override
	protected final void onEntryRemoved(Object object) {
		Drawable drawable = (Drawable) object;
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	public IconCache() {
		super(96);
	}

	/**
	 * Removes every entry whose key contains the given text; null clears the whole cache.
	 */
	public final void removeMatching(String match) {
		if (match == null) {
			super.trimToSize(-1);
		} else {
			Iterator<String> keys = snapshot().keySet().iterator();
			while (keys.hasNext()) {
				String nextKey = keys.next();
				if (nextKey.contains(match))
					remove(nextKey);
			}
		}
	}
}
