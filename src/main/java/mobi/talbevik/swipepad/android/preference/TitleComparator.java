/*
 * Orders blacklist checkboxes by title ignoring case, comparing lowercased strings in the default
 * locale, so "apple" sorts before "Banana".
 */
package mobi.talbevik.swipepad.android.preference;

import android.preference.CheckBoxPreference;

import java.util.Comparator;

final class TitleComparator implements Comparator<CheckBoxPreference> {
	final BlacklistLoader loader;

	TitleComparator(BlacklistLoader loader) {
		this.loader = loader;
	}

	public final int compare(CheckBoxPreference first, CheckBoxPreference second) {
		return first.getTitle().toString().toLowerCase().compareTo(second.getTitle().toString().toLowerCase());
	}
}
