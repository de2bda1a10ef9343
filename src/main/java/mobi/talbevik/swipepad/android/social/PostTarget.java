/*
 * Identifies one place a message can be posted. It is either a Twitter account with its two stored
 * parts, or Facebook with an empty name and value. Equality is by type, name and value, and the
 * selection list uses it to find and remove targets.
 */
package mobi.talbevik.swipepad.android.social;

final class PostTarget {
    static final int FACEBOOK = 1;
    static final int TWITTER = 2;

    int type;
    String name, value;

    public PostTarget(String name, String value) {
        this.name = name;
        this.value = value;
        type = TWITTER;
    }

    public PostTarget() {
        type = FACEBOOK;
        name = value = "";
    }

    @Override
    public final boolean equals(Object o) {
        return !(o instanceof PostTarget) ? super.equals(o) :
                ((PostTarget) o).type == type && ((PostTarget) o).value.equals(value) && ((PostTarget) o).name.equals(name);
    }
}
