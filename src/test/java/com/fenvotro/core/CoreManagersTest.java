/*
 * Robolectric tests that drive the app's core managers through the application object that Harness
 * exposes, against the test server inherited from AppTest; the tests read and change that server's
 * request log and its down-list. They cover the news cache, which answers from stored items when
 * versions match, and the user record, which survives an app restart until logout. They also cover
 * the zone list and its retry limit, network image caching, and the discovery banner's timed
 * paging. Each test builds its own state through Harness calls, so the order in which it logs in,
 * launches screens and idles the main looper decides what its assertions see.
 */
package com.fenvotro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.fenvotro.yuezan.AppSettingActivity;
import com.fenvotro.yuezan.LoldkLoginActivity;
import com.fenvotro.yuezan.LoldkMainActivity;
import com.fenvotro.yuezan.NetImageView;
import com.rendafen.yuezan.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTest;
import testing.Harness;

/** The core managers as AppManager joins them and the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class CoreManagersTest extends AppTest {


    /**
     * Builds the id list that queryNewsItems takes from a flat run of id and version pairs: ids(1,
     * 1, 2, 2) gives item 1 at version 1 and item 2 at version 2. Arguments must come in pairs,
     * because with an odd count the last step reads past the array end and throws.
     */
    private static ArrayList<NewsIdVersion> ids(int... idAndVersion) {
        ArrayList<NewsIdVersion> list = new ArrayList<NewsIdVersion>();
        for (int i = 0; i < idAndVersion.length; i += 2) {
            NewsIdVersion item = new NewsIdVersion();
            item.id = idAndVersion[i];
            item.version = idAndVersion[i + 1];
            list.add(item);
        }
        return list;
    }

    @Test
    public void theNewsCacheAnswersMatchingVersionsItselfAndAsksTheServerForNewerOnes() throws Exception {
        final List<String> loaded = new ArrayList<String>();
        // Records each loaded item as its id and content, and each error as one line, so the test
        // can wait on how many results the callback delivered.
        NewsCallback callback = new NewsCallback() {
            public void onLoaded(long taskId, ArrayList<NewsDbHelper.NewsItemResult> items) {
                for (NewsDbHelper.NewsItemResult item : items) {
                    loaded.add(item.id + " " + item.content);
                }
            }

            public void onError(long taskId, int error) {
                loaded.add("error " + error);
            }
        };
        NewsDbHelper news = Harness.app().getSessionManager();
        String key = Harness.app().getApiUrls().newsItemsUrl + "1";

        // With nothing stored yet, the query returns no items at once; the two items arrive later
        // through the callback, after the server is asked for ids 1 and 2.
        NewsDbHelper.QueryResult first = news.queryNewsItems(key, 1, ids(1, 1, 2, 1), callback);
        assertNull(first.items);
        assertTrue(Harness.waitFor(() -> loaded.size() == 2, 5000));
        assertTrue(loaded.get(0).startsWith("1 ") && loaded.get(0).contains("新版本上线"));
        assertTrue(server.log.contains("POST /news/items/1 [1,2]"));

        // Clearing the log lets the last wait see only requests sent after this point.
        server.log.clear();
        // The same versions are now answered from the cache: both items are in the result, and
        // taskId -1 shows that no request was started.
        NewsDbHelper.QueryResult again = news.queryNewsItems(key, 1, ids(1, 1, 2, 1), callback);
        assertEquals(2, again.items.size());
        assertTrue(again.items.get(1).content.contains("职业联赛开赛"));
        assertEquals(-1, again.taskId);

        // Raising item 2 to version 2 no longer matches the stored copy, so the query starts a
        // task, returns no items and asks the server again for both ids.
        NewsDbHelper.QueryResult newer = news.queryNewsItems(key, 1, ids(1, 1, 2, 2), callback);
        assertNull(newer.items);
        assertNotEquals(-1, newer.taskId);
        assertTrue(Harness.waitFor(() -> server.log.contains("POST /news/items/1 [1,2]"), 5000));
    }

    @Test
    public void theLoggedInUserOutlivesARestartAndLogoutForgetsIt() throws Exception {
        Harness.logIn("13800000001", "pass1");
        // Restarting after login checks that the welcome screen finds a complete user record that
        // was stored, not only held in memory.
        Harness.startApp(false);
        Harness.awaitNext(Harness.launch(com.fenvotro.yuezan.LoldkWelcomeActivity.class, new Intent()), 5000);
        UserDbHelper user = Harness.app().getUserDbHelper();
        assertTrue(user.isUserInfoComplete());
        assertEquals("小明", user.userName);
        assertEquals("1", user.userId);

        AppSettingActivity settings = Harness.launch(AppSettingActivity.class, new Intent());
        // Logout clears the record at once and starts the login screen, which is the next activity
        // the settings screen started.
        Harness.click(settings, R.id.setting_user_loginout);
        assertFalse(Harness.app().getUserDbHelper().isUserInfoComplete());
        assertEquals(LoldkLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A second restart shows the logout reached storage: the record stays incomplete and the
        // token is null.
        Harness.startApp(false);
        assertFalse(Harness.app().getUserDbHelper().isUserInfoComplete());
        assertNull(Harness.app().getUserDbHelper().userToken);
    }

    @Test
    public void theZoneListIsParsedAndThreeFailedRequestsEndTheAsking() throws Exception {
        GameZoneManager zones = new GameZoneManager();
        // requestList answers asynchronously; loaded turns true once the four zones are parsed,
        // with entry 1 checked by name and sn.
        zones.requestList();
        assertTrue(Harness.waitFor(() -> zones.loaded, 5000));
        assertEquals(4, zones.getCount());
        assertEquals("比尔吉沃特", zones.getEntry(1).name);
        assertEquals("wt1", zones.getEntry(1).sn);

        // Marking the zone path down makes each request to it fail, so a fresh manager keeps
        // retrying until it gives up.
        server.down.add("/game/zones");
        server.log.clear();
        GameZoneManager failing = new GameZoneManager();
        failing.requestList();
        // Four seconds of idle time leave room for any retry delay; a count of exactly three
        // requests shows the asking stopped instead of running on, and loaded stays false.
        Harness.idle(4000);
        assertEquals(3, server.log.stream().filter(line -> line.startsWith("GET /game/zones")).count());
        assertFalse(failing.loaded);
    }

    @Test
    public void aNetImageShowsACachedFileAtOnceAndANewOneAfterItsDownload() throws Exception {
        // The login screen is launched only to give the image views a context.
        Activity activity = Harness.launch(LoldkLoginActivity.class, new Intent());
        NetImageView first = new NetImageView(activity);
        first.setImageNetResource("http://img.app.example/img/avatar.png");
        // The picture from the test server is 64 pixels wide, so a width of 64 means the download
        // was decoded and set on the view.
        assertTrue(Harness.waitFor(() -> width(first) == 64, 5000));

        NetImageView second = new NetImageView(activity);
        server.log.clear();
        second.setImageNetResource("http://img.app.example/img/avatar.png");
        // A second view for the same address must show the picture within two seconds without any
        // request, which the empty cleared log confirms.
        assertTrue(Harness.waitFor(() -> width(second) == 64, 2000));
        assertTrue(server.log.isEmpty());
    }

    private static int width(NetImageView view) {
        // Returns -1 while the drawable is missing or not a BitmapDrawable, so waitFor can poll
        // this before any image is set.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void theDiscoveryBannerTurnsItsPagesOnItsTimer() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        ((CompoundButton) main.findViewById(R.id.radio_button1)).setChecked(true);
        final ViewPager[] banner = new ViewPager[1];
        // The one-element array lets the lambda keep the pager it finds, since a lambda cannot
        // assign a local variable.
        assertTrue(Harness.waitFor(() -> (banner[0] = findPager(main.findViewById(R.id.sns_discovery_layout))) != null, 5000));
        assertEquals(0, banner[0].getCurrentItem());
        // Each five seconds of main-looper time turns the two-page banner one step, so it goes
        // from 0 to 1 and back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, banner[0].getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(0, banner[0].getCurrentItem());

        // a pull on the page builds a new banner, whose timer turns it while the old one's is stopped
        ViewPager old = banner[0];
        Harness.pullDown(main.findViewById(R.id.sns_discovery_scrollview));
        // Waiting for a pager other than the old one shows that the layout was rebuilt.
        assertTrue(Harness.waitFor(() -> (banner[0] = findPager(main.findViewById(R.id.sns_discovery_layout))) != old, 5000));
        int oldPage = old.getCurrentItem();
        int newPage = banner[0].getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // With two pages, one step from page p lands on 1 - p, so a new banner on page 0 must
        // reach 1, and one on page 1 must reach 0.
        assertEquals(1 - newPage, banner[0].getCurrentItem());
        // The old banner keeping its page shows its timer no longer turns it.
        assertEquals(oldPage, old.getCurrentItem());
    }

    /**
     * Searches the view tree depth first for the first ViewPager whose adapter holds exactly two
     * pages, which is how the banner is told apart from other pagers; returns null when none is
     * built yet, so callers can poll it.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null && ((ViewPager) view).getAdapter().getCount() == 2) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
