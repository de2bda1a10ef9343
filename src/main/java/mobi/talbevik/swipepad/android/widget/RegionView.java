/*
 * A plain View that draws nothing itself and carries a region number fixed at construction, a
 * public active flag and a container id that can be changed.
 */
package mobi.talbevik.swipepad.android.widget;

import android.content.Context;
import android.view.View;

public final class RegionView extends View {

    private int region;
    public boolean active;
    private long containerId;

    public RegionView(Context context, int region) {
        super(context);
        this.region = region;
        // Every new view starts active. The flag is a public field, so it is changed directly
        // rather than through a setter.
        active = true;
    }

    public final long getContainerId() {
        return containerId;
    }

    public final void setContainerId(long containerId) {
        this.containerId = containerId;
    }

    public final int getRegion() {
        return region;
    }
}
