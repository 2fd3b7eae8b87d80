package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.webkit.CookieManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.LinkManager;
import com.fenvotro.yznative.YzCommonNative;
import com.fenvotro.yuezan.LoldkLoginActivity;
import com.fenvotro.yuezan.LoldkMainActivity;
import com.rendafen.yuezan.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app against the server replacement the way a user would, for the tests and the start. */
public final class Harness {
    private static StubServer server;
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> launched =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    private Harness() {
    }

    /** The server replacement, started once and set back to its data file for each caller. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
        } else {
            server.reset();
        }
        YzCommonNative.getCommon().setUserTokenNative(null);
        com.alibaba.mobileim.IMServer.reset();
        return server;
    }

    /**
     * Starts the app's process again as LoldkApplication does (the native layer forgets its token,
     * web cookies go, stored data stays), a new install first losing what it stored; waits for the
     * server's start-up values.
     */
    public static void startApp(boolean newInstall) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (newInstall) {
            app.getSharedPreferences("link_config", 0).edit().clear().commit();
        }
        YzCommonNative.getCommon().setUserTokenNative(null);
        CookieManager.getInstance().removeAllCookies(null);
        AppManager.getInstance().init(app, "android_6_0", Build.MODEL);
        waitFor(() -> app().getLinkManager().getValue(LinkManager.ImageKey.MinAppVersion) != null, 5000);
    }

    /**
     * Lets the replies still on their way reach the screens that asked, then closes those screens,
     * so that nothing of one test runs in the next.
     */
    public static void settle() throws Exception {
        com.fenvotro.yznative.YzCommonNative common = YzCommonNative.getCommon();
        waitFor(() -> common.getRequestArray().size() == 0 && common.getTaskArray().size() == 0, 5000);
        idle(200);
        for (org.robolectric.android.controller.ActivityController<?> screen : launched) {
            if (screen.get() instanceof com.fenvotro.yuezan.LoldkWelcomeActivity) {
                // the splash timer's message is this test's, not the next one's
                java.lang.reflect.Field timer = com.fenvotro.yuezan.LoldkWelcomeActivity.class.getDeclaredField("timerThread");
                timer.setAccessible(true);
                ((Thread) timer.get(screen.get())).join(3000);
            }
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException gone) {
                // already paused, stopped or destroyed by the app
            }
        }
        launched.clear();
    }

    /** Runs the main looper, delayed tasks included, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // a slower machine gets more time; a condition that holds ends the wait at once
        return runUntil(condition, millis * 3);
    }

    private static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the given time pass on the app's clock, which starts near 0 under Robolectric. */
    public static void lookFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        launched.add(screen);
        return screen.setup().get();
    }

    /** The activity that the given one started last, launched with its intent; null when none. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Waits for the given activity to start another one, and launches that. */
    public static Activity awaitNext(Activity from, long millis) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null, millis);
        return follow(from);
    }

    /** Logs in on the login screen and returns the main screen that it opens. */
    public static LoldkMainActivity logIn(String phone, String password) throws Exception {
        LoldkLoginActivity login = launch(LoldkLoginActivity.class, new Intent());
        type(login, R.id.edittext_login_username, phone);
        type(login, R.id.edittext_login_password, password);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens that earlier screens started are not this login's
        }
        click(login, R.id.button_login_login);
        Activity next = awaitNext(login, 10000);
        if (!(next instanceof LoldkMainActivity)) {
            throw new AssertionError("login did not open the main screen: " + ShadowToast.getTextOfLatestToast());
        }
        return (LoldkMainActivity) next;
    }

    /** The back key, pressed and let go. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first view under root showing this text, blanks around it aside, or null. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text the way a finger would: the nearest view that reacts to taps, from the text up. */
    public static void tapText(View root, String text) {
        View view = findByText(root, text);
        org.junit.Assert.assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger pulling the view down from its top, as for a refresh. */
    public static void pullDown(View view) {
        long at = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + 700, android.view.MotionEvent.ACTION_UP, 50, 610, 0));
    }

    /** The first text box under root, or null. */
    public static android.widget.EditText findEditText(View root) {
        if (root instanceof android.widget.EditText) {
            return (android.widget.EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown under the view, rows of lists included, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, true);
        return out.toString();
    }

    /** The texts of the views laid out under the view, without asking lists for other rows. */
    public static String onScreen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, false);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out, boolean rows) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (rows && view instanceof android.widget.AdapterView) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (android.view.ViewGroup) view), out, true);
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, rows);
            }
        }
    }

    /** The list under root that shows the text in one of its rows, or null. */
    public static android.widget.AdapterView<?> listShowing(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof android.widget.AdapterView) {
            return texts(root).contains(text) ? (android.widget.AdapterView<?>) root : null;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.AdapterView<?> found = listShowing(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list whose texts hold the text, or -1. */
    public static int rowShowing(android.widget.AdapterView<?> list, String text) {
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Asks the server replacement directly, as another client would; the answer's body. */
    public static String ask(String method, String url, String body, String token) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        http.setRequestMethod(method);
        if (token != null) {
            http.setRequestProperty("Cookie", "loldk_app_token=" + token);
        }
        if (body != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** What the server answers a plain GET of the URL. */
    public static String get(String url) {
        try {
            return ask("GET", url, null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A photo on the device's storage, as a camera or a download would leave it. */
    public static java.io.File photo(String name, int width, int height) throws Exception {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0x3366cc);
            }
        }
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Runs the crop screen that the activity asked for, tapping the buttons named, and hands its answer back. */
    public static void crop(Activity asker, String... taps) throws Exception {
        Intent request = shadowOf(asker).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(com.desmond.squarecamera.EditPhotoActivity.class.getName(), request.getComponent().getClassName());
        com.desmond.squarecamera.EditPhotoActivity cropper = Harness.launch(com.desmond.squarecamera.EditPhotoActivity.class, request);
        Harness.idle(300);
        for (String tap : taps) {
            Harness.findByText(cropper.getWindow().getDecorView(), tap).performClick();
        }
        org.junit.Assert.assertTrue(cropper.isFinishing());
        shadowOf(asker).receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static AppManager app() {
        return AppManager.getInstance();
    }
}
