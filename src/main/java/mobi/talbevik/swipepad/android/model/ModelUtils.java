/*
 * Declares an empty final class with no members.
 */
package mobi.talbevik.swipepad.android.model;

public final class ModelUtils {
}
