/*
 * Public class with no fields or methods; it holds no state.
 */
package mobi.talbevik.swipepad.android;

public final class PadPlaceholder {
}
