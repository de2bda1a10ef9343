package mobi.talbevik.swipepad.android.preference;

import android.preference.CheckBoxPreference;

import java.util.Comparator;

final class TitleComparator implements Comparator {
	final BlacklistLoader loader;

	TitleComparator(BlacklistLoader blacklistloader) {
		super();
		loader = blacklistloader;
	}

	/**
	 * Compares titles with case ignored, and throws if either title is null.
	 */
	public final int compare(Object obj, Object obj1) {
		CheckBoxPreference checkboxpreference = (CheckBoxPreference) obj;
		CheckBoxPreference checkboxpreference1 = (CheckBoxPreference) obj1;
		return checkboxpreference.getTitle().toString().toLowerCase().compareTo(checkboxpreference1.getTitle().toString().toLowerCase());
	}
}
