package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fenvotro.common.AppJumper;
import com.fenvotro.discovery.AddTagActivity;
import com.fenvotro.discovery.MoneyActivity;
import com.fenvotro.discovery.MyFansActivity;
import com.fenvotro.discovery.MyFocusActivity;
import com.fenvotro.discovery.MyfansRankActivity;
import com.fenvotro.discovery.UserEventsActivity;
import com.rendafen.yuezan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.AppTest;
import testing.Harness;

/** One's own profile and another user's: the card, counts, game card, and following and blocking. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {


    private static Activity openUser(Activity from, String id) throws Exception {
        new AppJumper(from, "app://user/" + id).doJump();
        return Harness.follow(from);
    }

    private static String nextScreen(Activity from, int clicked) {
        Harness.click(from, clicked);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theOwnProfileShowsTheCardCountsAndGameAndLeadsToItsLists() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        Activity me = openUser(main, "1");
        assertTrue(me instanceof UserActivity);
        assertTrue(Harness.waitFor(() -> "钻石 III".equals(Harness.text(me, R.id.game_rank)), 8000));
        assertEquals("2", Harness.text(me, R.id.fans_count));
        assertEquals("2", Harness.text(me, R.id.follow_count));
        assertEquals("1", Harness.text(me, R.id.feeds_count));
        assertEquals("上分中", Harness.text(me, R.id.textview_user_signinfo));
        assertEquals("白羊座", Harness.text(me, R.id.textview_user_xingzuo));
        assertTrue(Harness.text(me, R.id.game_role).contains("疾风剑豪"));
        assertTrue(Harness.onScreen(me.findViewById(R.id.user_tags)).contains("技术流"));

        assertEquals(MyFansActivity.class.getName(), nextScreen(me, R.id.fans_layout));
        assertEquals(MyFocusActivity.class.getName(), nextScreen(me, R.id.focus_layout));
        assertEquals(MoneyActivity.class.getName(), nextScreen(me, R.id.money_info));
        assertEquals(MyfansRankActivity.class.getName(), nextScreen(me, R.id.fans_rank));
        assertEquals(AddTagActivity.class.getName(), nextScreen(me, R.id.user_tags));
        assertEquals(UserEventsActivity.class.getName(), nextScreen(me, R.id.user_feeds));
        assertEquals(AppSettingActivity.class.getName(), nextScreen(me, R.id.user_detail_tittle_share));
    }

    private static OtherUserProfileActivity other(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("userid", id);
        return Harness.launch(OtherUserProfileActivity.class, new Intent().putExtra("bundle", bundle));
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anotherUserIsFollowedAndAfterTheConfirmationUnfollowed() throws Exception {
        Harness.logIn("13800000004", "pass4");
        OtherUserProfileActivity page = other("3");
        assertTrue(Harness.waitFor(() -> "阿杰".equals(Harness.text(page, R.id.user_title_text)), 8000));
        assertEquals("1", Harness.text(page, R.id.fans_count));

        Harness.click(page, R.id.get_focus);
        assertTrue(Harness.waitFor(() -> "关注成功".equals(Harness.toast()), 5000));
        assertTrue(server.store.follows(4, 3));

        Harness.click(page, R.id.get_focus);
        assertEquals("你确定要取消关注吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertTrue(Harness.waitFor(() -> "已取消关注".equals(Harness.toast()), 5000));
        assertFalse(server.store.follows(4, 3));
    }

    @Test
    public void anotherUserIsBlockedAfterTheConfirmationAndUnblocked() throws Exception {
        Harness.logIn("13800000004", "pass4");
        OtherUserProfileActivity page = other("3");
        assertTrue(Harness.waitFor(() -> "阿杰".equals(Harness.text(page, R.id.user_title_text)), 8000));
        Harness.click(page, R.id.get_block);
        assertEquals("你确定要拉黑吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertTrue(Harness.waitFor(() -> "已将该用户拉入黑名单".equals(Harness.toast()), 5000));
        String token = Harness.app().getUserDbHelper().userToken;
        assertTrue(Harness.ask("GET", "http://api.app.example/profile/info/3", null, token).contains("\"isBlacked\":true"));

        Harness.click(page, R.id.get_block);
        assertTrue(Harness.waitFor(() -> "已取消对该用户的屏蔽".equals(Harness.toast()), 5000));
        assertTrue(Harness.ask("GET", "http://api.app.example/profile/info/3", null, token).contains("\"isBlacked\":false"));
    }
}
