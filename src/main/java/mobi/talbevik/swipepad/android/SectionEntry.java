/*
 * A menu entry with only a title, shown by MenuAdapter as a section header that can't be clicked.
 */
package mobi.talbevik.swipepad.android;

final class SectionEntry extends MenuEntry {
	public SectionEntry(String title) {
		super(title, null, null, null);
	}
}
