/*
 * The phone's part, for the start command and the tests (written for this project; not app code).
 * It starts the stand-in backend (stubs/server) on loopback and points the app at it, boots the app
 * from the manifest's launcher activity under Robolectric, lets the app's own threads and handlers
 * run, and reads back what the screen shows. -Dphone.log=true prints the app's log. It calls the app's own classes only; no app logic here.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class Phone {
    private static StubServer server;
    private static android.app.Application phoneApp;
    private static int phones;
    private static long lastTap;

    private Phone() {
    }

    /**
     * Starts the stand-in backend once per JVM on a free loopback port and points the app at it.
     * Each test runs on a phone of its own: the first call in a test gives the phone a new device id,
     * so the backend sees a new visitor with its own works and free exports.
     */
    public static synchronized StubServer server() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (app != phoneApp) {
            phoneApp = app;
            android.provider.Settings.Secure.putString(app.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, "phone" + (++phones) + "-" + System.nanoTime());
        }
        if (Boolean.getBoolean("phone.log")) {
            ShadowLog.stream = System.out;
        }
        if (server == null) {
            server = StubServer.start(0);
        }
        // Test classes of another configuration run in a sandbox of their own, with a Phone and a
        // server of their own; the app classes of this sandbox must read this one's address.
        System.setProperty(cn.mivovia.elephantclip.http.APIStore.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** Lets the app's main-thread messages run (the clock moves on by step) until done() holds. */
    public static boolean waitUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** A finger's tap; the app drops a tap that comes within half a second (wall clock) of the one before. */
    public static void tap(View view) {
        long wait = lastTap + 550 - System.currentTimeMillis();
        if (wait > 0) {
            waitUntil(() -> false, wait);
        }
        // performClick runs only the click listener. Unlike a finger, it sends no touch events to
        // the view's onTouchEvent.
        view.performClick();
        lastTap = System.currentTimeMillis();
        waitUntil(() -> false, 50);
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected, long timeoutMillis) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        if (next[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return start(expected, next[0]);
    }

    /** Opens the app from its launcher, waits for Main and agrees to the privacy terms it first asks. */
    public static cn.mivovia.elephantclip.ui.main.MainActivity bootToMain() {
        server();
        cn.mivovia.elephantclip.ui.main.MainActivity main = follow(
                start(cn.mivovia.elephantclip.ui.splash.SplashActivity.class, null),
                cn.mivovia.elephantclip.ui.main.MainActivity.class, 20000);
        android.app.Dialog privacy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        privacy.findViewById(cn.mivovia.elephantclip.R.id.privacy_agree).performClick();
        return main;
    }

    /** Creates, starts and resumes an activity with its intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The texts that a person sees on the activity's window, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of a dialog's window, when one shows over the screen. */
    public static List<String> visibleTexts(android.app.Dialog dialog) {
        List<String> out = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views scrolled out of the window, such as the pages beside the current one, show nothing.
        if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        // Only the activity's own window is drawn. A dialog has a window of its own, so it is left
        // out of the picture, unlike on a real screen.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
