package mobi.talbevik.swipepad.android.theme;

/**
 * A theme package with its label, icon and preview, as resource ids of that package.
 */
final class ThemeEntry {
	final String packageName;
	/**
	 * All three ids resolve only against the resources of packageName, not this app's.
	 */
	final int labelRes;
	final int iconRes;
	final int previewRes;

	ThemeEntry(String packageName, int labelRes, int iconRes, int previewRes) {
		this.packageName = packageName;
		this.labelRes = labelRes;
		this.iconRes = iconRes;
		this.previewRes = previewRes;
	}
}
