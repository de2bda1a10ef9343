/*
 * Declares no members; the class body is empty.
 */
package mobi.talbevik.swipepad.android.model;

public final class ProviderConstants {
	
}
