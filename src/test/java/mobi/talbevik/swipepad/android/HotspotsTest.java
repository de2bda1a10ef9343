/*
 * Drives the hotspot list screen and the one-region setup dialog under Robolectric. It checks that
 * each of the nine rows shows what its stored region value opens, and that picking a dialog item
 * writes that value, which the pad service then turns into an added or removed hotspot window. It
 * also checks that the size slider's factor reaches the overlay's window width. Tests share state
 * only through Prefs and the pads content provider, and each one writes that state before building
 * a screen or service.
 */
package mobi.talbevik.swipepad.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.model.Prefs;

/** The hotspots screen and the setup of one hotspot. */
@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheNineRegionsWithWhatEachOpens() {
        ContentValues pad = new ContentValues();
        pad.put("key", "container");
        pad.put("title", "Work");
        Uri padUri = app.getContentResolver().insert(PadsContract.CONTENT_URI, pad);
        // The new pad's id is the last path segment of the insert URI; storing it as region 0's
        // value makes row 0 show the pad's title.
        Prefs.putRegionValue(app, 0, Long.parseLong(padUri.getLastPathSegment()));
        HotspotsActivity activity = Robolectric.buildActivity(HotspotsActivity.class).setup().get();

        ListAdapter regions = activity.getListAdapter();
        assertEquals(9, regions.getCount());
        assertEquals("Work", subtitle(activity, 0));
        // With nothing stored, region 1 reads as not used but region 3 reads as the default pad,
        // so the empty case differs by region.
        assertEquals(app.getString(R.string.title_regionsetup_notused), subtitle(activity, 1));
        assertEquals(app.getString(R.string.title_regionsetup_defaultpad), subtitle(activity, 3));

        // The open list follows the preference without being rebuilt; idling the main looper lets
        // the change reach the adapter before row 1 is read again.
        Prefs.putRegionValue(app, 1, -2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_regionsetup_recenttasks), subtitle(activity, 1));
    }

    @Test
    public void pickingAPadForARegionAddsItsHotspotAndNotUsedRemovesIt() {
        // Item 1 stores -1 for region 0; the service is then built from the very intent the dialog
        // sent, so it starts with the top-left hotspot.
        pick(0, 1);
        assertEquals(-1, Prefs.getRegionValue(app, 0));
        Intent start = shadowOf(app).getNextStartedService();
        PadService service = Robolectric.buildService(PadService.class, start).create().startCommand(0, 1).get();
        assertNotNull(service.hotspotOverlay.topLeft);

        // Item 0 stores -100; handing the next sent intent to the running service drops the
        // top-left window, so each start command rebuilds the hotspots.
        pick(0, 0);
        assertEquals(-100, Prefs.getRegionValue(app, 0));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertNull(service.hotspotOverlay.topLeft);
    }

    @Test
    public void theSizeSliderStoresTheFactorThatTheHotspotsTake() {
        ActivityController<HotspotsActivity> controller = Robolectric.buildActivity(HotspotsActivity.class).setup();
        // Pausing is what writes the slider here: progress 10 is read back as the string "1.3".
        controller.get().sizeBar.setProgress(10);
        controller.pause();
        assertEquals("1.3", Prefs.getPairValue(app, HotspotsActivity.KEY_HOTSPOT_SIZE_FACTOR));

        PadService service = Robolectric.buildService(PadService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The width is the margin times 1.3, cut to an int, e.g. a margin of 30 gives 39.
        assertEquals((int) (TouchZoneManager.margin * 1.3f), service.hotspotOverlay.topRightHalf.getWidth());
    }

    /**
     * Builds the setup screen for one region from its extra and taps an item of the dialog it
     * shows during setup.
     */
    private void pick(int region, int item) {
        Robolectric.buildActivity(HotspotSetupActivity.class,
                new Intent(app, HotspotSetupActivity.class).putExtra("mobi.talbevik.swipepad.android.EXTRA_REGION", region))
                .setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    /**
     * Builds a fresh row with no recycled view, so the subtitle reflects the adapter's current
     * data.
     */
    private String subtitle(HotspotsActivity activity, int position) {
        View row = activity.getListAdapter().getView(position, null, activity.getListView());
        return ((TextView) row.findViewById(R.id.subtitle)).getText().toString();
    }
}
