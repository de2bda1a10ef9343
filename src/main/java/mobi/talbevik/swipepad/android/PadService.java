/*
 * Runs a long-lived service that puts full-screen overlay windows (the pad grid and a drag
 * indicator) over other apps and reacts to touches on the edge hotspot views that TouchZoneManager
 * manages. A touch-down on a RegionView picks the adapter for that region's container. Dragging
 * past the hotspot edge shows the pad, moves update the hovered cell and the cursor, and lifting
 * the finger launches the hovered portal or opens a group panel before hiding the pad.
 * reloadSettings, run on every start command, copies PadsContract rows into the shared
 * SettingsMap, which drives the theme, notification, hotspot layout and icon pack. Grid cells come
 * from FavoritesContract rows through ensureItems and are cached in itemsById; queued work goes to
 * a background HandlerThread and timed UI work to uiHandler.
 */
package mobi.talbevik.swipepad.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import debug.log.DebugLog;
import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.HasIconPack;
import mobi.talbevik.swipepad.android.model.IconPack;
import mobi.talbevik.swipepad.android.model.LauncherItem;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.model.TaskingAddon;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.theme.ThemeManager;
import mobi.talbevik.swipepad.android.widget.DragDropGridView;
import mobi.talbevik.swipepad.android.widget.ObservableValue;
import mobi.talbevik.swipepad.android.widget.PadGrid;
import mobi.talbevik.swipepad.android.widget.PortalView;
import mobi.talbevik.swipepad.android.widget.RegionView;
import mobi.talbevik.swipepad.android.widget.RotatingIndicator;

public final class PadService extends Service implements SensorEventListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, HasIconPack {

    /**
     * Static cache of LauncherItem objects keyed by favorites row _id, shared by every pad
     * container. It is cleared in onCreate, and an entry is removed when a status-2 cell is
     * released so that the next reload rebuilds it from the database.
     */
    static final HashMap<Long, LauncherItem> itemsById = new HashMap<Long, LauncherItem>();

    /**
     * Contact photos by contact id; emptied on create and destroy.
     */
    public static final ObservableValue<Long> contactPhotos = new ObservableValue<Long>();

    /**
     * Columns requested by both contact cursors; the frequent and recent queries differ only in
     * their sort order.
     */
    static final String[] contactProjection = new String[] { ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LAST_TIME_CONTACTED,
            ContactsContract.Contacts.TIMES_CONTACTED, };

    /**
     * Worker thread whose looper backs backgroundHandler; it is started in onCreate and quit at
     * the very end of onDestroy.
     */
    HandlerThread backgroundThread;

    PadMessageHandler backgroundHandler;

    /**
     * Owns the edge hotspot windows; this class also reaches into its zone views directly to
     * colour them and to remove them on destroy.
     */
    TouchZoneManager hotspotOverlay;

    IconPack iconPack;

    /**
     * Only written by setHotspotHighlight, so it mirrors the highlight state rather than the pad
     * view's visibility.
     */
    boolean padVisible;

    GridAdapter gridAdapter;
    RotatingIndicator dragIndicator;

    LinearLayout groupPanel;
    TextView groupTitle;
    DragDropGridView groupGrid;

    /**
     * Adapter for the container -2 pad; touch-down clears the grid's adapter when this one is not
     * already attached, and reloadSettings pushes the label position to it when it is set.
     */
    GridAdapter recentTasksAdapter;

    /**
     * Contact cursors are owned by the service: each is closed before its adapter is rebuilt and
     * again in onDestroy.
     */
    Cursor frequentCursor;
    ContactPadAdapter frequentAdapter;
    Cursor recentCursor;
    ContactPadAdapter recentAdapter;

    /**
     * Elapsed realtime of the last ACTION_DOWN; a release launches a portal only when the finger
     * was held more than 500 ms.
     */
    long touchDownTime;

    Toast toast;

    /**
     * The defaults give a 4x3 grid; updateGridSize may replace both from key_rows and key_cols.
     * Portrait uses cols as the column count and landscape uses rows, so the default grid shows 3
     * columns upright and 4 sideways.
     */
    int rows = 4;
    int cols = 3;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP, so one tracker spans
     * exactly one gesture.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int maxFlingVelocity;
    private float touchDownY;
    private float touchDownX;
    private MediaPlayer soundPlayer;

    /**
     * Layout params of the three overlay windows; padParams is changed again when the wallpaper
     * setting toggles and groupParams is resized on every group open.
     */
    WindowManager.LayoutParams indicatorParams;
    WindowManager.LayoutParams padParams;
    WindowManager.LayoutParams groupParams;

    ActivityManager activityManager;
    KeyguardManager keyguardManager;
    SensorManager sensorManager;
    Sensor proximitySensor;
    WindowManager windowManager;
    Vibrator vibrator;

    /**
     * Cached boolean settings, refreshed by reloadSettings so the touch path does not query the
     * map for them.
     */
    boolean hapticFeedback;
    boolean wallpaperBackground;
    boolean proximityEnabled;

    /**
     * When either of these changes in reloadSettings, notificationDirty is set so the foreground
     * notification is rebuilt.
     */
    boolean transparentIndicator;
    boolean minPriority;

    View padView;
    PadGrid padGrid;
    TextView titleView;
    TextView emptyView;

    SharedPreferences preferences;

    /**
     * Label placement pushed to every adapter; reloadSettings refreshes it from
     * key_label_position.
     */
    int labelPosition = 1;

    /**
     * Index of the hovered grid child, or -1 when none; showPad resets it and ACTION_MOVE
     * recomputes it.
     */
    int hoveredIndex = -1;

    /**
     * Set when the quick-start dialog is shown in place of a group panel.
     */
    boolean suppressGroupPanel = false;

    BroadcastReceiver stateReceiver = new StateReceiver(this);

    Handler uiHandler = new UiHandler(this);

    /**
     * Both observers deliver on uiHandler, so content changes are handled on the main thread.
     */
    ContentObserver itemObserver = new ItemObserver(this, uiHandler);

    ContentObserver settingsObserver = new SettingsObserver(this, uiHandler);

    /**
     * Shared settings snapshot; reloadSettings clears and refills it while holding its lock.
     */
    final SettingsMap settings = new SettingsMap();


    /**
     * Forces updateNotification to rebuild the foreground notification; it starts true so the
     * first call always posts one.
     */
    boolean notificationDirty = true;

    /**
     * Slot array sized rows*cols; the initial length of 1 never matches a real grid, so the first
     * updateGridSize allocates it (12 slots for 4x3) together with gridAdapter.
     */
    LauncherItem[] gridItems = new LauncherItem[1];
    /**
     * Container whose items are loaded into gridItems; touch-down reloads only when a region with
     * a different container is touched.
     */
    long currentContainerId = -1;

    ArrayList<LauncherItem> pendingItems = new ArrayList<LauncherItem>();

    /**
     * Time of the last hover update, used to limit hover hit-testing to once per 120 ms.
     */
    long lastMoveTime = 0;

    /**
     * True while the wallpaper-mode DummyActivity started by showPad is up; hidePad sends it
     * "finish" and clears this.
     */
    boolean fullscreenActive = false;

    /**
     * Onboarding step whose page waits for a swipe, 0 when none; hiding the pad after that swipe
     * brings the onboarding back on its first-swipe page.
     */
    static int tutorialStep = 0;

    /**
     * Stores the step only when waitForSwipe is set, otherwise clears it to 0 so hidePad will not
     * reopen onboarding.
     */
    public static void setTutorialStep(Context context, int step, boolean waitForSwipe) {
        tutorialStep = waitForSwipe ? step : 0;
    }

    /**
     * Sends an analytics event through the application's tracker; any failure, including a failed
     * cast of the application, is swallowed.
     */
    static void sendAnalyticsEvent(PadService service, String category, String action, String label) {
        try {
            ((SwipePad) service.getApplication()).getTracker().send(
                    new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception e) {
        }
    }

    /**
     * Hides the hotspot zones while the foreground package is blacklisted and shows them
     * otherwise. Only when hideZones or showZones reports a change is the notification rebuilt
     * with a ticker, because its content text depends on the blacklist state.
     */
    static void refreshZoneVisibility(PadService service) {
        if (service.isBlacklisted()) {
            if (service.hotspotOverlay.hideZones()) {
                service.notificationDirty = true;
                service.updateNotification(true);
            }
        } else if (service.hotspotOverlay.showZones()) {
            service.notificationDirty = true;
            service.updateNotification(true);
        }
    }

    /**
     * Swaps the column count (cols in portrait, rows in landscape), re-caps the grid width and
     * lays out the hotspots again for the new orientation.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (padGrid != null) {
            padGrid.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? cols : rows);

            updateGridWidth(newConfig);
        }

        if (hotspotOverlay != null) {
            hotspotOverlay.updateLayout();
        }

        // An open pad is closed instead of being relaid out in the middle of a gesture.
        if (padView.getVisibility() == View.VISIBLE) {
            hidePad();
        }
    }

    /**
     * Caps the grid width at 500 dp in portrait and 620 dp in landscape and otherwise fills the
     * parent. At density 2 the portrait cap is 1000 px, so a 720 px display gets MATCH_PARENT and
     * a 1200 px display gets 1000. Any exception leaves the width unchanged.
     */
    private void updateGridWidth(Configuration newConfig) {
        try {
            int maxPortraitGridWidth = (int) (500 * displayMetrics.density);
            int maxLandscapeGridWidth = (int) (620 * displayMetrics.density);

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (windowManager.getDefaultDisplay().getWidth() < maxPortraitGridWidth) {
                    padGrid.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                } else {
                    padGrid.getLayoutParams().width = maxPortraitGridWidth;
                }
            } else {
                if (windowManager.getDefaultDisplay().getWidth() < maxLandscapeGridWidth) {
                    padGrid.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
                } else {
                    padGrid.getLayoutParams().width = maxLandscapeGridWidth;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paints every existing zone view translucent red (alpha 0x99) when highlighting and
     * transparent otherwise; a queued message 23 on uiHandler is cancelled first.
     */
    final void setHotspotHighlight(boolean highlight) {
        uiHandler.removeMessages(23);

        if (hotspotOverlay != null) {
            TouchZoneManager overlay = hotspotOverlay;

            if (overlay.topLeftHalf != null) {
                overlay.topLeftHalf.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.topRightHalf != null) {
                overlay.topRightHalf.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.bottomLeftHalf != null) {
                overlay.bottomLeftHalf.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.bottomRightHalf != null) {
                overlay.bottomRightHalf.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.topLeft != null) {
                overlay.topLeft.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.topRight != null) {
                overlay.topRight.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.bottomCenter != null) {
                overlay.bottomCenter.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.bottomLeftCorner != null) {
                overlay.bottomLeftCorner.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
            if (overlay.bottomRightCorner != null) {
                overlay.bottomRightCorner.setBackgroundColor(highlight ? 0x99FF0000 : 0);
            }
        }

        padVisible = highlight;
    }

    /**
     * A null context is ignored; startService goes through onStartCommand, which reloads settings.
     */
    public static void startPadService(Context context) {
        if (context != null) {
            context.startService(new Intent(context, PadService.class));
        }
    }

    public static void stopPadService(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, PadService.class));
        }
    }

    /**
     * Names the screen on the tracker and then sends a screen view, so the hit carries that name;
     * failures are swallowed.
     */
    private void sendAnalyticsScreen(String screenName) {
        try {
            Tracker tracker = ((SwipePad) getApplication()).getTracker();
            tracker.set("&cd", screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    /**
     * Order matters here: the background handler must exist before message 4313 is posted, and
     * applyTheme needs padView, titleView, padGrid and dragIndicator to exist. Settings are still
     * empty when TouchZoneManager is created; they are first filled by reloadSettings in
     * onStartCommand.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        {
            backgroundThread = new HandlerThread("back");
            backgroundThread.start();
            // Spins until the worker thread reports alive before asking it for its looper.
            while (!backgroundThread.isAlive()) {
            }
            backgroundHandler = new PadMessageHandler(this, backgroundThread.getLooper());
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        contactPhotos.trimToSize(-1);

        {
            final ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
            touchSlop = viewConfiguration.getScaledTouchSlop();
            maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        }

        if (itemsById != null) {
            itemsById.clear();
        }

        // arg1 0 marks this as the startup load, as opposed to arg1 100 sent from a touch on the
        // recent-tasks region.
        backgroundHandler.obtainMessage(4313, 0, 0).sendToTarget();

        {
            // The pad window is a non-touchable, non-focusable system overlay, so touches never
            // reach it; the whole gesture stays with the hotspot view that received ACTION_DOWN,
            // and the pad only draws.
            padParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED : 0)
                            | WindowManager.LayoutParams.FLAG_DITHER
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            padParams.gravity = Gravity.CENTER;
            padView = inflater.inflate(R.layout.pad_grid, null);
            padView.setVisibility(View.GONE);
            windowManager.addView(padView, padParams);

            emptyView = (TextView) padView.findViewById(android.R.id.empty);

            padGrid = (PadGrid) padView.findViewById(R.id.padGrid);
            padGrid.setEmptyView(emptyView);
            // gridAdapter is still null at this point; updateGridSize below creates it and
            // touch-down attaches it to the grid.
            padGrid.setAdapter(gridAdapter);

            updateGridWidth(getResources().getConfiguration());

            titleView = ((TextView) padView.findViewById(R.id.padTitle));

            updateGridSize();
        }

        {
            indicatorParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED : 0)
                            | WindowManager.LayoutParams.FLAG_DITHER
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            // The indicator covers the screen anchored bottom-left, with no layout limits;
            // ACTION_MOVE translates hotspot-local coordinates into this window's frame before
            // drawing the cursor.
            indicatorParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

            dragIndicator = new RotatingIndicator(this);
            dragIndicator.setVisibility(View.GONE);
            windowManager.addView(dragIndicator, indicatorParams);
        }

        {
            // The receiver gets the app's own and addon actions, a third-party lock-screen app's
            // LOCKED, UNLOCKED and HIDDEN broadcasts, screen on and off, and external-storage apps
            // becoming available.
            IntentFilter filter = new IntentFilter("mobi.talbevik.swipepad.android.NOTICE_ADDON_STARTED");
            filter.addAction("mobi.talbevik.swipepad.android.ACTION_TURN_RED");
            filter.addAction("mobi.talbevik.swipepad.android.ACTION_STOP_RED");
            filter.addAction("mobi.talbevik.swipepad.android.ACTION_SHOW_GROUP");
            filter.addAction("mobi.talbevik.swipepad.android.ACTION_HIDE_GROUP");
            filter.addAction("mobi.talbevik.swipepad.android.ACTION_CLEAN_ICON_CACHE");
            filter.addAction("calciumion.swipepad.ACTION_PACKAGE_CHANGED");
            filter.addAction("com.calciumion.swipepad.android.addons.morespace.ACTION_PAD_REMOVED");

            filter.addAction("com.teslacoilsw.widgetlocker.intent.LOCKED");
            filter.addAction("com.teslacoilsw.widgetlocker.intent.UNLOCKED");
            filter.addAction("com.teslacoilsw.widgetlocker.intent.HIDDEN");

            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            registerReceiver(stateReceiver, filter);
        }

        // notifyForDescendants is true, so changes to single-row URIs under either table also
        // reach the observers.
        getContentResolver().registerContentObserver(FavoritesContract.CONTENT_URI, true, itemObserver);
        getContentResolver().registerContentObserver(PadsContract.CONTENT_URI, true, settingsObserver);

        hotspotOverlay = new TouchZoneManager(this, settings);

        // Announced only after the windows, receiver, observers and hotspots are set up.
        sendBroadcast(new Intent("mobi.talbevik.swipepad.android.NOTICE_PAD_READY"));

        applyTheme();

        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR,
                PendingIntent.getService(
                        this,
                        0,
                        new Intent(this, PadService.class).putExtra(
                                "mobi.talbevik.swipepad.android.PadService.EXTRA_FROMALARM", true),
                        0));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including alarm restarts, rereads settings from the provider.
        reloadSettings();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Snapshots the old theme and opacity before clearing the map so that changes can be detected
     * afterwards. A disabled service stops itself before anything else is applied. A missing
     * hotspot configuration opens HotspotsActivity, and the icon pack is only rebuilt when the
     * selected package name changes.
     */
    final void reloadSettings() {
        String themeName = settings.getString("selectedTheme");
        String opacity = settings.getString("mobi.talbevik.swipepad.android.KEY_BACKGROUND_TRANSPARENCY");

        Cursor cursor = getContentResolver().query(PadsContract.CONTENT_URI,
                new String[] { "key", "value", "title", "_id" }, null, null, null);

        if (cursor != null) {
            // Clearing and refilling happen under the settings lock, so code that also locks on it
            // never sees a half-filled map.
            synchronized (settings) {
                settings.clear();

                while (cursor.moveToNext()) {
                    String key = cursor.getString(0);

                    if (key != null) {
                        String value = cursor.getString(1);

                        // Container rows are stored under "container" plus their _id with the
                        // title as value: a row with key "container", _id 7 and title "Work"
                        // becomes "container7" = "Work", which touch-down reads as the pad title.
                        if (key.equals("container")) {
                            // container setting
                            key += cursor.getLong(3);
                            value = cursor.getString(2);
                        }

                        settings.putString(key, value);
                    }
                }
            }

            cursor.close();
        }

        boolean themeChanged = !TextUtils.equals(settings.getString("selectedTheme"), themeName);
        boolean opacityChanged = !TextUtils.equals(
                settings.getString("mobi.talbevik.swipepad.android.KEY_BACKGROUND_TRANSPARENCY"), opacity);

        if (themeChanged || opacityChanged) {
            // Dropping the singleton makes ThemeManager.getInstance build a fresh theme inside
            // applyTheme.
            ThemeManager.instance = null;
            applyTheme();
        }

        // Message 100 is cancelled before the service may stop, and re-posted after 2.5 s only
        // when some blacklist entry is on.
        uiHandler.removeMessages(100);

        boolean serviceEnabled = settings.getBoolean(getString(R.string.key_enable_swipepad), true);

        if (!serviceEnabled) {
            stopSelf();
            return;
        }

        boolean hasBlacklist = false;

        // Any key starting with "blacklist" whose value is true counts, for example
        // "blacklist/com.example.app" = true.
        for (String key : settings.keySet()) {
            if (key.startsWith("blacklist")) {
                if (settings.getBoolean(key, false)) {
                    hasBlacklist = true;
                    break;
                }
            }
        }

        if (hasBlacklist) {
            uiHandler.sendEmptyMessageDelayed(100, 2500);
        }

        boolean bgWallpaper = settings.getBoolean(getString(R.string.key_bg_wallpaper), false);

        // The window flag is only touched when the setting changes, avoiding a layout update on
        // every reload.
        if (bgWallpaper != wallpaperBackground) {
            if (bgWallpaper) {
                padParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
            } else {
                padParams.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
            }
            wallpaperBackground = bgWallpaper;
            applyTheme();
            windowManager.updateViewLayout(padView, padParams);
        }

        hapticFeedback = settings.getBoolean(getString(R.string.key_enable_hapticfeedback), true);

        proximityEnabled = settings.getBoolean(getString(R.string.key_proximity), false);

        // When applyTouchSettings returns 0 the user is sent to region setup with a toast;
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
        if (hotspotOverlay.applyTouchSettings() == 0) {
            startActivity(new Intent(this, HotspotsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Toast.makeText(this, R.string.toast_no_region_set, Toast.LENGTH_SHORT).show();
        }

        {
            boolean oldCenterTransparent = transparentIndicator;

            transparentIndicator = settings.getBoolean(getString(R.string.key_transparent_indicator), false);
            notificationDirty |= transparentIndicator != oldCenterTransparent;

            boolean oldMinpriority = minPriority;
            minPriority = settings.getBoolean(getString(R.string.key_minpriority), false);
            notificationDirty |= minPriority != oldMinpriority;

            // Without a ticker: settings reloads refresh the notification quietly, and nothing is
            // rebuilt unless it is dirty.
            updateNotification(false);
        }

        labelPosition = settings.getInt(getString(R.string.key_label_position));

        // Each adapter that already exists gets the new label position; adapters created later
        // receive it through their constructors.
        if (gridAdapter != null) {
            gridAdapter.setLabelPosition(labelPosition);
        }

        if (frequentAdapter != null) {
            frequentAdapter.setLabelPosition(labelPosition);
        }

        if (recentAdapter != null) {
            recentAdapter.setLabelPosition(labelPosition);
        }

        if (recentTasksAdapter != null) {
            recentTasksAdapter.setLabelPosition(labelPosition);
        }

        String packName = settings.getString("selectedIconpack");

        // An empty or missing pack name clears the icon pack.
        if (TextUtils.isEmpty(packName)) {
            iconPack = null;
            return;
        }

        // The same package as the current pack keeps the loaded instance.
        if (iconPack != null && TextUtils.equals(packName, iconPack.packageName)) {
            return;
        }

        try {
            iconPack = new IconPack(this, packName);
        } catch (PackageManager.NameNotFoundException e) {
            Prefs.deletePairValue(this, "selectedIconpack");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down what onCreate set up: receiver, cursors, observers, foreground state and every
     * overlay window, with the hotspot views removed through the overlay's window manager. The
     * worker thread is quit last.
     */
    @Override
    public final void onDestroy() {
        unregisterReceiver(stateReceiver);

        if (frequentCursor != null) {
            frequentCursor.close();
        }

        if (recentCursor != null) {
            recentCursor.close();
        }

        getContentResolver().unregisterContentObserver(itemObserver);
        getContentResolver().unregisterContentObserver(settingsObserver);

        stopForeground(true);

        contactPhotos.trimToSize(-1);

        if (padView != null) {
            windowManager.removeView(padView);
        }

        if (groupPanel != null) {
            windowManager.removeView(groupPanel);
        }

        if (dragIndicator != null) {
            windowManager.removeView(dragIndicator);
        }

        TouchZoneManager overlay = hotspotOverlay;

        if (overlay.topLeftHalf != null) {
            overlay.windowManager.removeView(overlay.topLeftHalf);
        }
        if (overlay.topRightHalf != null) {
            overlay.windowManager.removeView(overlay.topRightHalf);
        }
        if (overlay.bottomLeftHalf != null) {
            overlay.windowManager.removeView(overlay.bottomLeftHalf);
        }
        if (overlay.bottomRightHalf != null) {
            overlay.windowManager.removeView(overlay.bottomRightHalf);
        }
        if (overlay.topLeft != null) {
            overlay.windowManager.removeView(overlay.topLeft);
        }
        if (overlay.topRight != null) {
            overlay.windowManager.removeView(overlay.topRight);
        }
        if (overlay.bottomCenter != null) {
            overlay.windowManager.removeView(overlay.bottomCenter);
        }
        if (overlay.bottomLeftCorner != null) {
            overlay.windowManager.removeView(overlay.bottomLeftCorner);
        }
        if (overlay.bottomRightCorner != null) {
            overlay.windowManager.removeView(overlay.bottomRightCorner);
        }

        Prefs.iconCache.removeMatching(null);

        if (soundPlayer != null) {
            soundPlayer.stop();
            soundPlayer.release();
            soundPlayer = null;
        }

        uiHandler.removeMessages(100);

        backgroundThread.quit();

        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized, so it does not run concurrently with reloadGridItems on another thread. Rows
     * and cols are only read from the provider when the more-space addon is installed; a
     * non-numeric value throws NumberFormatException out of this method.
     */
    final synchronized void updateGridSize() {
        if (MoreSpaceAddon.isMoreSpaceInstalled(this)) {
            Cursor settingsCursor = getContentResolver().query(
                    PadsContract.CONTENT_URI,
                    new String[] { "key", "value" },
                    "key IN (?,?)",
                    new String[] { "key_rows", "key_cols" }, null);

            if (settingsCursor != null) {
                while (settingsCursor.moveToNext()) {
                    if (TextUtils.equals("key_rows", settingsCursor.getString(0))) {
                        rows = Integer.parseInt(settingsCursor.getString(1));
                    }

                    if (TextUtils.equals("key_cols", settingsCursor.getString(0))) {
                        cols = Integer.parseInt(settingsCursor.getString(1));
                    }
                }

                settingsCursor.close();
            }
        }

        int numCells = cols * rows;

        // Slots are reallocated only when the cell count changes: going from 4x3 to 5x4 makes 20
        // slots, a new adapter and a reload, while 4x3 to 3x4 keeps the 12-slot array.
        if (gridItems == null || gridItems.length != numCells) {
            gridItems = new LauncherItem[numCells];
            gridAdapter = new GridAdapter(PadService.this, gridItems, labelPosition);

            reloadGridItems();

            // An existing contact adapter is invalidated so that its views are rebuilt.
            if (frequentAdapter != null) {
                // force refresh
                frequentAdapter.notifyDataSetInvalidated();
            } else if (recentAdapter != null) {
                recentAdapter.notifyDataSetInvalidated();
            }
        }

        if (padGrid != null) {
            padGrid.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? cols
                    : rows);
        }
    }

    /**
     * Makes sure a container has at least numCells favorites rows with positions 0..n-1 in order,
     * and returns a cursor positioned before the first row, sorted by position then _id. Static
     * synchronized, so only one thread at a time can insert or renumber.
     */
    static synchronized Cursor ensureItems(Context context, long containerId, int numCells) {
        ContentResolver resolver = context.getContentResolver();

        if (resolver == null) {
            resolver = context.getContentResolver();
        }

        Cursor cursor = resolver.query(FavoritesContract.CONTENT_URI, null,
                "container=" + containerId, null,
                "position, _id");

        int itemCount = cursor.getCount();
        int numMissingItems = numCells - itemCount;

        // Missing cells are inserted as rows with flags 1 after the existing ones: with numCells
        // 12 and 9 rows, positions 9, 10 and 11 are added. A numCells of 0, as used for groups,
        // never inserts.
        if (numMissingItems > 0) {
            ContentValues[] dummyItems = new ContentValues[numMissingItems];

            for (int i = 0; i < numMissingItems; i++) {
                dummyItems[i] = new ContentValues();
                dummyItems[i].put("container", containerId);
                dummyItems[i].put("position", i + itemCount);
                dummyItems[i].put("flags", 1);
                dummyItems[i].put("modifiedDate", System.currentTimeMillis());
            }

            // create the missing cells
            resolver.bulkInsert(FavoritesContract.CONTENT_URI, dummyItems);

            if (cursor != null) {
                cursor.close();
            }

            cursor = resolver.query(FavoritesContract.CONTENT_URI, null,
                    "container=" + containerId, null,
                    "position, _id");

            // A container that had no rows now holds only fresh rows numbered 0..n-1, so the
            // renumbering pass is skipped.
            if (itemCount == 0) {
                return cursor;
            }
        }

        if (cursor != null && cursor.moveToFirst()) {
            try {
                int positionColumn = cursor.getColumnIndex("position");
                int idColumn = cursor.getColumnIndex("_id");

                ContentValues cv = null;

                // renumber positions that are out of sequence
                do {
                    // Each row whose stored position differs from its index is rewritten: stored
                    // positions 0, 1, 3, 3 become 0, 1, 2, 3. The NO_NOTIFY URI keeps these fixes
                    // from triggering the content observers.
                    if (cursor.getInt(positionColumn) != cursor.getPosition()) {
                        if (cv == null) {
                            cv = new ContentValues();
                        }

                        cv.put("position", cursor.getPosition());
                        resolver.update(FavoritesContract.CONTENT_URI_NO_NOTIFY, cv, "_id"
                                + "=" + cursor.getLong(idColumn), null);
                    }
                } while (cursor.moveToNext());

                // With no changes the cursor is rewound to -1 so callers can loop with moveToNext;
                // otherwise it is closed and requeried below so that it reflects the new
                // positions.
                if (cv == null) {
                    cursor.moveToPosition(-1);
                } else {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
            }
        }

        if (cursor == null) {
            cursor = resolver.query(FavoritesContract.CONTENT_URI, null,
                    "container=" + containerId, null,
                    "position, _id");
        }

        return cursor;
    }

    /**
     * Fills gridItems from the current container, reusing cached items by row id and creating and
     * caching missing ones. Because ensureItems tops the container up to rows*cols rows, each slot
     * normally gets an item, and rows beyond the array are ignored.
     */
    final synchronized void reloadGridItems() {
        Cursor cursor = PadService.ensureItems(this, currentContainerId, rows * cols);

        int idColumn = cursor.getColumnIndex("_id");

        while (cursor.moveToNext()) {
            if (cursor.getPosition() >= gridItems.length) {
                break;
            }

            long itemId = cursor.getLong(idColumn);
            LauncherItem item = itemsById.get(itemId);

            if (item == null) {
                item = new LauncherItem(this, cursor, cursor.getPosition(), currentContainerId);
                itemsById.put(itemId, item);
            }

            gridItems[cursor.getPosition()] = item;
        }

        cursor.close();

        System.gc();

        if (gridAdapter == null) {
            gridAdapter = new GridAdapter(PadService.this, gridItems, labelPosition);
        }
    }

    /**
     * With the status icon disabled, foreground is dropped and the notification marked dirty so
     * re-enabling rebuilds it. Otherwise it is rebuilt only when dirty: minimum priority uses a
     * plain Notification with when 0, and the other case uses TopNotification, which may swap in
     * an empty icon.
     */
    @SuppressLint("NewApi")
    private void updateNotification(boolean showTicker) {
        if (!settings.getBoolean(getString(R.string.key_stat_icon), true)) {
            stopForeground(true);
            notificationDirty = true;

            return;
        }

        if (notificationDirty) {
            stopForeground(true);

            // The text reflects whether the foreground package is blacklisted, which is why
            // refreshZoneVisibility rebuilds it.
            String contentText = isBlacklisted() ? getString(R.string.notification_content_padservice_disabled)
                    : getString(R.string.notification_content_padservice);

            Intent notificationIntent = new Intent("mobi.talbevik.swipepad.android.ACTION_PREFERENCES");
            Notification noti;

            if (minPriority) {
                noti = new Notification(getNotificationIcon(), showTicker ? contentText : null, 0);
            } else {
                noti = new TopNotification(getNotificationIcon(), showTicker ? contentText : null,
                        transparentIndicator);
            }

            noti.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

            CharSequence contentTitle = getString(R.string.app_name);
            noti.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                noti.priority = minPriority ? Notification.PRIORITY_MIN : Notification.PRIORITY_DEFAULT;
            }

            noti.setLatestEventInfo(this, contentTitle, contentText, noti.contentIntent);

            startForeground(R.id.notification_padservice, noti);

            notificationDirty = false;
        }
    }

    /**
     * The first pass returns the icon of the first zone, in a fixed order, whose setting equals
     * "-1"; the second pass returns the first zone key that is present at all, with the bottom
     * zone checked last; 0 if neither matches. If the top-left-half key is absent and top-right is
     * "-1", top-right wins even when the bottom-left key exists.
     */
    private int getNotificationIcon() {
        int notificationIcon = 0;

        if (TextUtils.equals(settings.getString(getString(R.string.key_touch_toplefthalf)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_left;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_toprighthalf)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_right;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_bottomlefthalf)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_left;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_bottomrighthalf)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_right;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_topleft)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_topleft;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_topright)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_topright;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_bottom)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_bottom;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_bottomleft)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_bottomleft;
        } else if (TextUtils.equals(settings.getString(getString(R.string.key_touch_bottomright)),
                "-1")) {
            notificationIcon = R.drawable.ic_stat_bottomright;
        } else if (settings.containsKey(getString(R.string.key_touch_toplefthalf))) {
            notificationIcon = R.drawable.ic_stat_left;
        } else if (settings.containsKey(getString(R.string.key_touch_toprighthalf))) {
            notificationIcon = R.drawable.ic_stat_right;
        } else if (settings.containsKey(getString(R.string.key_touch_bottomlefthalf))) {
            notificationIcon = R.drawable.ic_stat_left;
        } else if (settings.containsKey(getString(R.string.key_touch_bottomrighthalf))) {
            notificationIcon = R.drawable.ic_stat_right;
        } else if (settings.containsKey(getString(R.string.key_touch_topleft))) {
            notificationIcon = R.drawable.ic_stat_topleft;
        } else if (settings.containsKey(getString(R.string.key_touch_topright))) {
            notificationIcon = R.drawable.ic_stat_topright;
        } else if (settings.containsKey(getString(R.string.key_touch_bottomleft))) {
            notificationIcon = R.drawable.ic_stat_bottomleft;
        } else if (settings.containsKey(getString(R.string.key_touch_bottomright))) {
            notificationIcon = R.drawable.ic_stat_bottomright;
        } else if (settings.containsKey(getString(R.string.key_touch_bottom))) {
            notificationIcon = R.drawable.ic_stat_bottom;
        }

        return notificationIcon;
    }

    /**
     * Wallpaper mode makes the pad transparent; otherwise the theme background gets alpha 255
     * minus the stored transparency, so a transparency of 64 gives alpha 191. Setting the same
     * adapter again makes the grid recreate its cells under the new theme.
     */
    final void applyTheme() {
        final ThemeManager theme = ThemeManager.getInstance(this);

        if (wallpaperBackground) {
            padView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // get background drawable with opacity
            Drawable bgDrawable = theme
                    .getDrawable(this, "swipepad_pad_background", R.drawable.black);

            int opacity = IntentUtils.getBackgroundTransparency(this);
            opacity = 255 - opacity;
            bgDrawable.setAlpha(opacity);

            padView.setBackgroundDrawable(bgDrawable);
        }

        titleView.setTextColor(theme.padTitleColor());

        {
            int spacing = theme.getDimen(this, "swipepad_pad_grid_spacing", R.dimen.grid_spacing_small);
            padGrid.setPadding(spacing, 0, spacing, 0);
            padGrid.setVerticalSpacing(spacing);
            padGrid.setHorizontalSpacing(spacing);

            Drawable gridBackgroundDrawable = theme.getDrawable(this, "swipepad_pad_grid_background", 0);
            padGrid.setBackgroundDrawable(gridBackgroundDrawable);

            ListAdapter adapter = padGrid.getAdapter();

            if (adapter != null) {
                padGrid.setAdapter(adapter);
            }
        }

        dragIndicator.applyTheme(this);
    }

    /**
     * Queries contacts once, sorted by times contacted descending, for the container -4 adapter;
     * later calls only refresh maxCount to the current cell count (12 for 4x3).
     */
    final void loadFrequentContacts() {
        if (frequentAdapter == null) {
            if (frequentCursor != null) {
                frequentCursor.close();
            }

            Uri uri = IntentUtils.contactsUri(ContactsContract.Contacts.CONTENT_URI);
            frequentCursor = getContentResolver().query(uri, contactProjection, null, null,
                    ContactsContract.Contacts.TIMES_CONTACTED + " desc");
            frequentAdapter = new ContactPadAdapter(this, frequentCursor, -4L,
                    labelPosition);
        }

        frequentAdapter.maxCount = cols * rows;
    }

    /**
     * Same as the frequent pad but sorted by last contact time, for container -5.
     */
    final void loadRecentContacts() {
        if (recentAdapter == null) {
            if (recentCursor != null) {
                recentCursor.close();
            }

            Uri uri = IntentUtils.contactsUri(ContactsContract.Contacts.CONTENT_URI);
            recentCursor = getContentResolver().query(uri, contactProjection, null, null,
                    ContactsContract.Contacts.LAST_TIME_CONTACTED + " desc");
            recentAdapter = new ContactPadAdapter(this, recentCursor, -5L, labelPosition);
        }

        recentAdapter.maxCount = cols * rows;
    }


    /**
     * Drives the whole swipe: ACTION_DOWN prepares the pad for the touched region, ACTION_MOVE
     * shows the pad, moves the cursor and tracks the hovered cell, and ACTION_UP launches the
     * hovered cell and hides the pad. Returning true keeps the rest of the gesture coming to this
     * listener.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && keyguardManager.inKeyguardRestrictedInputMode()) {
            // do not touch things when keyguard active
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only a RegionView touch-down configures the pad; other views just record the touch
            // time.
            if (view instanceof RegionView) {
                if (hapticFeedback) {
                    vibrator.vibrate(25);
                }

                touchDownX = x;
                touchDownY = y;

                {
                    try {
                        RegionView regionView = (RegionView) view;
                        long containerId = regionView.getContainerId();

                        regionView.active = true;
                        boolean callPadMethods = true;

                        // Containers strictly between -100 and -1 (such as -2, -4 and -5) need the
                        // tasking addon and containers 0 and above need the more-space addon; -1
                        // is always active. A missing addon leaves the region inactive, so later
                        // moves are ignored.
                        if (containerId < -1 && containerId > -100) {
                            regionView.active = TaskingAddon.resolveActivity(PadService.this, new Intent(
                                    "mobi.talbevik.swipepad.tasking.android.ACTION_CONTEXT_VIEW")) != null;

                            if (!regionView.active) {
                                TaskingAddon.promptTaskingAddon(PadService.this);
                                callPadMethods = false;
                            }
                        } else if (containerId >= 0) {
                            regionView.active = MoreSpaceAddon.isMoreSpaceInstalled(PadService.this);

                            if (!regionView.active) {
                                MoreSpaceAddon.promptMoreSpaceAddon(PadService.this);
                                callPadMethods = false;
                            }
                        }

                        // The gesture is not consumed when an addon prompt was shown instead.
                        if (!callPadMethods) {
                            return false;
                        }

                        if (containerId == -2) {
                            if (padGrid.getAdapter() != recentTasksAdapter) {
                                padGrid.setAdapter(null);
                            }
                            // The recent tasks pad is loaded on the background thread; arg1 100
                            // tells it apart from the startup load.
                            backgroundHandler.obtainMessage(4313, 100, 0).sendToTarget();
                        } else if (containerId == -4) {
                            loadFrequentContacts();

                            if (padGrid.getAdapter() != frequentAdapter) {
                                padGrid.setAdapter(frequentAdapter);
                            }

                            titleView.setText(R.string.title_regionsetup_frequentlycontacted);
                        } else if (containerId == -5) {
                            loadRecentContacts();

                            if (padGrid.getAdapter() != recentAdapter) {
                                padGrid.setAdapter(recentAdapter);
                            }

                            titleView.setText(R.string.title_regionsetup_recentlycontacted);
                        } else {
                            if (padGrid.getAdapter() != gridAdapter) {
                                padGrid.setAdapter(gridAdapter);
                            }

                            // Items are reloaded only when the container changes; the itemsById
                            // cache makes switching back cheap.
                            if (containerId != currentContainerId) {
                                currentContainerId = containerId;
                                reloadGridItems();

                                if (gridAdapter != null) {
                                    gridAdapter.notifyDataSetChanged();
                                }
                            }

                            if (containerId >= 0) {
                                // Looks up the "container<id>" title that reloadSettings stored
                                // for this container.
                                titleView.setText(settings.getString("container" + currentContainerId));
                            } else {
                                titleView.setText(R.string.pad_title_default);
                            }
                        }

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) padGrid.getLayoutParams();

                        // On screens whose size key lacks "xlarge" the grid stays centred;
                        // otherwise it sits with 70 px margins in the corner or edge of the
                        // touched region: regions 0/2 top-left, 1/3 top-right, 4/6 bottom-left,
                        // 5/7 bottom-right and 8 bottom-centre.
                        if (!getString(R.string.key_screensize).contains("xlarge")) {
                            params.gravity = Gravity.CENTER;
                        } else {
                            int old = params.gravity;

                            params.setMargins(70, 70, 70, 70);

                            switch (regionView.getRegion()) {
                            case 0:
                            case 2:
                                params.gravity = Gravity.LEFT | Gravity.TOP;
                                break;

                            case 1:
                            case 3:
                                params.gravity = Gravity.RIGHT | Gravity.TOP;
                                break;

                            case 4:
                            case 6:
                                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                                break;

                            case 5:
                            case 7:
                                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                                break;

                            case 8:
                                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                break;

                            default:
                                params.gravity = Gravity.CENTER;
                            }

                            // A layout pass is requested only when the gravity actually changed.
                            if (old != params.gravity) {
                                padView.requestLayout();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            touchDownTime = SystemClock.elapsedRealtime();

            break;

        // The release speed is |vx| + |vy| in px/s. With vx 900 and vy -400 the sum is 1300, which
        // counts as a fling: no launch, the zones hide and message 21 is re-posted 1.3 s later.
        case MotionEvent.ACTION_UP:
            uiHandler.removeMessages(231);

            final VelocityTracker tracker = velocityTracker;
            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
            final int velocity = Math.abs((int) tracker.getXVelocity()) + Math.abs((int) tracker.getYVelocity());

            if (padView.getVisibility() == View.VISIBLE && velocity < 1200) {
                // A launch needs a hovered cell and a hold of more than 500 ms since touch-down.
                if (hoveredIndex >= 0 && SystemClock.elapsedRealtime() - touchDownTime > 500) {
                    View child = padGrid.getChildAt(hoveredIndex);

                    if (child != null) {
                        PortalView cell = (PortalView) child;

                        // ACTION_MOVE sets status 1 on a filled, non-animating cell and status 2
                        // on an empty, untagged or animating one, so 1 launches the item or opens
                        // its group and 2 opens the item's panel intent.
                        switch (cell.getStatus()) {
                        case 1:
                            // While the proximity sensor reports something close and the check is
                            // on, the launch is replaced by a toast, and any previous toast is
                            // cancelled first.
                            if (faceTooClose && proximityEnabled) {
                                if (faceToast != null) {
                                    faceToast.cancel();
                                }

                                faceToast = Toast.makeText(this, R.string.your_face_too_close, Toast.LENGTH_SHORT);
                                faceToast.show();
                            } else {
                                Object tag = cell.getTag();

                                if (tag != null) {
                                    // A tag that is not a LauncherItem leaves the switch without
                                    // launching; the pad is still hidden below.
                                    if (!(tag instanceof LauncherItem)) {
                                        break;
                                    }

                                    LauncherItem item = (LauncherItem) tag;

                                    if (item.intent == null || item.launcherInfo == null) {
                                        Toast.makeText(PadService.this,
                                                "Cannot start activity, please re-assign this portal.",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        if (TextUtils.equals(item.intent.getAction(),
                                                "com.calciumion.swipepad.android.addons.morespace.ACTION_OPEN_GROUP")) {
                                            // The group panel window is built once and reused. It
                                            // is a touchable system alert that also watches
                                            // outside touches, unlike the pad window.
                                            if (groupPanel == null) {
                                                groupParams = new WindowManager.LayoutParams(
                                                        (int) (320 * displayMetrics.density),
                                                        WindowManager.LayoutParams.WRAP_CONTENT,
                                                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                                                : 0) | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
                                                groupParams.gravity = Gravity.TOP | Gravity.LEFT;

                                                groupGrid = new DragDropGridView(PadService.this);
                                                groupGrid.setNumColumns(3);
                                                groupGrid.setSelector(R.drawable.list_selector_holo_dark);
                                                groupGrid.setOnItemClickListener(this);
                                                groupGrid.setVerticalSpacing((int) (8 * displayMetrics.density));
                                                groupGrid.setOnItemLongClickListener(this);

                                                groupPanel = new GroupPanel(this, this);
                                                groupPanel.setOrientation(LinearLayout.VERTICAL);
                                                groupPanel.setBackgroundDrawable(ThemeManager.getInstance(PadService.this).groupBackground(
                                                        PadService.this));
                                                groupPanel.setVisibility(View.GONE);

                                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                                p.weight = 1;

                                                groupPanel.addView(groupGrid, p);

                                                groupTitle = new TextView(this);
                                                groupTitle.setGravity(Gravity.CENTER);
                                                groupTitle.setSingleLine();
                                                groupTitle.setTextSize(16);
                                                int padding = (int) (6 * displayMetrics.density);
                                                groupTitle.setPadding(padding, padding, padding, padding);
                                                groupTitle.setTextColor(ThemeManager.getInstance(PadService.this).groupTitleColor());
                                                groupTitle.setText("Hello");
                                                groupTitle.setBackgroundResource(0);
                                                groupTitle.setOnClickListener(new GroupTitleClickListener(this));

                                                groupPanel.addView(groupTitle, LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                                groupPanel.setOnTouchListener(new TouchHideListener(this));
                                                windowManager.addView(groupPanel, groupParams);
                                            }

                                            groupTitle.setText(item.launcherInfo.title);
                                            groupTitle.setTag(item);

                                            // count is the adapter's entry count, whose last entry
                                            // the click handlers treat as the add icon.
                                            int count = populateGroupGrid(this, groupGrid, item.id, item.launcherInfo.title.toString());
                                            int cellsPerRow, minNumCells;
                                            int rows;
                                            int cols;

                                            // Fewer than 5 entries give a 200 dp panel with 2
                                            // columns, otherwise 300 dp with 3. The height is
                                            // estimated as 80 dp per row plus 60 px: 7 entries
                                            // give 3 columns and 7/3+1 = 3 rows, and at density 2
                                            // that is 480+60 = 540 px.
                                            if (count < 5) {
                                                groupParams.width = (int) (200 * displayMetrics.density);
                                                minNumCells = 2;
                                            } else {
                                                groupParams.width = (int) (300 * displayMetrics.density);
                                                minNumCells = 3;
                                            }

                                            cols = minNumCells;
                                            rows = (count / minNumCells) + 1;
                                            cellsPerRow = 80;

                                            // estimate correct height

                                            groupGrid.setNumColumns(cols);

                                            Rect visibleBounds = new Rect();
                                            cell.getGlobalVisibleRect(visibleBounds);

                                            // The panel is centred on the released cell: with a
                                            // 600 px width x is centerX-300, and with the 540 px
                                            // estimate y is centerY-270.
                                            groupParams.x = visibleBounds.centerX() - groupParams.width / 2;
                                            groupParams.y = visibleBounds.centerY() - (int) ((rows * cellsPerRow * displayMetrics.density + 60)) / 2;

                                            windowManager.updateViewLayout(groupPanel, groupParams);

                                            // When the quick-start dialog is shown, the panel
                                            // stays hidden and suppressGroupPanel records that.
                                            if (PadServiceDialog.showQuickStartIfNeeded(PadService.this)) {
                                                suppressGroupPanel = true;
                                                groupPanel.setVisibility(View.GONE);
                                            } else {
                                                groupPanel.setVisibility(View.VISIBLE);
                                            }

                                            try {
                                                sendAnalyticsScreen("/group/" + item.launcherInfo.title);
                                            } catch (Exception ex) {
                                            }
                                        } else {
                                            // The foreground package travels as an extra so the
                                            // launched target knows which app it was opened over.
                                            String runningPkg = getForegroundPackage();
                                            DebugLog.log("running " + runningPkg);

                                            if (!TextUtils.isEmpty(runningPkg)) {
                                                item.intent.putExtra("swipepad.context.EXTRA_PACKAGENAME", runningPkg);
                                            }

                                            launchPortal(item.intent, cell, item.launcherInfo.title);
                                            backgroundHandler.obtainMessage(133, item.intent)
                                                    .sendToTarget();
                                        }
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (faceTooClose && proximityEnabled) {
                                if (faceToast != null) {
                                    faceToast.cancel();
                                }

                                faceToast = Toast.makeText(this, R.string.your_face_too_close, Toast.LENGTH_SHORT);
                                faceToast.show();
                            } else {
                                LauncherItem item = (LauncherItem) cell.getTag();

                                if (item != null) {
                                    // The cached item is evicted so the next reload builds it
                                    // again from the database.
                                    itemsById.remove(item.id);

                                    launchPortal(item.panelIntent, cell, null);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            } else {
                uiHandler.removeMessages(21);
                hotspotOverlay.hideZones();
                uiHandler.sendEmptyMessageDelayed(21, 1300);
            }

            // Runs on every release, launch or not.
            hidePad();

            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;

        // Hotspot-local coordinates are converted into the full-screen indicator window, which is
        // anchored bottom-left. For region 8 on a 1080 px indicator with a 200 px hotspot, x 50
        // becomes (1080-200)/2+50 = 490, and y becomes the indicator height minus the hotspot
        // height plus the touch y.
        case MotionEvent.ACTION_MOVE:
            int ix = (int) x;
            int iy = (int) y;

            if (view instanceof RegionView) {
                RegionView regionView = (RegionView) view;

                // An inactive region, one whose addon is missing, ignores moves.
                if (!regionView.active) {
                    return false;
                }

                // translate the touch point into coordinates of the indicator window
                switch (regionView.getRegion()) {
                case 2:
                case 3:
                    // The first switch adds a vertical offset for regions 2/3 and 4/5 and fixes x
                    // for 7 and 8; the second switch overrides x for the right-hand regions 1/3/5
                    // and y for the bottom regions 6/7/8.
                    iy += TouchZoneManager.inset + TouchZoneManager.hotspotHeight;
                    break;

                case 4:
                case 5:
                    iy += TouchZoneManager.halfScreenHeight;
                    break;

                case 7:
                    ix = dragIndicator.getMeasuredWidth() - view.getMeasuredWidth() + (int) event.getX();
                    break;

                case 8:
                    ix = (dragIndicator.getMeasuredWidth() - view.getMeasuredWidth()) / 2 + (int) event.getX();
                    break;

                default:
                    break;
                }

                switch (regionView.getRegion()) {
                case 1:
                case 3:
                case 5:
                    ix = dragIndicator.getMeasuredWidth() - view.getMeasuredWidth() + (int) event.getX();
                    break;

                case 6:
                case 7:
                case 8:
                    iy = dragIndicator.getMeasuredHeight() - view.getMeasuredHeight() + (int) event.getY();
                    break;

                default:
                    break;
                }

                // show the pad once the finger has left the hotspot
                switch (regionView.getRegion()) {
                // The pad appears once the finger is 10 dp past the hotspot edge, away from the
                // screen edge: downward for 0/1, rightward for 2/4, leftward for 3/5 and upward
                // for 6/7/8. At density 3 that is 30 px. A visible indicator means the pad is
                // already up.
                case 0:
                case 1:
                    if (dragIndicator.getVisibility() != View.VISIBLE
                            && event.getY() > 10 * displayMetrics.density) {
                        showPad(velocityTracker);
                    }
                    break;

                case 2:
                case 4:
                    if (dragIndicator.getVisibility() != View.VISIBLE
                            && event.getX() > view.getMeasuredWidth() + 10 * displayMetrics.density) {
                        showPad(velocityTracker);
                    }
                    break;

                case 3:
                case 5:
                    if (dragIndicator.getVisibility() != View.VISIBLE
                            && event.getX() < -10 * displayMetrics.density) {
                        showPad(velocityTracker);
                    }
                    break;

                case 6:
                case 7:
                case 8:
                    if (dragIndicator.getVisibility() != View.VISIBLE
                            && event.getY() < -10 * displayMetrics.density) {
                        showPad(velocityTracker);
                    }
                    break;

                default:
                    break;
                }
            }

            {
                // The cursor is centred on (ix, iy), and only the box spanning the old and new
                // centres plus 1.5 radii is redrawn. With radius 40 the margin is 60, so a move
                // from (100,200) to (130,180) invalidates (40,120)-(190,260).
                RotatingIndicator indicator = dragIndicator;

                if (indicator.cursorDrawable != null) {
                    indicator.cursorDrawable.setBounds(ix - indicator.cursorRadius, iy - indicator.cursorRadius,
                            indicator.cursorRadius + ix, indicator.cursorRadius + iy);
                }

                if (indicator.getVisibility() == View.VISIBLE && indicator.cursorDrawable != null) {
                    int margin = indicator.cursorRadius * 3 / 2;
                    indicator.invalidate(Math.min(indicator.centerX, ix) - margin, Math.min(indicator.centerY, iy) - margin,
                            Math.max(indicator.centerX, ix) + margin, margin + Math.max(indicator.centerY, iy));
                }

                indicator.centerX = ix;
                indicator.centerY = iy;
            }

            // Past the touch slop, a move faster than 2000 px/s returns early without hover
            // tracking; slower moves hit-test at most every 120 ms and only while the pad is
            // visible.
            int deltaX = (int) Math.abs(x - touchDownX);
            int deltaY = (int) Math.abs(y - touchDownY);

            if (deltaX > touchSlop || deltaY > touchSlop) {
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int flingVelocity = Math.abs((int) velocityTracker.getXVelocity())
                            + Math.abs((int) velocityTracker.getYVelocity());

                    if (flingVelocity > 2000) {
                        return true;
                    }
                }

                long currentTime = SystemClock.elapsedRealtime();

                if (currentTime - lastMoveTime > 120) {
                    if (padView.getVisibility() == View.VISIBLE) {
                        lastMoveTime = currentTime;

                        int prevHovered = hoveredIndex;

                        hoveredIndex = padGrid.findChildPosition(ix, iy);

                        // On a change of hovered cell the pending message 231 is dropped, the
                        // previous cell is reset to status 0, and the new one gets status 1 or 2.
                        // A status-1 cell schedules message 231 with itself as obj after 2.5 s
                        // unless one is already queued for it.
                        if (prevHovered != hoveredIndex) {
                            // cancel status change
                            uiHandler.removeMessages(231);
                            // reset previous selection
                            if (prevHovered >= 0 && prevHovered < padGrid.getChildCount()) {
                                PortalView prevSelection = (PortalView) padGrid.getChildAt(prevHovered);

                                if (prevSelection != null) {
                                    prevSelection.setStatus(0);
                                }
                            }

                            // set new selection
                            if (hoveredIndex >= 0 && hoveredIndex < padGrid.getChildCount()) {
                                PortalView selection = (PortalView) padGrid.getChildAt(hoveredIndex);

                                if (selection != null) {
                                    if (selection.getTag() == null || selection.empty || selection.isAnimating()) {
                                        selection.setStatus(2);
                                    } else {
                                        selection.setStatus(1);

                                        if (!selection.isAnimating() && !uiHandler.hasMessages(231, selection)) {
                                            uiHandler.removeMessages(231);
                                            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(
                                                    231, selection), 2500);
                                        }
                                    }
                                }
                            }
                        }

                        // Hovering over no cell cancels any pending message 231.
                        if (hoveredIndex < 0) {
                            uiHandler.removeMessages(231);
                        }
                    }
                }
            }

            break;

        // Hides the pad and indicator directly, without hidePad's broadcast, onboarding relaunch
        // or sensor cleanup.
        case MotionEvent.ACTION_OUTSIDE:
            padView.setVisibility(View.GONE);
            dragIndicator.setRotating(false);
            dragIndicator.setVisibility(View.GONE);
            break;

        default:
            break;
        }

        return true;
    }

    /**
     * A package is blacklisted when the setting "blacklist/<package>" is true, for example
     * "blacklist/com.example.game"; an unknown foreground package never is.
     */
    final boolean isBlacklisted() {
        String runningPkg = getForegroundPackage();

        return (runningPkg != null && settings != null
                && settings.getBoolean("blacklist/" + runningPkg, false));
    }

    /**
     * Before Lollipop the top activity of the most recent task is used; when that yields nothing
     * or throws, and on newer versions, the running processes are scanned. The first foreground
     * process name is kept, except that a later foreground process replaces a first match equal to
     * the hard-coded package string.
     */
    final String getForegroundPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(3);

                if (tasks != null && tasks.size() > 0) {
                    return tasks.get(0).topActivity.getPackageName();
                }
            } catch (Exception e) {
            }
        }

        String runningPkg = null;

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The counter is decremented before the check, so exactly the first four processes are
        // examined.
        int maxNumProcesses = 4;

        // only the first four processes are looked at
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            maxNumProcesses--;

            DebugLog.log("running " + process.importance + ":" + process.processName);

            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (TextUtils.isEmpty(runningPkg) || TextUtils.equals(runningPkg, "com.android.vending")) {
                    runningPkg = process.processName;
                }
            }

            if (maxNumProcesses <= 0) {
                break;
            }
        }

        return runningPkg;
    }

    /**
     * Loads the items of a group into the given grid and returns the number of entries in its adapter.
     */
    static int populateGroupGrid(Context context, DragDropGridView groupGrid, long groupId, String groupTitle) {
        // Group containers use ids below -1000, so group 12 maps to container -1012 and never
        // collides with pad containers. numCells 0 means ensureItems only renumbers and inserts
        // nothing.
        long containerId = -1000L - groupId;
        Cursor cursor = PadService.ensureItems(context, containerId, 0);

        ArrayList<LauncherItem> groups = new ArrayList<LauncherItem>();
        int removed = 0;

        while (cursor.moveToNext()) {
            LauncherItem item = new LauncherItem(context, cursor, cursor.getPosition(), containerId);

            // Rows whose item has no launcher info are deleted as they are met, and a single
            // change notification is sent after the loop instead of one per row.
            if (item.launcherInfo == null) {
                // remove the broken launcher item
                Uri removeUri = FavoritesContract.getFavoriteUri(
                        cursor.getLong(cursor.getColumnIndex("_id")), false);
                removed += context.getContentResolver().delete(removeUri, null, null);
            } else {
                groups.add(item);
            }
        }

        cursor.close();

        if (removed > 0) {
            context.getContentResolver().notifyChange(FavoritesContract.CONTENT_URI, null);
        }

        // The grid's adapter is reused across groups: only its items, portal id and label are
        // swapped.
        GroupListAdapter listAdapter = (GroupListAdapter) groupGrid.getAdapter();

        if (listAdapter == null) {
            listAdapter = new GroupListAdapter(context, groups);
            groupGrid.setAdapter(listAdapter);
        } else {
            listAdapter.setGroups(groups);
        }

        listAdapter.portalId = groupId;
        listAdapter.label = groupTitle;

        // Dragging is limited to entries up to count-1.
        groupGrid.setDragRangeEnd(listAdapter.getCount() - 1);
        groupGrid.setDropListener(listAdapter);

        return listAdapter.getCount();
    }

    /**
     * Launches a portal intent with the cell's on-screen bounds as source bounds, shifted by half
     * the size difference between the indicator and pad windows. It then collapses the status bar
     * and, when enabled, triggers the release sound. If both the direct launch and the package's
     * launch intent fail, a toast is shown and the collapse and sound steps are skipped.
     */
    private void launchPortal(Intent intent, View cell, CharSequence portalName) {
        try {
            Rect location = new Rect();
            cell.getGlobalVisibleRect(location);

            location.offset((dragIndicator.getMeasuredWidth() - padView.getMeasuredWidth()) / 2,
                    (dragIndicator.getMeasuredHeight() - padView.getMeasuredHeight()) / 2);

            intent.setSourceBounds(location);

            // A privileged call is turned into ACTION_CALL, and every ACTION_CALL is then routed
            // through DummyActivity by setClass.
            if (TextUtils.equals("android.intent.action.CALL_PRIVILEGED", intent.getAction())) {
                intent.setAction(Intent.ACTION_CALL);
            }

            if (TextUtils.equals(Intent.ACTION_CALL, intent.getAction())) {
                intent.setClass(this, DummyActivity.class);
            }

            super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            if (portalName != null) {
                new LaunchWaitTask(this, "Starting " + portalName, intent).execute();
            }
        } catch (Exception e) {
            // The fallback needs the intent's component; an intent without one makes the fallback
            // fail too and ends in the toast.
            try {
                // use PackageManager to find launcher intent
                super.startActivity(getPackageManager()
                        .getLaunchIntentForPackage(intent.getComponent().getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ex) {
                ex.printStackTrace();

                Toast.makeText(PadService.this, R.string.cannot_start_activity, Toast.LENGTH_SHORT)
                        .show();

                return;
            }
        }

        try {
            Object service = getSystemService("statusbar");

            if (service != null) {
                // Status bar collapse via reflection: "collapse" up to Jelly Bean (API 16),
                // "collapsePanels" after. Any failure is ignored.
                Method collapse = service.getClass().getMethod(
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? "collapse" : "collapsePanels");
                collapse.invoke(service);
            }
        } catch (Exception e) {
        }

        String relSetting = getString(R.string.key_enable_releasesound);

        try {
            // The sound plays only when the key exists and its value parses as "true"; message 321
            // is posted 5 ms later.
            boolean enableSound = settings.containsKey(relSetting) ? Boolean.parseBoolean(settings.getString(relSetting))
                    : false;

            if (enableSound) {
                backgroundHandler.sendEmptyMessageDelayed(321, 5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A drag faster than 2200 px/s does not open the pad. Otherwise the proximity listener is
     * registered if enabled, the hover resets, wallpaper mode starts the full-screen
     * DummyActivity, every cell is enabled with status 0, and the broadcast is limited to the
     * app's own package.
     */
    private synchronized void showPad(VelocityTracker velocityTracker) {
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

            int flingVelocity = Math.abs((int) velocityTracker.getXVelocity())
                    + Math.abs((int) velocityTracker.getYVelocity());

            if (flingVelocity > 2200) {
                return;
            }
        }

        if (proximityEnabled) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        hoveredIndex = -1;

        if (wallpaperBackground) {
            getApplication().startActivity(new Intent(PadService.this, DummyActivity.class).putExtra("fullscreen", wallpaperBackground)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            fullscreenActive = true;
        }

        for (int i = padGrid.getChildCount() - 1; i >= 0; i--) {
            PortalView cell = (PortalView) padGrid.getChildAt(i);

            cell.setEnabled(true);
            cell.setStatus(0);
        }

        dragIndicator.setRotating(true);
        dragIndicator.setVisibility(View.VISIBLE);
        padView.setVisibility(View.VISIBLE);

        sendBroadcast(new Intent("mobi.talbevik.swipepad.android.NOTICE_PAD_SHOWN")
                .setPackage("mobi.talbevik.swipepad.android"));
    }

    /**
     * Any wallpaper-mode activity is finished first. Only a pad that was actually visible sends
     * the hidden broadcast and reopens onboarding; tutorialStep is cleared before that so it
     * happens once. The views are always hidden, and unregistering the sensor ignores errors.
     */
    final synchronized void hidePad() {
        if (fullscreenActive) {
            getApplication().startActivity(new Intent(PadService.this, DummyActivity.class).setAction("finish")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            fullscreenActive = false;
        }

        // Pairs with NOTICE_PAD_SHOWN from showPad.
        if (padView.getVisibility() == View.VISIBLE) {
            sendBroadcast(new Intent("mobi.talbevik.swipepad.android.NOTICE_PAD_HIDEN")
                    .setPackage("mobi.talbevik.swipepad.android"));

            if (tutorialStep > 0) {
                tutorialStep = 0;
                startActivity(new Intent("mobi.talbevik.swipepad.android.tutorial.ACTION_ON_BOARDING_PORTAL")
                        .setPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        padView.setVisibility(View.GONE);

        dragIndicator.setRotating(false);
        dragIndicator.setVisibility(View.GONE);

        try {
            sensorManager.unregisterListener(this, proximitySensor);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    boolean faceTooClose = false;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        try {
            // Close means a reading below 40% of the sensor's range: with a 5 cm range a reading
            // of 0 is close and 5 is not. Any failure reading the event counts as not close.
            faceTooClose = event.values[0] / proximitySensor.getMaximumRange() < 0.4F;
        } catch (Exception e) {
            faceTooClose = false;
        }
    }

    Toast faceToast = null;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The last entry is the add icon: it opens the setup screen with the group's portal id and
        // label instead of launching anything.
        if (position == adapterView.getCount() - 1) { // add icon
            startActivity(new Intent(PadService.this, LauncherSetupActivity.class).putExtra(
                    "mobi.talbevik.swipepad.android.EXTRA_ADD_TO_GROUP",
                    ((GroupListAdapter) adapterView.getAdapter()).portalId)
                    .putExtra("mobi.talbevik.swipepad.android.EXTRA_GROUP_TITLE",
                            (((GroupListAdapter) adapterView.getAdapter()).label))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            return;
        }

        LauncherItem item = (LauncherItem) view.getTag();

        if (item != null) {
            if (backgroundHandler != null) {
                // Message 533 is posted with the item's intent before the launch.
                backgroundHandler.obtainMessage(533, item.intent).sendToTarget();
            }

            launchPortal(item.intent, view, null);

            groupPanel.setVisibility(View.GONE);
            new AlertDialog.Builder(this).setTitle("hello").create();
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The add icon has no long-press action; other entries open the remove-from-group dialog
        // with the row id and the group's id and label.
        if (position == adapterView.getCount() - 1) {
            return false;
        }

        LauncherItem item = (LauncherItem) view.getTag();

        if (item == null) {
            return false;
        } else {
            GroupListAdapter listAdapter = (GroupListAdapter) adapterView.getAdapter();

            PadServiceDialog.startRemoveFromGroup(this, id, item.launcherInfo.title.toString(), listAdapter.portalId,
                    listAdapter.label);

            return true;
        }
    }

    /**
     * Null when no pack is selected or the last load failed.
     */
    @Override
    public final IconPack getIconPack() {
        return iconPack;
    }
}
