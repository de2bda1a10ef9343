/*
 * Holds a title paired with an Intent; both fields are package-visible and mutable.
 */
package mobi.talbevik.swipepad.android.applauncher;

import android.content.Intent;

final class LauncherEntry {
	Intent intent;
	String title;

	public LauncherEntry(String title, Intent intent) {
		this.title = title;
		this.intent = intent;
	}
}
