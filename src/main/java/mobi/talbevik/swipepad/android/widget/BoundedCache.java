/*
 * Wraps an access-ordered LinkedHashMap, so get and put move a key to the end, and iteration
 * starts at the least recently used entry. put and trimToSize evict from that end. Map changes
 * happen under the instance lock, but the removal callbacks run after the lock is released.
 */
package mobi.talbevik.swipepad.android.widget;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of at most maxSize entries that drops the least recently used entry first. Subclasses
 * release dropped values in onEntryRemoved or recycleValue.
 */
public class BoundedCache<K, V> {
    /**
     * The true third argument selects access order instead of insertion order.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int maxSize;

    public BoundedCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public final synchronized V get(K key) {
        return map.get(key);
    }

    public final V put(K key, V value) {
        V previous;
        synchronized (this) {
            previous = map.put(key, value);
        }
        // A value put back under its own key is not reported as removed, so it is not released
        // while it is still cached.
        if (previous != null && previous != value) {
            entryRemoved(previous);
        }
        trimToSize(maxSize);
        return previous;
    }

    public final V remove(K key) {
        V previous;
        synchronized (this) {
            previous = map.remove(key);
        }
        if (previous != null) {
            entryRemoved(previous);
        }
        return previous;
    }

    /**
     * Drops the least recently used entries until at most size remain; -1 empties the cache.
     */
    public final void trimToSize(int size) {
        while (true) {
            V value;
            synchronized (this) {
                // isEmpty is what ends the loop for a negative size. For example, trimToSize(-1)
                // with 3 entries removes all three, and then the empty map stops it.
                if (map.size() <= size || map.isEmpty()) {
                    break;
                }
                Iterator<Map.Entry<K, V>> eldest = map.entrySet().iterator();
                value = eldest.next().getValue();
                eldest.remove();
            }
            // The callback runs outside the lock, so subclass code never runs while the cache is
            // locked.
            entryRemoved(value);
        }
    }

    /**
     * A copy that callers can iterate while the cache changes. Its order runs from least to most
     * recently used.
     */
    public final synchronized Map<K, V> snapshot() {
        return new LinkedHashMap<K, V>(map);
    }

    private void entryRemoved(V value) {
        onEntryRemoved(value);
        recycleValue(value);
    }

    protected void onEntryRemoved(Object value) {
    }

    protected void recycleValue(Object value) {
    }
}
