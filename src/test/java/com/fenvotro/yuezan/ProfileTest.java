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
import android.view.View;

import com.fenvotro.common.AppJumper;
import com.fenvotro.discovery.AddTagActivity;
import com.fenvotro.discovery.MoneyActivity;
import com.fenvotro.discovery.MyFansActivity;
import com.fenvotro.discovery.MyFocusActivity;
import com.fenvotro.discovery.MyfansRankActivity;
import com.fenvotro.discovery.UserEventsActivity;
import com.rendafen.yuezan.R;

import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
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
        // Jumping to the logged-in user's own id opens UserActivity, as the next test checks.
        new AppJumper(from, "app://user/" + id).doJump();
        return Harness.follow(from);
    }

    private static String nextScreen(Activity from, int clicked) {
        Harness.click(from, clicked);
        // The started intent is popped, so each call reports only the screen from its own click.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The own card of 小明 (13800000001) as the screen shows it once the server has answered. */
    private static void showsTheCardOfXiaoMing(Activity screen) throws Exception {
        // The rank and star sign arrive with the server's answer, so the wait ensures the card is
        // filled before the exact checks below.
        assertTrue(Harness.waitFor(() -> "钻石 III".equals(Harness.text(screen, R.id.game_rank))
                && "白羊座".equals(Harness.text(screen, R.id.textview_user_xingzuo)), 8000));
        assertEquals("小明", Harness.text(screen, R.id.user_title_text));
        assertEquals("2", Harness.text(screen, R.id.fans_count));
        assertEquals("2", Harness.text(screen, R.id.follow_count));
        assertEquals("1", Harness.text(screen, R.id.feeds_count));
        // Only the currency prefix of the worth value is checked, not the amount.
        assertTrue(Harness.text(screen, R.id.worth).startsWith("￥ "));
        assertTrue(Harness.text(screen, R.id.game_role).contains("疾风剑豪"));
        assertTrue(Harness.onScreen(screen.findViewById(R.id.user_tags)).contains("技术流"));
    }

    @Test
    public void theOwnProfileShowsTheCardCountsAndGameAndLeadsToItsLists() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        Activity me = openUser(main, "1");
        assertTrue(me instanceof UserActivity);
        showsTheCardOfXiaoMing(me);
        assertEquals("上分中", Harness.text(me, R.id.textview_user_signinfo));

        // Each count and section of the own card leads to its own list screen, and the title's
        // share button leads to settings.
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
        // Taps the positive button of the latest alert dialog, the dialog that unfollow and block
        // raise.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anotherUserIsFollowedAndAfterTheConfirmationUnfollowed() throws Exception {
        Harness.logIn("13800000004", "pass4");
        OtherUserProfileActivity page = other("3");
        assertTrue(Harness.waitFor(() -> "阿杰".equals(Harness.text(page, R.id.user_title_text)), 8000));
        assertEquals("1", Harness.text(page, R.id.fans_count));

        // Following needs no confirmation. Afterwards the server store must record that user 4
        // follows user 3.
        Harness.click(page, R.id.get_focus);
        assertTrue(Harness.waitFor(() -> "关注成功".equals(Harness.toast()), 5000));
        assertTrue(server.store.follows(4, 3));

        // Unfollowing asks first and acts only after confirm.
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
        // Blocking asks for confirmation, while the second tap unblocks at once.
        Harness.click(page, R.id.get_block);
        assertEquals("你确定要拉黑吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertTrue(Harness.waitFor(() -> "已将该用户拉入黑名单".equals(Harness.toast()), 5000));
        String token = Harness.app().getUserDbHelper().userToken;
        // The server's profile answer for user 3, read with the blocker's token, must carry
        // isBlacked for that viewer.
        assertTrue(Harness.ask("GET", "http://api.app.example/profile/info/3", null, token).contains("\"isBlacked\":true"));

        Harness.click(page, R.id.get_block);
        assertTrue(Harness.waitFor(() -> "已取消对该用户的屏蔽".equals(Harness.toast()), 5000));
        assertTrue(Harness.ask("GET", "http://api.app.example/profile/info/3", null, token).contains("\"isBlacked\":false"));
    }

    /** The photo tiles of a profile's album, each tagged with its place; the add tile comes last. */
    private static java.util.List<View> tiles(Activity page) {
        java.util.List<View> found = new java.util.ArrayList<View>();
        collectTiles(page.findViewById(R.id.user_photo_table), found);
        return found;
    }

    private static void collectTiles(View view, java.util.List<View> found) {
        // An invisible view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view tagged with an Integer counts as a tile and its children are not searched. Other
        // groups are walked depth-first, so tiles come in layout order.
        if (view.getTag() instanceof Integer) {
            found.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTiles(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps the album's add tile and picks the photos in the picker that it opens. */
    private static void pickIntoTheAlbum(Activity page, java.io.File... pictures) throws Exception {
        List<View> shown = tiles(page);
        // The last tile is the add tile. Its click must start the picker for a result, with a
        // limit of six photos.
        shown.get(shown.size() - 1).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(6, pick.getIntExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, 0));
        PhotoPickerActivity picker = Harness.launch(PhotoPickerActivity.class, pick);
        // The picker grid is found by the first picture's file name, and each picture is then
        // clicked at the row showing its full path.
        android.widget.AdapterView<?> photos = Harness.listShowing(picker.getWindow().getDecorView(), pictures[0].getName());
        for (java.io.File picture : pictures) {
            photos.performItemClick(null, Harness.rowShowing(photos, picture.getPath()), 0);
        }
        Harness.findByText(picker.getWindow().getDecorView(), "完成").performClick();
        // The picker's result code and intent are delivered back to the page.
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void photosPickedForTheAlbumAreUploadedAndOneIsDeletedInTheViewer() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File first = Harness.photo("album_a.jpg", 200, 160);
        java.io.File second = Harness.photo("album_b.jpg", 160, 200);
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        Activity own = openUser(main, "1");
        // The three starting tiles are the user's two photos plus the add tile.
        assertTrue(Harness.waitFor(() -> tiles(own).size() == 3, 8000));

        pickIntoTheAlbum(own, first, second);

        // Two picked photos make five tiles and four photos on the server, and the first photo's
        // URI points to the image host's user-image path.
        assertTrue(Harness.waitFor(() -> tiles(own).size() == 5, 8000));
        JSONArray album = new JSONObject(Harness.get("http://api.app.example/profile/info/1")).getJSONArray("photos");
        assertEquals(4, album.length());
        assertTrue(album.getJSONObject(0).getString("uri").startsWith("http://yzres.media.example/userimage/"));

        // The first tile opens the viewer at 1/4. Deleting shows 1/3 at once, and the server then
        // keeps three photos.
        tiles(own).get(0).performClick();
        Intent view = shadowOf(own).getNextStartedActivityForResult().intent;
        ImageViewActivity viewer = Harness.launch(ImageViewActivity.class, view);
        assertEquals("1/4", Harness.text(viewer, R.id.text_view_index).trim());
        Harness.click(viewer, R.id.image_view_delete);
        assertEquals("1/3", Harness.text(viewer, R.id.text_view_index).trim());
        assertTrue(Harness.waitFor(() -> "删除图片成功！".equals(Harness.toast()), 5000));
        assertEquals(3, new JSONObject(Harness.get("http://api.app.example/profile/info/1")).getJSONArray("photos").length());
    }

    @Test
    public void theMineTabShowsTheOwnCardTakesAlbumPhotosAndLeadsToItsListsAndTheSettings() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        ((android.widget.CompoundButton) main.findViewById(R.id.radio_button3)).setChecked(true);
        // Checking the third radio button opens the mine tab, which must show the same own card.
        showsTheCardOfXiaoMing(main);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickIntoTheAlbum(main, Harness.photo("album_c.jpg", 200, 160));
        // One picked photo turns the three starting tiles into four.
        assertTrue(Harness.waitFor(() -> tiles(main).size() == 4, 8000));

        assertEquals(MyFansActivity.class.getName(), nextScreen(main, R.id.fans_layout));
        // The mine tab's game info tip must lead to the game info screen.
        assertEquals(GameInfoActivity.class.getName(), nextScreen(main, R.id.game_info_tips));
        assertEquals(AppSettingActivity.class.getName(), nextScreen(main, R.id.user_detail_tittle_share));
    }
}
