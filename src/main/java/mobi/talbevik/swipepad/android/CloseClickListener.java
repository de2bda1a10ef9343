/*
 * Click listener that finishes the hotspots activity it was built with, whatever view was clicked.
 */
package mobi.talbevik.swipepad.android;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final HotspotsActivity activity;

    CloseClickListener(HotspotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
