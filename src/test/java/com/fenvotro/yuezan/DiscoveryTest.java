/*
 * Drives the discovery tab and the screens it opens against the test server. Helpers switch to the
 * tab, tap a label and read which activity that tap started. Location comes from the
 * baidu.location system property: a test sets it, and it is cleared after each test. Coarse
 * location permission is granted before each test. The nearby test logs in as three accounts in
 * turn, so the server receives each account's position in that order.
 */
package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.fenvotro.discovery.FeedsDetailActivity;
import com.fenvotro.discovery.NearbyPersonActivity;
import com.fenvotro.discovery.ThemeDetailActivity;
import com.fenvotro.discovery.ToolsActivity;
import com.fenvotro.discovery.XDDynamicActivity;
import com.rendafen.yuezan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;
import testing.Harness;

/** The discovery page and where its sections lead: tools, nearby people, posts, topics, web pages; and the first-use tips. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends AppTest {


    @Before
    public void prepare() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void forgetTheLocation() {
        // The property is cleared so a location set by one test cannot reach the next. The
        // no-location test relies on it being absent.
        System.clearProperty("baidu.location");
    }

    /**
     * Checking the first radio button switches to discovery. The wait lasts up to 8 seconds, until
     * the layout exists and shows the 峡谷日报 entry, so the server's sections have arrived.
     */
    private static View discovery(LoldkMainActivity main) throws InterruptedException {
        ((CompoundButton) main.findViewById(R.id.radio_button1)).setChecked(true);
        assertTrue(Harness.waitFor(() -> main.findViewById(R.id.sns_discovery_layout) != null
                && Harness.onScreen(main.findViewById(R.id.sns_discovery_layout)).contains("峡谷日报"), 8000));
        return main.findViewById(R.id.sns_discovery_layout);
    }

    private static String opens(Activity from, View page, String text) {
        Harness.tapText(page, text);
        // getNextStartedActivity pops the intent, so each call sees only the screen started by its
        // own tap. Null means the tap started nothing, and the label then names the failing
        // assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(text, next);
        return next.getComponent().getClassName();
    }

    @Test
    public void theDiscoveryPageShowsTheServersSectionsWithTheMostPraisedPosts() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        String shown = Harness.onScreen(discovery(main));
        for (String text : new String[] {"工具", "附近的人", "动态", "晒图", "妹子秀", "更多>>", "本周最佳", "每天五分钟", "来个辅助"}) {
            assertTrue(text, shown.contains(text));
        }
    }

    @Test
    public void thePostsScreenSwitchesBetweenTheHotTheNewAndTheFriendsPosts() throws Exception {
        Harness.logIn("13800000001", "pass1");
        XDDynamicActivity posts = Harness.launch(XDDynamicActivity.class, new Intent());
        android.support.v4.view.ViewPager pager = posts.findViewById(R.id.xddynamic_viewpager);
        int[] buttons = {R.id.xddynamic_radio_hot, R.id.xddynamic_radio_new, R.id.xddynamic_radio_friends};
        String[] paths = {"POST /feeds/hot", "POST /feeds/new/0/20", "POST /feeds/friends/0/20"};
        String[] shows = {"终于拿到了", "夜里的峡谷", "来个辅助"};
        // For each tab i, checking its button must move the pager to page i. That page's list must
        // then show the tab's post, and the server log must hold a request with the tab's path.
        for (int i = 0; i < 3; i++) {
            ((CompoundButton) posts.findViewById(buttons[i])).setChecked(true);
            assertEquals(i, pager.getCurrentItem());
            // The list is read from the fragment the adapter holds for page i.
            View list = ((TopicPagerAdapter) pager.getAdapter()).getItem(i).getView();
            String path = paths[i];
            String shown = shows[i];
            // The values are copied into locals because the lambda can capture only effectively
            // final values, and i changes each loop.
            assertTrue(path, Harness.waitFor(() -> server.log.stream().anyMatch(line -> line.startsWith(path))
                    && Harness.texts(list).contains(shown), 5000));
        }
        // the friends of 小明 are 小红 and 阿杰, not 莉莉
        assertFalse(Harness.texts(((TopicPagerAdapter) pager.getAdapter()).getItem(2).getView()).contains("夜里的峡谷"));
    }

    @Test
    public void theSectionsLeadToToolsPeoplePostsTopicsAndPages() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        View page = discovery(main);
        // Each opens call taps one label on the same page and consumes one started intent. Both
        // the posts label and the more label lead to the posts screen.
        assertEquals(ToolsActivity.class.getName(), opens(main, page, "工具"));
        assertEquals(NearbyPersonActivity.class.getName(), opens(main, page, "附近的人"));
        assertEquals(XDDynamicActivity.class.getName(), opens(main, page, "动态"));
        assertEquals(ThemeDetailActivity.class.getName(), opens(main, page, "晒图"));
        assertEquals(XDDynamicActivity.class.getName(), opens(main, page, "更多>>"));
        assertEquals(CommonWebViewActivity.class.getName(), opens(main, page, "峡谷日报"));
        assertEquals(FeedsDetailActivity.class.getName(), opens(main, page, "#开黑组队#来个辅助"));
    }

    @Test
    public void theShownToolsOpenTheirPagesWithTheBoundGameAccount() throws Exception {
        Harness.logIn("13800000001", "pass1");
        ToolsActivity tools = Harness.launch(ToolsActivity.class, new Intent());
        java.util.List<View> icons = new java.util.ArrayList<View>();
        // The lambda clears icons on each poll so repeated polls do not pile up. A row holds up to
        // three tool buttons, and only visible ones tagged with a ToolItem count.
        assertTrue(Harness.waitFor(() -> {
            icons.clear();
            AdapterView<?> list = tools.findViewById(R.id.tools_listview);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Rows are built through the adapter's getView, so every row is checked, not only
                // the ones the list has laid out.
                View row = list.getAdapter().getView(i, null, list);
                for (int id : new int[] {R.id.button_tools_one, R.id.button_tools_two, R.id.button_tools_three}) {
                    View icon = row.findViewById(id);
                    if (icon != null && icon.getVisibility() == View.VISIBLE && icon.getTag() instanceof ToolItem) {
                        icons.add(icon);
                    }
                }
            }
            return !icons.isEmpty();
        }, 5000));
        // Exactly three tools show, and the first, named 战绩查询, must start a web page when clicked.
        assertEquals(3, icons.size());
        assertEquals("战绩查询", ((ToolItem) icons.get(0).getTag()).name);
        icons.get(0).performClick();
        Intent open = shadowOf(tools).getNextStartedActivity();
        // The address carries the bound game account's gameid and server values, percent-encoded
        // in its query. The title extra repeats the tool's name.
        assertEquals("http://tools.app.example/record?gameid=%E7%96%BE%E9%A3%8E%E5%89%91%E8%B1%AA&server=%E8%89%BE%E6%AC%A7%E5%B0%BC%E4%BA%9A",
                open.getBundleExtra("bundle").getString("weburl"));
        assertEquals("战绩查询", open.getBundleExtra("bundle").getString("title"));
    }

    @Test
    public void nearbyPeopleAreThoseWhoLookedNearbyAndOpenTheirProfile() throws Exception {
        // Three accounts open the nearby screen in turn at different points. The idle pauses give
        // each account time to report its place before the next login.
        System.setProperty("baidu.location", "39.9163,116.4100");
        Harness.logIn("13800000002", "pass2");
        NearbyPersonActivity theirs = Harness.launch(NearbyPersonActivity.class, new Intent());
        Harness.idle(1500);
        Harness.logIn("13800000003", "pass3");
        System.setProperty("baidu.location", "39.9300,116.4300");
        Harness.launch(NearbyPersonActivity.class, new Intent());
        Harness.idle(1500);
        Harness.logIn("13800000001", "pass1");
        // This point is 0.0007 and 0.0010 degrees from account 2's and 0.0137 and 0.0190 from
        // account 3's, so account 2 must be listed before account 3.
        System.setProperty("baidu.location", "39.9170,116.4110");
        NearbyPersonActivity mine = Harness.launch(NearbyPersonActivity.class, new Intent());
        // A one-element array lets the waiting lambda hand the found list back out.
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(mine.getWindow().getDecorView(), "小红")) != null, 8000));
        assertTrue(Harness.texts(list[0]).contains("米内"));
        assertTrue(Harness.waitFor(() -> Harness.rowShowing(list[0], "阿杰") >= 0, 5000));
        assertTrue(Harness.rowShowing(list[0], "小红") < Harness.rowShowing(list[0], "阿杰"));
        // Clicking account 2's row must open the other-user profile with userid 2 in the bundle
        // extra.
        list[0].performItemClick(null, Harness.rowShowing(list[0], "小红"), 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(OtherUserProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getBundleExtra("bundle").getString("userid"));
    }

    @Test
    public void withoutALocationNearbyPeopleSayWhy() throws Exception {
        Harness.logIn("13800000001", "pass1");
        Harness.launch(NearbyPersonActivity.class, new Intent());
        // With no location property set, the screen must show the location-failure toast within 5
        // seconds.
        assertTrue(Harness.waitFor(() -> "获取附近信息失败,请开启定位服务".equals(Harness.toast()), 5000));
    }

    @Test
    public void theDiscoveryTipShowsOnceAndItsTapOpensDiscovery() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        ViewGroup content = main.findViewById(android.R.id.content);
        // Right after login, the last child of the content view is the first-use tip, marked by
        // its String tag.
        View tip = content.getChildAt(content.getChildCount() - 1);
        assertTrue(tip.getTag() instanceof String);
        // Tapping the tip removes it, leaving only the main layout, and checks the discovery tab.
        tip.performClick();
        assertEquals(1, content.getChildCount());
        assertTrue(((CompoundButton) main.findViewById(R.id.radio_button1)).isChecked());

        // After a restart through the welcome screen, the main screen has only one child, so a
        // dismissed tip does not come back.
        Harness.startApp(false);
        LoldkMainActivity again = (LoldkMainActivity) Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, new Intent()), 5000);
        assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }
}
