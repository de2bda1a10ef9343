/*
 * Content observer that, on any change notification, reloads every hotspot of the hotspots
 * activity from its stored region value. It then has the activity's region list redrawn.
 */
package mobi.talbevik.swipepad.android;

import android.database.ContentObserver;
import android.os.Handler;

import mobi.talbevik.swipepad.android.model.Prefs;

final class HotspotsObserver extends ContentObserver {

    final HotspotsActivity activity;

    HotspotsObserver(HotspotsActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The hotspot index i is also the region passed to Prefs.getRegionValue.
        for (int i = 0; i < activity.hotspots.length; i++) {
            activity.hotspots[i].loadItem(activity, Prefs.getRegionValue(activity, i));
        }

        ((RegionAdapter) activity.getListAdapter()).notifyDataSetChanged();

    }

}
