package mobi.talbevik.swipepad.android.model;

/**
 * Listen for progress in a time-consuming background task
 */
public interface ProgressListener {
	/**
	 * Reports that value steps out of max have been done. value starts at 1.
	 */
	public void onProgress(int max, int value);
}
