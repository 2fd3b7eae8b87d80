/*
 * Drives the app's start against the stub server from the splash activity and checks which screen
 * it hands over to: the guide pager on a new install, the main screen for a stored login, the
 * login screen otherwise, the update prompt when the server's minimum version is above this build,
 * and the link pager when link info is set. Each test first shapes the server store or the login
 * state. It then calls Harness.startApp so the app reads its start-up values again, launches
 * LoldkWelcomeActivity and follows what it starts with Harness.awaitNext. Push-click intents and
 * the back key on the main and login screens are checked as well.
 */
package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.fenvotro.core.NetFileManager;
import com.rendafen.yuezan.R;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;
import testing.Harness;

/** The start, from the launcher to the main screen (jobs S1 to S5). */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {


    @Test
    public void theLauncherLayoutHoldsItsViews() {
        LoldkWelcomeActivity welcome = Harness.launch(LoldkWelcomeActivity.class, new Intent());
        assertTrue(welcome.findViewById(R.id.wel_back_image) instanceof ImageView);
        // The open button starts out gone right after the splash is set up.
        assertEquals(View.GONE, welcome.findViewById(R.id.button_welcome_open).getVisibility());
        assertNotNull(welcome.findViewById(R.id.button_welcome_root));
    }

    @Test
    public void aNewUserGoesThroughTheGuidePagesToTheLoginScreen() throws Exception {
        // Passing true clears the link_config preferences, so state stored by an earlier login or
        // run cannot route the splash past the guide.
        Harness.startApp(true);
        Activity guide = Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, new Intent()), 5000);
        assertTrue(guide instanceof LinkPagerActivity);
        View start = guide.findViewById(R.id.info_start_button);
        // The button row is hidden at first; moving the pager to item 3 is what makes the start
        // button visible in the next assertion.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.info_buttons_layout).getVisibility());

        ((ViewPager) guide.findViewById(R.id.info_viewpager)).setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // follow takes the activity the guide started without waiting, so the click must start the
        // login screen at once.
        assertTrue(Harness.follow(guide) instanceof LoldkLoginActivity);
    }

    @Test
    public void aUserWhoLoggedInBeforeReachesTheMainScreenWithTokenAndCookie() throws Exception {
        // The token is read before the restart; startApp(false) drops the native token and cookies
        // but keeps stored data, so the token the main screen sends must come back from storage.
        Harness.logIn("13800000002", "pass2");
        String token = Harness.app().getUserDbHelper().userToken;
        Harness.startApp(false);
        // Emptying the request log leaves only what the restarted app sent for the zones check
        // below.
        server.log.clear();

        Activity main = Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, new Intent()), 5000);
        assertTrue(main instanceof LoldkMainActivity);
        assertEquals("资讯", Harness.text(main, R.id.radio_button0));
        assertEquals("发现", Harness.text(main, R.id.radio_button1));
        assertEquals("消息", Harness.text(main, R.id.radio_button2));
        assertEquals("我的", Harness.text(main, R.id.radio_button3));
        assertTrue(server.log.contains("GET /game/zones token=" + token));
        // The cookie for the API host must carry the stored token under the loldk_app_token name.
        assertEquals("loldk_app_token=" + token, CookieManager.getInstance().getCookie("http://api.service.example"));
    }

    @Test
    public void aMinimumVersionAboveThisBuildHoldsTheSplashWithTheUpdatePrompt() throws Exception {
        // A minimum version of 3 is above this build, so after 2.5 s of idling the splash must
        // still have started nothing.
        server.store.setting("MinAppVersion", "3");
        Harness.startApp(false);
        LoldkWelcomeActivity welcome = Harness.launch(LoldkWelcomeActivity.class, new Intent());
        Harness.idle(2500);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        Dialog prompt = ShadowDialog.getLatestDialog();
        View root = prompt.getWindow().getDecorView();
        assertNotNull(Harness.findByText(root, "残忍拒绝"));
        // The download button of the prompt starts a VIEW intent for the download address; the
        // refuse button is only checked to exist.
        Harness.findByText(root, "我要下载").performClick();
        Intent download = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.app.example/yuezan.apk", download.getDataString());
    }

    @Test
    public void aVersionThatDoesNotParseGoesOnAsNoUpdate() throws Exception {
        // A value that does not parse as the version counts as no update, and with no login the
        // splash goes on to the login screen.
        server.store.setting("MinAppVersion", "3.1");
        Harness.startApp(false);
        Activity next = Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, new Intent()), 5000);
        assertTrue(next instanceof LoldkLoginActivity);
    }

    @Test
    public void theLinkImageCountsDownAndATapFollowsItsLink() throws Exception {
        String image = "http://img.app.example/img/ad.png";
        server.store.setting("LinkInfo", new JSONObject().put("image", image).put("uri", "app://news/1"));
        Harness.logIn("13800000001", "pass1");
        Harness.startApp(false);
        NetFileManager files = Harness.app().getStorageManager();
        // Waits until the storage manager reports a local path for the image before the splash is
        // launched.
        assertTrue(Harness.waitFor(() -> files.getNetFile(image, "png", 1, null).path != null, 5000));

        Activity pager = Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, new Intent()), 5000);
        assertTrue(pager instanceof LinkPagerActivity);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.link_image).getVisibility());
        // The label starts at 5 s; idle runs the looper 50 ms per pass for as many passes as fit
        // in the wall-clock time, so the label is only required to have reached somewhere between
        // 1 and 4 s.
        assertEquals("跳过(5s)", Harness.text(pager, R.id.info_next_button));
        Harness.idle(500);
        assertTrue(Harness.text(pager, R.id.info_next_button).matches("跳过\\([1-4]s\\)"));

        Harness.click(pager, R.id.link_image);
        Intent jump = shadowOf(pager).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals(1, jump.getBundleExtra("bundle").getInt("newsid"));
    }

    @Test
    public void theCountdownsEndGoesOn() throws Exception {
        server.store.setting("LinkInfo", new JSONObject().put("image", "http://img.app.example/img/ad.png").put("uri", "app://news/1"));
        Harness.startApp(false);
        Activity pager = Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, new Intent()), 5000);
        assertTrue(pager instanceof LinkPagerActivity);
        // With no tap, waiting up to 8000 ms (tripled by waitFor) lets the countdown run out, and
        // the pager moves on to the login screen.
        assertTrue(Harness.awaitNext(pager, 8000) instanceof LoldkLoginActivity);
    }

    @Test
    public void noLinkInfoMeansNoPager() throws Exception {
        // LinkInfo set to JSONObject.NULL makes the splash skip the pager and go straight to
        // login.
        server.store.setting("LinkInfo", JSONObject.NULL);
        Harness.startApp(false);
        assertTrue(Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, new Intent()), 5000) instanceof LoldkLoginActivity);
    }

    @Test
    public void aPushClickOpensItsJumpOnceTheMainScreenIsUp() throws Exception {
        Harness.logIn("13800000001", "pass1");
        Harness.startApp(false);
        // The push's custom content carries a jump uri; the splash holds it until the main screen
        // is up, and the main screen then starts ThemeDetailActivity with topic_id 2.
        Intent click = new Intent().putExtra(XGPushManager.CLICKED_CUSTOM_CONTENT,
                "{\"jump\":\"app://topic/2\",\"title\":\"妹子秀\"}");
        Activity main = Harness.awaitNext(Harness.launch(LoldkWelcomeActivity.class, click), 5000);
        assertTrue(main instanceof LoldkMainActivity);
        Intent jump = shadowOf(main).getNextStartedActivity();
        assertEquals("com.fenvotro.discovery.ThemeDetailActivity", jump.getComponent().getClassName());
        assertEquals(2, jump.getIntExtra("topic_id", 0));
        // The router's url being null afterwards shows that the pending jump was used up.
        assertNull(Harness.app().getAppRouter().url);
    }

    @Test
    public void aPushClickWhileTheAppRunsOpensAtOnce() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        Intent click = new Intent().putExtra(XGPushManager.CLICKED_CUSTOM_CONTENT,
                "{\"jump\":\"app://topic/2\",\"title\":\"妹子秀\"}");
        org.robolectric.android.controller.ActivityController<LoldkWelcomeActivity> controller =
                org.robolectric.Robolectric.buildActivity(LoldkWelcomeActivity.class, click);
        // Marking the splash as not the task root before create makes it finish at once and leave
        // the jump to the main screen that is already running.
        shadowOf(controller.get()).setIsTaskRoot(false);
        LoldkWelcomeActivity welcome = controller.create().get();
        assertTrue(welcome.isFinishing());
        // The jump is started by the running main screen, not by the splash.
        Intent jump = shadowOf(main).getNextStartedActivity();
        assertEquals("com.fenvotro.discovery.ThemeDetailActivity", jump.getComponent().getClassName());
    }

    @Test
    public void backTwiceOnTheMainScreenLeavesTheAppOnceShowsTheHint() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        // This moves the app's clock, which starts near 0, on by 4 s before the first press; both
        // presses then happen at the same clock time.
        Harness.lookFor(4000);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // Calling onKeyDown directly returns true both times: the first press only shows the hint,
        // and the second finishes the activity.
        assertTrue(main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back));
        assertEquals("再次点击返回，退出应用！", Harness.toast());
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceOnTheLoginScreenLeavesIt() throws Exception {
        LoldkLoginActivity login = Harness.launch(LoldkLoginActivity.class, new Intent());
        Harness.lookFor(4000);
        // Unlike the main-screen test, this goes through dispatchKeyEvent with a down and an up
        // event.
        Harness.pressBack(login);
        assertEquals("再次点击返回，退出应用！", Harness.toast());
        assertFalse(login.isFinishing());
        Harness.pressBack(login);
        assertTrue(login.isFinishing());
    }
}
