/*
 * Links a backup container id to its restored id, -1 until known.
 */
package mobi.talbevik.swipepad.android.backup;

final class ContainerEntry {
	long backupId;
	long containerId = -1;
	String title;
	
	public ContainerEntry(long id, String title) {
		this.backupId = id;
		this.title = title;
	}
}
