/*
 * A menu entry with no title, summary, intent or action, shown by MenuAdapter as a spacer row.
 */
package mobi.talbevik.swipepad.android;

final class SpacerEntry extends MenuEntry {
	protected SpacerEntry() {
		super(null, null, null, null);
	}
}
