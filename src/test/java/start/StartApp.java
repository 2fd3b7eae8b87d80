/*
 * Runs the whole start as a printed walkthrough instead of a check. It resets the stub server,
 * launches the splash and keeps following the activity each screen starts until the main screen is
 * reached, printing the visible texts of every screen. When a screen starts nothing within the
 * wait, act plays the user's part; if nothing follows even then, the run fails and names the
 * screen it stopped at. On the main screen the four tabs are selected in turn and printed. The
 * class does not extend AppTest, so it sets up the server itself and settles nothing afterwards.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvotro.yuezan.LoldkMainActivity;
import com.fenvotro.yuezan.LoldkWelcomeActivity;
import com.rendafen.yuezan.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Harness;

/**
 * The start (README): the server replacement, then the app from LoldkApplication and its launcher
 * under Robolectric, printing each screen that it reaches, from the splash through the login to the
 * four tabs of the main screen. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Harness.server();
        Activity screen = Harness.launch(LoldkWelcomeActivity.class, new Intent());
        print(screen);
        while (!(screen instanceof LoldkMainActivity)) {
            Activity next = Harness.awaitNext(screen, 10000);
            if (next == null) {
                // awaitNext returns null when nothing was started within the time.
                next = act(screen);
            }
            if (next == null) {
                throw new AssertionError("the start stopped at " + screen.getClass().getSimpleName());
            }
            screen = next;
            // The idle gives the new screen time to fill in what it asked the server for before it
            // is printed.
            Harness.idle(1500);
            print(screen);
        }
        int[] tabs = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3};
        for (int i = 0; i < tabs.length; i++) {
            ((CompoundButton) screen.findViewById(tabs[i])).setChecked(true);
            Harness.idle(3000);
            System.out.println("---- tab " + i);
            print(screen);
        }
    }

    /** What a user does on a screen that waits for them: the guide's start button, the login form. */
    private static Activity act(Activity screen) throws Exception {
        // The screen is recognised by which of its views exist: the guide's start button, or the
        // login button.
        if (screen.findViewById(R.id.info_start_button) != null) {
            System.out.println("(taps the start button)");
            Harness.click(screen, R.id.info_start_button);
        } else if (screen.findViewById(R.id.button_login_login) != null) {
            System.out.println("(logs in as 13800000001)");
            Harness.type(screen, R.id.edittext_login_username, "13800000001");
            Harness.type(screen, R.id.edittext_login_password, "pass1");
            Harness.click(screen, R.id.button_login_login);
        }
        // Returns null when the screen still starts nothing, and run turns that into a failure.
        return Harness.awaitNext(screen, 10000);
    }

    private static void print(Activity screen) {
        System.out.println("==== " + screen.getClass().getSimpleName());
        List<String> lines = new ArrayList<String>();
        dump(screen.getWindow().getDecorView(), "", lines);
        for (String line : lines) {
            System.out.println(line);
        }
    }

    private static void dump(View view, String indent, List<String> lines) {
        // A view that is not visible is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(indent + ((TextView) view).getText());
        }
        // A list's laid-out children are ignored; each adapter row is built anew with getView and
        // flattened onto one line, so a two-row list prints "[list of 2 rows]", then "row 0: ..."
        // and "row 1: ...", with texts joined by " | ".
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            // A list without an adapter is printed as having 0 rows.
            int count = adapter == null ? 0 : adapter.getCount();
            lines.add(indent + "[list of " + count + " rows]");
            for (int i = 0; i < count; i++) {
                List<String> row = new ArrayList<String>();
                dump(adapter.getView(i, null, (ViewGroup) view), "", row);
                lines.add(indent + "  row " + i + ": " + String.join(" | ", row));
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", lines);
            }
        }
    }
}
