/*
 * Runs a first-launch tutorial as a swipeable series of fragment pages, then hands off to the main
 * screen. onCreate marks the pad enabled, builds the page list, loads an intro web page and
 * registers for pad status broadcasts. On API 23+ the page list gains a draw-over permission page
 * when that permission is missing. Page selection and the activity lifecycle tell the pad service
 * which tutorial step is active and send turn-red or stop-red broadcasts, while incoming intents
 * and pad shown/hidden notices jump between the swipe pages. The adapter's fragmentClasses and
 * pageColors arrays are read by paging, coloring and receiver code alike, all indexed by page
 * position.
 */
package mobi.talbevik.swipepad.android.tutorial;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

import mobi.talbevik.swipepad.android.DrawOverPermissionMonitorService;
import mobi.talbevik.swipepad.android.MainActivity;
import mobi.talbevik.swipepad.android.PadService;
import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;

/**
 * Listens to its own pager, so scrolling drives the background color and page selection drives the
 * pad's tutorial step.
 */
public class OnBoardingActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Compared with the action of each intent delivered to onNewIntent; this one selects the first
     * swipe page and secondSwipeAction selects the second.
     */
    public static String portalAction = "mobi.talbevik.swipepad.android.tutorial.ACTION_ON_BOARDING_PORTAL";
    public static String secondSwipeAction = "mobi.talbevik.swipepad.android.tutorial.ACTION_ON_BOARDING_2ndSWIPE";

    /**
     * Created in onCreate; its arrays fix the page order for the life of this activity.
     */
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private FirebaseAnalytics tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String key_enable_swipepad = getString(R.string.key_enable_swipepad);
        // The enabled flag is written both to the default preferences and to Prefs, under the same
        // key.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key_enable_swipepad, true).apply();
        Prefs.putPairValue(this, key_enable_swipepad, "true");

        setContentView(R.layout.activity_on_boarding);

        // The adapter picks its page list in its constructor, so the permission page exists only
        // if the permission was missing when the activity was created; granting it later does not
        // remove the page.
        pagerAdapter = new PagerAdapter(getFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // Register this activity as a page change listener, beside any listeners already on it
        viewPager.addOnPageChangeListener(this);

        // Kept invisible until the client reports that the asset page has finished loading, so it
        // only appears once loaded.
        final WebView mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                webView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.loadUrl("file:///android_asset/intro.html");

        IntentFilter intentFilter = new IntentFilter("mobi.talbevik.swipepad.android.NOTICE_PAD_SHOWN");
        intentFilter.addAction("mobi.talbevik.swipepad.android.NOTICE_PAD_HIDEN");
        intentFilter.addAction("mobi.talbevik.swipepad.android.NOTICE_PAD_READY");
        // This is unregistered in onDestroy. The broadcasts update the progress view, turn a pad
        // that is ready late red on the demo page, and drive the move from the first swipe to the
        // second.
        registerReceiver(statusReceiver, intentFilter);

        tracker = FirebaseAnalytics.getInstance(this);
        // Logged with no parameters on every onCreate, which includes recreation of the activity.
        tracker.logEvent("tutorial_begin", null);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the catch logs it as a
        // warning so super.onDestroy still runs.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            Timber.w(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent with no action or an unknown action matches neither branch and leaves the
        // current page unchanged.
        if (TextUtils.equals(portalAction, intent.getAction()))
            showPage(FirstSwipeFragment.class);
        else if (TextUtils.equals(secondSwipeAction, intent.getAction()))
            showPage(SecondSwipeFragment.class);
    }

    /**
     * Linear search by class identity; the first match wins. For example SecondSwipeFragment is at
     * index 4 in the five-page list and index 3 in the four-page list. A class not in the list
     * leaves the pager where it is.
     */
    private void showPage(Class fragmentClass) {
        for (int i = 0; i < pagerAdapter.fragmentClasses.length; i++) {
            if (pagerAdapter.fragmentClasses[i] == fragmentClass) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Indexes fragmentClasses with the pager's current item, which stays within range because
     * getCount returns the array length.
     */
    private boolean isPageShowing(Class fragmentClass) {
        return pagerAdapter.fragmentClasses[viewPager.getCurrentItem()] == fragmentClass;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The pad service starts once it may draw over other apps, after onCreate has registered
        // for its NOTICE_PAD_READY; a repeated start only reaches onStartCommand.
        if (DrawOverPermissionMonitorService.hasDrawOverPermission(this)) {
            PadService.startPadService(this);
        }

        // Once the draw-over permission has been granted, move on past the permission page
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Index 1 is the permission page only in the five-page list, hence the class check.
            // Moving to index 2 lands on DemoFragment, which fires onPageSelected and its turn-red
            // broadcast.
            if (viewPager.getCurrentItem() == 1 &&
                    pagerAdapter.fragmentClasses[1] == DrawOverPermissionFragment.class &&
                    DrawOverPermissionMonitorService.hasDrawOverPermission(this)) {
                viewPager.setCurrentItem(2);
            }
        }

        // While the demo page is showing, ask the pad to turn red
        if (isPageShowing(DemoFragment.class)) {
            // setPackage limits delivery to receivers inside this app.
            Intent redIntent = new Intent("mobi.talbevik.swipepad.android.ACTION_TURN_RED").setPackage(getPackageName());
            sendBroadcast(redIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sent on every pause whatever the page, so the pad stops being red while the activity is
        // not in front; onResume sends turn-red again if the demo page is still showing.
        Intent redIntent = new Intent("mobi.talbevik.swipepad.android.ACTION_STOP_RED").setPackage(getPackageName());
        sendBroadcast(redIntent);
    }

    /**
     * One evaluator, reused for every scroll callback.
     */
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ArgbEvaluator blends each channel linearly. Scrolling from page 0 at offset 0.5 blends
        // alpha 0 and alpha 150 black into alpha 75. Between two alpha-150 pages the color does
        // not change. On the last page the position equals length - 1, so the last color is used
        // instead of reading past the end.
        Integer[] colors = pagerAdapter.pageColors;
        // Both arrays have equal length in each constructor path; the second test also keeps a
        // shorter colors array in range.
        if (position >= pagerAdapter.fragmentClasses.length - 1 || position >= colors.length - 1)
            viewPager.setBackgroundColor(colors[colors.length - 1]);
        else
            viewPager.setBackgroundColor((Integer) colorEvaluator.evaluate(positionOffset,
                    colors[position], colors[position + 1]));
    }

    @Override
    public void onPageSelected(int position) {
        // Only the demo and first swipe pages change the pad's step and red state; selecting any
        // other page leaves both as they were.
        if (pagerAdapter.fragmentClasses[position] == DemoFragment.class) {
            PadService.setTutorialStep(this, 1, true);
            Intent redIntent = new Intent("mobi.talbevik.swipepad.android.ACTION_TURN_RED").setPackage(getPackageName());
            sendBroadcast(redIntent);
        } else if (pagerAdapter.fragmentClasses[position] == FirstSwipeFragment.class) {
            PadService.setTutorialStep(this, 2, false);
            Intent redIntent = new Intent("mobi.talbevik.swipepad.android.ACTION_STOP_RED").setPackage(getPackageName());
            sendBroadcast(redIntent);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Set when the pad is shown while the first swipe page is visible. Nothing here resets it, so
     * once true it stays true for this activity instance.
     */
    boolean padShownOnFirstSwipe = false;

    /**
     * Built by a field initializer, so it exists before onCreate registers it. Registered without
     * a handler, it runs on the main thread and can touch views and the pager directly.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "mobi.talbevik.swipepad.android.NOTICE_PAD_READY")) {
                try {
                    // Any exception from finding or hiding the progress view is swallowed, so it
                    // cannot stop the turn-red request below.
                    findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                } catch (Exception ignored) {
                }
                // A pad started by onResume is ready only after the demo page asked it to turn red
                if (isPageShowing(DemoFragment.class))
                    sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_TURN_RED").setPackage(getPackageName()));
            } else if (TextUtils.equals(action, "mobi.talbevik.swipepad.android.NOTICE_PAD_SHOWN")) {
                // A show seen on any other page is ignored.
                if (isPageShowing(FirstSwipeFragment.class))
                    padShownOnFirstSwipe = true;
            } else if (TextUtils.equals(action, "mobi.talbevik.swipepad.android.NOTICE_PAD_HIDEN")) {
                // Advancing needs a show then a hide, both on the first swipe page. For example,
                // the pad is shown (flag set) and then hidden, and the pager moves to
                // SecondSwipeFragment. A hide with no earlier show does nothing.
                if (isPageShowing(FirstSwipeFragment.class) && padShownOnFirstSwipe) {
                    showPage(SecondSwipeFragment.class);
                }
            }
        }
    };

    /**
     * An inner class, so the constructor can reach the enclosing activity's context for the
     * permission check.
     */
    public final class PagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);

            // Instance field initializers run before this constructor body, so the five-page lists
            // assigned here replace the four-page defaults. The permission page is inserted at
            // index 1 with its own darker alpha 200 color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean needPermission = !DrawOverPermissionMonitorService.hasDrawOverPermission(OnBoardingActivity.this.getBaseContext());
                if (needPermission) {
                    fragmentClasses = new Class[]{IntroFragment.class, DrawOverPermissionFragment.class, DemoFragment.class, FirstSwipeFragment.class, SecondSwipeFragment.class};
                    pageColors = new Integer[]{Color.argb(0, 0, 0, 0), Color.argb(200, 0, 0, 0), Color.argb(150, 0, 0, 0), Color.argb(150, 0, 0, 0), Color.argb(150, 0, 0, 0)};
                }
            }
        }

        /**
         * Default pages, used below API 23 or when the permission is already granted. This array
         * must keep the same length as pageColors.
         */
        Class[] fragmentClasses = new Class[]{IntroFragment.class, DemoFragment.class, FirstSwipeFragment.class, SecondSwipeFragment.class};

        Integer[] pageColors = new Integer[]{
                Color.argb(0, 0, 0, 0),
                Color.argb(150, 0, 0, 0),
                Color.argb(150, 0, 0, 0),
                Color.argb(150, 0, 0, 0)
        };

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            try {
                // newInstance needs a public no-argument constructor, which each page class here
                // has implicitly. On failure the error is logged and null is returned.
                fragment = (Fragment) fragmentClasses[position].newInstance();
            } catch (Exception e) {
                Timber.w(e);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows whichever array the constructor left in place.
            return fragmentClasses.length;
        }
    }

    /**
     * The last page. Its button completes the tutorial.
     */
    public static class SecondSwipeFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_on_boarding_second_swipe, container, false);
            Button btnNext = (Button) view.findViewById(R.id.btnNext);

            // Appends a space and a surrogate-pair character to the button's resource text.
            btnNext.setText(btnNext.getText() + " \uD83D\uDE06");
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // tutorial_complete is logged only from this page; the demo and first swipe
                    // finish buttons skip it.
                    FirebaseAnalytics.getInstance(view.getContext()).logEvent("tutorial_complete", null);

                    // The cast relies on the fragment's view having the hosting activity as its
                    // context.
                    Activity activity = (Activity) view.getContext();
                    // The demo, first swipe and second swipe finish buttons all write the same
                    // flag, asynchronously through apply, before starting the pad service and
                    // MainActivity.
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit().putBoolean("mobi.talbevik.swipepad.android.PREF_QUICKSTART_SHOWN1", true).apply();
                    PadService.startPadService(activity);
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    // Finishing removes the tutorial from the back stack, so Back from
                    // MainActivity does not return here.
                    activity.finish();
                }
            });

            return view;
        }
    }

    /**
     * Its finish button ends the tutorial directly, without visiting the second swipe page.
     */
    public static class FirstSwipeFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_on_boarding_first_swipe, container, false);

            TextView textView = (TextView) view.findViewById(R.id.first_swipe_title);
            textView.setText(textView.getText() + " \uD83D\uDE0E");

            TextView textView2 = (TextView) view.findViewById(R.id.first_swipe_text);
            textView2.setText(textView2.getText() + " \uD83D\uDC46");

            view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = (Activity) view.getContext();
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit().putBoolean("mobi.talbevik.swipepad.android.PREF_QUICKSTART_SHOWN1", true).apply();
                    PadService.startPadService(activity);
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
            });

            return view;
        }
    }

    /**
     * Its finish button lets the user leave the tutorial from the demo page.
     */
    public static class DemoFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_on_boarding_demo, container, false);

            view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = (Activity) view.getContext();
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit().putBoolean("mobi.talbevik.swipepad.android.PREF_QUICKSTART_SHOWN1", true).apply();
                    PadService.startPadService(activity);
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
            });

            return view;
        }
    }

    public static class DrawOverPermissionFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_on_boarding_draw_over_permission, container, false);

            view.findViewById(R.id.btnGrantDrawOver).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves the app to request the permission. When the user comes back, onResume
                    // moves past this page once the permission is granted.
                    DrawOverPermissionMonitorService.requestDrawOverPermission(getActivity(),
                            DrawOverPermissionMonitorService.EXTRA_RETURN_TO_ONBOARDING);
                }
            });

            return view;
        }
    }

    public static class IntroFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_on_boarding_intro, container, false);
            // The cast relies on the pager being the container that the adapter's fragments are
            // added to. Index 1 is the permission page or the demo page, depending on which list
            // the adapter chose.
            final ViewPager pager = (ViewPager) container;
            view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(1);
                }
            });
            return view;
        }
    }
}
