/*
 * Robolectric tests for the list screens around a profile: fans, follows, the zan rank, wealth,
 * tags and a user's posts. Each test logs a fixture account in through Harness and launches one
 * screen with a crafted Intent. It then waits for a known row or text, acts on a view inside that
 * row, and checks the outcome twice: on screen (toast, row order, visibility) and in the server's
 * state, through server.store or an HTTP GET. listShowing holds the shared wait-for-list step, and
 * withUser builds the nested extras that the user-scoped screens read.
 */
package com.fenvotro.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvotro.yuezan.CommonWebViewActivity;
import com.rendafen.yuezan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;
import testing.Harness;

/** The lists behind a profile: fans, follows, the zan rank, wealth, tags and a user's posts. */
@RunWith(RobolectricTestRunner.class)
public class PeopleListsTest extends AppTest {


    /**
     * Polls the activity's decor view for up to 8000 ms until an AdapterView shows the text. The
     * one-slot array lets the lambda hand the found view out, because a lambda can only capture
     * effectively final locals. A timeout fails the test with the text as its message, so callers
     * never get null.
     */
    private static AdapterView<?> listShowing(Activity screen, String text) throws InterruptedException {
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(text, Harness.waitFor(() -> (list[0] = Harness.listShowing(screen.getWindow().getDecorView(), text)) != null, 8000));
        return list[0];
    }

    /**
     * Puts the id as a String under "userid" inside a Bundle, stored as the "bundle" extra.
     * UserEventsActivity is launched differently below, with a top-level long "userid".
     */
    private static Intent withUser(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("userid", id);
        return new Intent().putExtra("bundle", bundle);
    }

    @Test
    public void myFansAreListedAndOneIsFollowedBack() throws Exception {
        Harness.logIn("13800000001", "pass1");
        MyFansActivity fans = Harness.launch(MyFansActivity.class, new Intent());
        AdapterView<?> list = listShowing(fans, "莉莉");
        assertTrue(Harness.texts(list).contains("小红"));
        assertTrue(Harness.texts(list).contains("夜猫子"));

        // getView builds a fresh row for the adapter position of the matching text. Clicking its
        // button runs the listener the adapter attached, without needing the row to be laid out on
        // screen.
        View row = list.getAdapter().getView(Harness.rowShowing(list, "莉莉"), null, list);
        row.findViewById(R.id.focus_btn).performClick();
        // The toast only appears after the server answers the follow request, so it is polled
        // rather than read at once.
        assertTrue(Harness.waitFor(() -> "关注成功".equals(Harness.toast()), 5000));
        // The follow must also be stored on the server, from user 1 to user 4, not just shown as a
        // toast.
        assertTrue(server.store.follows(1, 4));
    }

    @Test
    public void theUsersIFollowAreListedAndOneIsUnfollowed() throws Exception {
        Harness.logIn("13800000001", "pass1");
        MyFocusActivity follows = Harness.launch(MyFocusActivity.class, new Intent());
        AdapterView<?> list = listShowing(follows, "阿杰");
        View row = list.getAdapter().getView(Harness.rowShowing(list, "阿杰"), null, list);
        row.findViewById(R.id.focus_btn).performClick();
        assertTrue(Harness.waitFor(() -> "取消关注成功".equals(Harness.toast()), 5000));
        // After the unfollow, the store must no longer record user 1 following user 3.
        assertFalse(server.store.follows(1, 3));
    }

    @Test
    public void anotherUsersFollowsAreListed() throws Exception {
        Harness.logIn("13800000001", "pass1");
        // The list is scoped to user 4 through withUser. One name must be present and another
        // absent, so a list from a different user would fail at least one of these checks.
        OtherUserFocusActivity follows = Harness.launch(OtherUserFocusActivity.class, withUser("4"));
        AdapterView<?> list = listShowing(follows, "小红");
        assertTrue(Harness.texts(list).contains("小明"));
        assertFalse(Harness.texts(list).contains("阿杰"));
    }

    @Test
    public void theZanRankPutsTheBiggestGiverFirst() throws Exception {
        // Two givers send zans to a post of user 2, over raw HTTP with their own tokens, so the
        // rank has two entries with different totals.
        JSONObject feed = FeedsTest.feed("今天的装扮");
        // Each entry is login name, password and the number of taps that giver sends.
        for (String[] giver : new String[][] {{"13800000003", "pass3", "1"}, {"13800000004", "pass4", "2"}}) {
            String token = new JSONObject(Harness.ask("POST", "http://api.app.example/user/login",
                    "{\"login_name\":\"" + giver[0] + "\",\"password\":\"" + giver[1] + "\"}", null)).getString("token");
            // The gift and obtain score calls run under the giver's token before the taps are
            // posted.
            Harness.ask("GET", "http://api.app.example/score/gifts", null, token);
            Harness.ask("POST", "http://api.app.example/score/obtain", "[]", token);
            // Builds a JSON array of n identical tap objects, with a comma before every object but
            // the first. For n = 2 this gives [{…},{…}]; for n = 1 a single object.
            StringBuilder taps = new StringBuilder("[");
            for (int i = 0; i < Integer.parseInt(giver[2]); i++) {
                taps.append(i == 0 ? "" : ",").append("{\"x\":0.1,\"y\":0.1,\"pc\":1}");
            }
            Harness.ask("POST", "http://api.app.example/feeds/great/" + feed.getString("id"), taps + "]", token);
        }
        Harness.logIn("13800000001", "pass1");
        // The rank belongs to user 2, the owner of the post the zans went to.
        MyfansRankActivity rank = Harness.launch(MyfansRankActivity.class, withUser("2"));
        AdapterView<?> list = listShowing(rank, "莉莉");
        // A lower row index means a higher place, so the two-tap giver must sit above the one-tap
        // giver.
        assertTrue(Harness.rowShowing(list, "莉莉") < Harness.rowShowing(list, "阿杰"));
    }

    @Test
    public void wealthShowsTheZansReceivedAndWithdrawingNeedsAThousand() throws Exception {
        Harness.logIn("13800000002", "pass2");
        MoneyActivity money = Harness.launch(MoneyActivity.class, new Intent());
        // Account 2 has received no zans, so the praise counter must settle on "0" once loaded.
        assertTrue(Harness.waitFor(() -> "0".equals(Harness.text(money, R.id.praise)), 5000));
        Harness.click(money, R.id.get_cash);
        // With zero zans the withdrawal check fails at once, so the toast is read without waiting.
        assertTrue(Harness.toast().startsWith("您未达到提现条件"));
        Harness.click(money, R.id.rules);
        // getNextStartedActivity removes the Intent it returns. The second check therefore sees
        // the Intent started by the problems button, not the rules one again.
        assertEquals(CommonWebViewActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
        Harness.click(money, R.id.problems);
        assertEquals(CommonWebViewActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tagsAreCheckedAddedFromTheRecommendedAndSaved() throws Exception {
        Harness.logIn("13800000001", "pass1");
        AddTagActivity tags = Harness.launch(AddTagActivity.class, new Intent());
        // container is polled until the tag list has loaded. A tag shown in container2 must not
        // also appear in container.
        assertTrue(Harness.waitFor(() -> Harness.onScreen(tags.findViewById(R.id.container)).contains("辅助"), 5000));
        assertTrue(Harness.onScreen(tags.findViewById(R.id.container2)).contains("技术流"));
        assertFalse(Harness.onScreen(tags.findViewById(R.id.container)).contains("技术流"));

        // The add button is checked in order: empty input, then nine characters against the
        // eight-character limit, then a tag the user already has, then a new tag that passes.
        Harness.click(tags, R.id.add_tag);
        assertEquals("请输入标签", Harness.toast());
        Harness.type(tags, R.id.edit_tag, "一二三四五六七八九");
        Harness.click(tags, R.id.add_tag);
        assertEquals("标签不能超过8个字符", Harness.toast());
        Harness.type(tags, R.id.edit_tag, "上单");
        Harness.click(tags, R.id.add_tag);
        assertEquals("请勿添加重复标签", Harness.toast());
        Harness.type(tags, R.id.edit_tag, "峡谷之巅");
        Harness.click(tags, R.id.add_tag);
        Harness.findByText(tags.findViewById(R.id.container), "辅助").performClick();

        // The save goes to the server. The profile fetched afterwards must hold the newly typed
        // tag, the clicked tag and the tag that was already there.
        Harness.click(tags, R.id.submit_btn);
        assertTrue(Harness.waitFor(() -> "保存成功".equals(Harness.toast()), 5000));
        String profile = Harness.get("http://api.app.example/profile/tags/1");
        assertTrue(profile.contains("峡谷之巅") && profile.contains("辅助") && profile.contains("上单"));
    }

    @Test
    public void myPostsAreListedAndOneIsDeletedAfterTheConfirmation() throws Exception {
        Harness.logIn("13800000004", "pass4");
        // isSelf true with no user id opens the logged-in user's own posts, where rows carry a
        // delete button.
        UserEventsActivity mine = Harness.launch(UserEventsActivity.class, new Intent().putExtra("isSelf", true));
        AdapterView<?> list = listShowing(mine, "夜里的峡谷");
        list.getAdapter().getView(Harness.rowShowing(list, "夜里的峡谷"), null, list).findViewById(R.id.deletefeedsbt).performClick();
        // The delete button opens a confirmation dialog, and nothing is deleted until its confirm
        // button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(confirm.getWindow().getDecorView()).contains("确认删除吗？"));
        Harness.findByText(confirm.getWindow().getDecorView(), "确定").performClick();
        // Both the server's album for user 4 and the on-screen list are polled, since the delete
        // request and the list refresh both complete asynchronously.
        assertTrue(Harness.waitFor(() -> !Harness.get("http://api.app.example/profile/album/4").contains("feed4"), 5000));
        assertTrue(Harness.waitFor(() -> !Harness.texts(list).contains("夜里的峡谷"), 5000));
    }

    @Test
    public void anotherUsersPostsAreListedWithoutDeleting() throws Exception {
        Harness.logIn("13800000001", "pass1");
        UserEventsActivity theirs = Harness.launch(UserEventsActivity.class,
                new Intent().putExtra("isSelf", false).putExtra("userid", 2L));
        AdapterView<?> list = listShowing(theirs, "今天的装扮");
        View row = list.getAdapter().getView(Harness.rowShowing(list, "今天的装扮"), null, list);
        // On someone else's posts the delete button must be hidden (GONE), not just disabled.
        assertEquals(View.GONE, row.findViewById(R.id.deletefeedsbt).getVisibility());
    }
}
