package mobi.talbevik.swipepad.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import replacement.ReplacementServer;

/**
 * The app's start: `mvn -q -B test -Dtest=StartApp` runs the manifest's launcher activity (or the
 * screen named by -Dscreen=.HotspotsActivity) on Robolectric, with the replacement server up,
 * and the screen of the app that it opens, lets the services they start come up, prints the text
 * they show and the windows the app added, and writes the top screen to target/screen.png. The
 * app may draw over other apps, as the user allows in the system settings. Named so that the
 * normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any screen opens so the requests made while the screens are created reach
        // it. The finally stops it even when a screen fails to open.
        ReplacementServer server = ReplacementServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String screen = System.getProperty("screen", "");
            // An empty "screen" property picks the manifest's launcher. A name starting with "."
            // is taken relative to the package, so ".HotspotsActivity" becomes the package name
            // followed by ".HotspotsActivity".
            Intent intent = screen.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, screen.startsWith(".") ? app.getPackageName() + screen : screen);
            // The user's part in the system settings, after the onboarding's Allow button
            ShadowSettings.setCanDrawOverlays(true);
            Activity activity = open(intent);
            // A screen of the app that the start screen opens (the onboarding, on a first start) shows on top
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only an activity of this app is opened on top. An intent with no component, or one
            // for another package, leaves the start screen as the top.
            Activity top = next != null && next.getComponent() != null
                    && app.getPackageName().equals(next.getComponent().getPackageName()) ? open(next) : activity;

            // Started services are built in the order they were started, each created and given
            // one startCommand with start id 1. The queue is asked again after each one, so a
            // service that another service starts is also built.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
                        started).create().startCommand(0, 1);
            }
            // Thirty rounds of 100 ms of main-looper time, about 3 s of posted work. The short
            // real sleeps let other threads post their results between rounds.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }

            // Both screens are printed, but only the top one is drawn to the file.
            View decor = printScreen(activity);
            if (top != activity) {
                decor = printScreen(top);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                printText(dialog.getWindow().getDecorView());
            }
            System.out.println("== windows");
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews()) {
                System.out.println(window.getClass().getName() + " " + window.getWidth() + "x" + window.getHeight()
                        + (window.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            }

            // Matches the 480x800 that printScreen lays the decor out at. A different size would
            // crop the drawing or leave part of it blank.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== wrote " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static View printScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measured and laid out by hand at exactly 480x800, so the text walk and the drawing both
        // see a sized tree.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        System.out.println("== screen " + activity.getClass().getName());
        printText(decor);
        return decor;
    }

    private static void printText(View view) {
        // A hidden view ends the walk for its whole subtree, so text under an INVISIBLE or GONE
        // parent is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
