/*
 * One row of a settings menu: a title, an optional summary, and an intent to start or an action to
 * run on click.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;

class MenuEntry {
	String title;
	String summary;
	Intent intent;
	Runnable action;

	public MenuEntry(String title, String summary, Intent intent, Runnable action) {
		this.title = title;
		this.summary = summary;
		this.intent = intent;
		this.action = action;
	}
}
