/*
 * Tests two guided flows that both end by setting the SHOWN preference and starting MainActivity.
 * The tutorial pages through four web pages, with a Next button that reads Finish on the last
 * page. On a first start, MainActivity opens the onboarding, a five-page pager. The onboarding
 * starts PadService only once overlays are allowed, and moves on when the pad's READY, SHOWN and
 * HIDEN broadcasts arrive. The padServiceStart helper drains the started-service queue. The page
 * helper selects a pager page and finds its fragment under the tag "pager:<pager id>:<position>".
 */
package mobi.talbevik.swipepad.android.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mobi.talbevik.swipepad.android.Hosts;
import mobi.talbevik.swipepad.android.MainActivity;
import mobi.talbevik.swipepad.android.PadService;
import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.widget.RegionView;

/** The tutorial and the onboarding of a first start. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    /**
     * Default-preference key that each flow sets to true as it finishes.
     */
    static final String SHOWN = "mobi.talbevik.swipepad.android.PREF_QUICKSTART_SHOWN1";

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tutorialGoesThroughItsFourPagesAndBackAndFinishesIntoTheLauncherScreen() {
        // Only create runs first, so the web view's page-load callbacks can be fired before start
        // and resume make the tutorial visible.
        ActivityController<TutorialActvity> controller = Robolectric.buildActivity(TutorialActvity.class).create();
        TutorialActvity tutorial = controller.get();
        shadowOf(tutorial.webView).performSuccessfulPageLoadClientCallbacks();
        controller.start().resume().visible();
        String[] titles = { "The basics", "The pad editor", "Hotspots", "Addons" };
        // Page 0 needs no click. Pages 0 to 2 label the button Next, and page 3 labels it Finish.
        for (int page = 0; page < 4; page++) {
            if (page > 0) {
                tutorial.nextButton.performClick();
            }
            assertPage(tutorial, titles[page], page == 3 ? R.string.finish : R.string.next);
        }
        // The Addons page shows its get-them button.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.btnGetThem).getVisibility());
        // Back from the last page returns to Hotspots. One Next returns to Addons, and the second
        // Next, on the last page, finishes the tutorial.
        tutorial.onBackPressed();
        assertPage(tutorial, "Hotspots", R.string.next);
        tutorial.nextButton.performClick();

        tutorial.nextButton.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SHOWN, false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void firstStartOnboardingStartsTheServiceOnceItMayDrawOverAppsAndPagesOn() {
        ShadowSettings.setCanDrawOverlays(false);
        // setup runs the activity through resume. Draining the started activities keeps the last
        // one, which is the onboarding.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent onboarding = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
            onboarding = started;
        }
        assertEquals(OnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        // Without overlay permission no PadService start is recorded.
        assertNull(padServiceStart());

        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class, onboarding).setup();
        OnBoardingActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        assertEquals(5, pager.getAdapter().getCount());
        page(activity, pager, 0).findViewById(R.id.btnNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(activity, pager, 1).findViewById(R.id.btnGrantDrawOver) != null);
        assertNull(padServiceStart());

        // Granting the permission and then pausing and resuming makes the onboarding recheck it:
        // the pager moves to page 2, PadService is started and the progress view shows.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertEquals(2, pager.getCurrentItem());
        Intent start = padServiceStart();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        // In a phone's order: the hotspots are added before the READY notice reaches the onboarding
        Robolectric.buildService(PadService.class, start).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("mobi.talbevik.swipepad.android.NOTICE_PAD_READY"));
        // Idling delivers the READY broadcast, which hides the progress view once the hotspot
        // windows exist.
        Hosts.idle(0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        int hotspots = 0;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window instanceof RegionView) {
                // Each RegionView hotspot window must carry exactly this background colour.
                assertEquals(0x99FF0000, ((ColorDrawable) window.getBackground()).getColor());
                hotspots++;
            }
        }
        assertTrue(hotspots > 0);

        // On page 3, a SHOWN notice followed by a HIDEN notice advances the pager to page 4.
        pager.setCurrentItem(3);
        app.sendBroadcast(new Intent("mobi.talbevik.swipepad.android.NOTICE_PAD_SHOWN"));
        app.sendBroadcast(new Intent("mobi.talbevik.swipepad.android.NOTICE_PAD_HIDEN"));
        Hosts.idle(0);
        assertEquals(4, pager.getCurrentItem());

        // Next on the last page turns the enable-swipepad pair to "true", sets SHOWN, starts the
        // service again and opens MainActivity.
        page(activity, pager, 4).findViewById(R.id.btnNext).performClick();
        assertEquals("true", Prefs.getPairValue(app, app.getString(R.string.key_enable_swipepad)));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SHOWN, false));
        assertNotNull(padServiceStart());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The last start of the pad service among the services started since the last call, or null. */
    private Intent padServiceStart() {
        Intent padService = null;
        // getNextStartedService takes each entry off the queue, so every call sees only the starts
        // made since the previous call.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            if (PadService.class.getName().equals(started.getComponent().getClassName())) {
                padService = started;
            }
        }
        return padService;
    }

    private static View page(OnBoardingActivity activity, ViewPager pager, int position) {
        // Selecting the page and idling lets the adapter add or attach that page's fragment before
        // it is looked up by tag.
        pager.setCurrentItem(position);
        Hosts.idle(0);
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("pager:" + pager.getId() + ":" + position);
        return fragment.getView();
    }

    private static void assertPage(TutorialActvity tutorial, String title, int next) {
        Hosts.idle(0);
        // Idling first lets the page load run; the last HTML loaded must carry the expected title
        // tag, and the button must show the expected label.
        assertTrue(shadowOf(tutorial.webView).getLastLoadDataWithBaseURL().data.contains("<title>" + title + "</title>"));
        assertEquals(tutorial.getString(next), tutorial.nextButton.getText().toString());
    }
}
