package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.LoldkLoginActivity;
import com.fenvotro.yuezan.LoldkMainActivity;
import com.rendafen.yuezan.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app against the server replacement the way a user would, for the tests and the start. */
public final class Harness {
    private static StubServer server;

    private Harness() {
    }

    /** The server replacement, started once and set back to its data file for each caller. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
        } else {
            server.reset();
        }
        return server;
    }

    /** Runs the main looper, delayed tasks included, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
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

    public static void idle(long millis) throws InterruptedException {
        waitFor(() -> false, millis);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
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
        click(login, R.id.button_login_login);
        Activity next = awaitNext(login, 10000);
        if (!(next instanceof LoldkMainActivity)) {
            throw new AssertionError("login did not open the main screen: " + ShadowToast.getTextOfLatestToast());
        }
        return (LoldkMainActivity) next;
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

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static AppManager app() {
        return AppManager.getInstance();
    }
}
