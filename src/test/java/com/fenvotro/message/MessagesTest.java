/*
 * Robolectric tests for the IM notices that one account's actions send to another: a zan, a
 * comment, a hello answered by a follow, and a chat between mutual followers. The sending account
 * acts, then logs out on the settings screen. The receiving account logs in through
 * logInToANotice, which waits for the notice point. The test then opens the list screen where that
 * kind of notice lands and checks its text, sometimes also the server's store. Because every
 * account switch goes through logOut and a fresh Harness.logIn, the steps inside one test must run
 * in the order written.
 */
package com.fenvotro.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.fenvotro.discovery.FeedsDetailActivity;
import com.fenvotro.discovery.FeedsTest;
import com.fenvotro.yuezan.AppSettingActivity;
import com.fenvotro.yuezan.LoldkMainActivity;
import com.rendafen.yuezan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTest;
import testing.Harness;

/** The IM notices one user's actions send another: zans, comments, hellos and follows, their lists and the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {


    /** Logs out on the settings screen, as the user would before another one logs in. */
    private static void logOut() {
        // A new settings screen is launched on every call, so the helper works whatever screen is
        // currently showing.
        AppSettingActivity settings = Harness.launch(AppSettingActivity.class, new Intent());
        Harness.click(settings, R.id.setting_user_loginout);
    }

    /** Logs the user in and waits for the notice point that an IM notice lights. */
    private static LoldkMainActivity logInToANotice(String phone, String password) throws Exception {
        LoldkMainActivity main = Harness.logIn(phone, password);
        // The notice point is lit asynchronously once the IM notice arrives, so it is polled. If
        // it never shows within 5000 ms the test fails here.
        assertTrue(Harness.waitFor(() -> main.findViewById(R.id.notice_point).getVisibility() == View.VISIBLE, 5000));
        return main;
    }

    @Test
    public void theSystemConversationStandsOnTopOfTheMessagesTabAndOpensTheChatWithTheApp() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000002", "pass2");
        ((CompoundButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        AdapterView<?>[] conversations = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (conversations[0] = Harness.listShowing(main.getWindow().getDecorView(), "系统消息")) != null, 5000));
        // The system conversation must be row 0, above any conversation with a user.
        assertEquals(0, Harness.rowShowing(conversations[0], "系统消息"));
        conversations[0].performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The chat opened for it names its peer through ChattingActivity.EXTRA_PEER.
        assertEquals("xdd-1", open.getStringExtra(com.alibaba.mobileim.ui.ChattingActivity.EXTRA_PEER));
    }

    @Test
    public void zansGivenToAPostReachItsOwnerAsANoticeAndInTheZanList() throws Exception {
        Harness.logIn("13800000002", "pass2");
        FeedsDetailActivity post = FeedsTest.open(FeedsTest.feed("终于拿到了"));
        // The gift is claimed first so the viewer has zans to give. One tap on the photo then
        // sends a single zan, confirmed by the thank-you toast.
        FeedsTest.claimGift(post);
        FeedsTest.tap(FeedsTest.photo(post), 30, 30);
        assertTrue(Harness.waitFor(() -> "感谢您送的赞".equals(Harness.toast()), 6000));
        logOut();

        LoldkMainActivity main = logInToANotice("13800000001", "pass1");
        ((CompoundButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        AdapterView<?>[] conversations = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (conversations[0] = Harness.listShowing(main.getWindow().getDecorView(), "小红")) != null, 5000));
        // A zan notice conversation opens GreatListActivity instead of a chat.
        conversations[0].performItemClick(null, Harness.rowShowing(conversations[0], "小红"), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GreatListActivity.class.getName(), open.getComponent().getClassName());

        // The captured Intent itself is launched, so the zan list gets exactly the extras the main
        // screen passed.
        GreatListActivity zans = Harness.launch(GreatListActivity.class, open);
        String shown = Harness.texts(zans.findViewById(R.id.great_listview));
        assertTrue(shown.contains("小红"));
        // The single tap shows up as a count of one in the notice text.
        assertTrue(shown.contains("对你送出了1个赞"));
    }

    /**
     * Wraps the user id in a "bundle" extra, the same way the discovery tests do. A non-empty fans
     * count is taken as the sign that the profile has loaded.
     */
    private static com.fenvotro.yuezan.OtherUserProfileActivity profileOf(String id) throws Exception {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("userid", id);
        com.fenvotro.yuezan.OtherUserProfileActivity page = Harness.launch(
                com.fenvotro.yuezan.OtherUserProfileActivity.class, new Intent().putExtra("bundle", bundle));
        assertTrue(Harness.waitFor(() -> !Harness.text(page, R.id.fans_count).isEmpty(), 8000));
        return page;
    }

    @Test
    public void aCommentReachesThePostsOwnerInTheCommentList() throws Exception {
        Harness.logIn("13800000004", "pass4");
        FeedsDetailActivity post = FeedsTest.open(FeedsTest.feed("终于拿到了"));
        Harness.type(post, R.id.edittext_talk_view, "恭喜恭喜");
        Harness.click(post, R.id.button_talk_view);
        // Waiting for the comment to show under the post ensures the server accepted it before the
        // account is switched.
        assertTrue(Harness.waitFor(() -> Harness.texts(post.findViewById(R.id.feeds_listview)).contains("恭喜恭喜"), 5000));
        logOut();

        logInToANotice("13800000001", "pass1");
        // FollowListActivity is the screen this test reads comment notices from. The notice shows
        // the commenter, the action and the comment text.
        FollowListActivity comments = Harness.launch(FollowListActivity.class, new Intent());
        String shown = Harness.texts(comments.findViewById(R.id.follow_listview));
        assertTrue(shown.contains("莉莉"));
        assertTrue(shown.contains("评论了你的动态"));
        assertTrue(shown.contains("恭喜恭喜"));
    }

    @Test
    public void aHelloIsAnsweredByFollowingItsSenderWhoHearsOfIt() throws Exception {
        Harness.logIn("13800000004", "pass4");
        com.fenvotro.yuezan.OtherUserProfileActivity page = profileOf("3");
        // The two accounts are not mutual followers, so talk_with opens a hello dialog instead of
        // a chat. The toast comes without a wait.
        Harness.click(page, R.id.talk_with);
        android.app.Dialog hello = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText text = (android.widget.EditText) Harness.findEditText(hello.getWindow().getDecorView());
        text.setText("一起开黑吗");
        Harness.findByText(hello.getWindow().getDecorView(), "发送").performClick();
        assertEquals("招呼已发送", Harness.toast());
        logOut();

        logInToANotice("13800000003", "pass3");
        HelloListActivity hellos = Harness.launch(HelloListActivity.class, new Intent());
        AdapterView<?> list = hellos.findViewById(R.id.hello_listview);
        assertTrue(Harness.waitFor(() -> Harness.texts(list).contains("一起开黑吗"), 5000));
        // Answering the hello follows its sender. Each poll rebuilds the row with getView, because
        // the row built for the click would not reflect the adapter's later data.
        list.getAdapter().getView(Harness.rowShowing(list, "一起开黑吗"), null, list).findViewById(R.id.hello_opration).performClick();
        assertTrue(Harness.waitFor(() -> list.getAdapter().getView(Harness.rowShowing(list, "一起开黑吗"), null, list)
                .findViewById(R.id.hello_did_opration).getVisibility() == View.VISIBLE, 5000));
        // The answer must be stored as user 3 following user 4.
        assertTrue(server.store.follows(3, 4));
        logOut();

        logInToANotice("13800000004", "pass4");
        // The original sender then finds a follow notice in FocusListActivity.
        FocusListActivity followers = Harness.launch(FocusListActivity.class, new Intent());
        String shown = Harness.texts(followers.findViewById(R.id.focus_listview));
        assertTrue(shown.contains("阿杰"));
        assertTrue(shown.contains("关注了你"));
    }

    @Test
    public void mutualFollowersChatAndTheMessageCountsAsUnread() throws Exception {
        Harness.logIn("13800000001", "pass1");
        com.fenvotro.yuezan.OtherUserProfileActivity page = profileOf("2");
        // Users 1 and 2 are mutual followers, so the profile button reads as chat (trimmed of
        // padding) and opens ChattingActivity directly.
        assertEquals("聊天", Harness.text(page, R.id.talk_with).trim());
        Harness.click(page, R.id.talk_with);
        Intent chat = shadowOf(page).getNextStartedActivity();
        com.alibaba.mobileim.ui.ChattingActivity chatting = Harness.launch(com.alibaba.mobileim.ui.ChattingActivity.class, chat);
        ((android.widget.EditText) Harness.findEditText(chatting.getWindow().getDecorView())).setText("晚上一起玩");
        Harness.findByText(chatting.getWindow().getDecorView(), "发送").performClick();
        logOut();

        LoldkMainActivity main = Harness.logIn("13800000002", "pass2");
        // One message sent while user 2 was logged out must show as an unread count of "1" on the
        // main screen.
        assertTrue(Harness.waitFor(() -> main.findViewById(R.id.notice_count).getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", Harness.text(main, R.id.notice_count));
        ((CompoundButton) main.findViewById(R.id.radio_button2)).setChecked(true);
        assertTrue(Harness.waitFor(() -> Harness.listShowing(main.getWindow().getDecorView(), "晚上一起玩") != null, 5000));
    }
}
