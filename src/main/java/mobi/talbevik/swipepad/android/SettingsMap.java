/*
 * String-to-string settings map whose reads and writes lock on the map itself, with typed readers
 * that parse the stored strings. get and put go through the synchronized getString and putString,
 * so plain Map calls are locked too.
 */
package mobi.talbevik.swipepad.android;

import java.util.HashMap;

final class SettingsMap extends HashMap<String, String> {

	@Override
	public final String get(Object key) {
		return getString(key);
	}

	@Override
	public final String put(String key, String value) {
		return putString(key, value);
	}

	@Override
	public final synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	public final synchronized int getInt(Object key) {
		// A missing or unparsable value yields 1, not 0; for example, "abc" prints the error and
		// returns 1.
		int value = 1;
		if (super.containsKey(key)) {
			try {
				value = Integer.parseInt(super.get(key));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public final synchronized boolean getBoolean(Object key,
			boolean defaultValue) {

		boolean value = defaultValue;
		if (super.containsKey(key)) {
			try {
				// parseBoolean treats anything but "true" in any case as false, so a stored "yes"
				// gives false rather than the default.
				value = Boolean.parseBoolean(super.get(key));
			} catch (Exception e) {
			}
		}
		return value;
	}

	public final synchronized String getString(Object key) {
		return super.get(key);
	}

	public final synchronized String putString(String key, String value) {
		return super.put(key, value);
	}
}
