/*
 * Robolectric tests of the post detail screen against the test server. They check what the screen
 * shows, zans given by taps on the photo, comments and replies, likes on a comment, reports,
 * sharing, the gift dialog that supplies zans, and a retry after a failed load. The static helpers
 * are shared with other tests: feed finds a post in the server's newest list, and open launches
 * the detail screen with the bundle a list row passes. photo and tap reach the photo view, and
 * claimGift gives the current user zans. Assertions check both the screen and the server's stored
 * state, often after polling with waitFor.
 */
package com.fenvotro.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvotro.common.GiftDialog;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.rendafen.yuezan.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;
import testing.Harness;

/** A photo post: reading it, zans on the photo, comments and replies, likes, share, report, gifts. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends AppTest {


    /** The post whose text holds the words, as the server lists it. */
    public static JSONObject feed(String words) throws Exception {
        // Asks the newest list for its first fifty posts, with an empty JSON array as body and no
        // token, and returns the first post whose content holds the words; if none matches, it
        // throws an AssertionError naming the words.
        JSONArray feeds = new JSONArray(Harness.ask("POST", "http://api.app.example/feeds/new/0/50", "[]", null));
        for (int i = 0; i < feeds.length(); i++) {
            if (feeds.getJSONObject(i).getString("content").contains(words)) {
                return feeds.getJSONObject(i);
            }
        }
        throw new AssertionError("no post " + words);
    }

    /** Opens the post the way a list row does. */
    public static FeedsDetailActivity open(JSONObject feed) throws Exception {
        Bundle bundle = new Bundle();
        // The id, the owner name and the owner head image go into the bundle under these keys, and
        // the bundle travels in the intent under bundle.
        bundle.putString("feedsid", feed.getString("id"));
        bundle.putString("feedsusername", feed.getJSONObject("uinfo").getString("name"));
        bundle.putString("feedsuserimage", feed.getJSONObject("uinfo").getString("head_img"));
        FeedsDetailActivity page = Harness.launch(FeedsDetailActivity.class, new Intent().putExtra("bundle", bundle));
        // Topic marks are cut from the content before the wait, so "#开黑组队#来个辅助" waits for "来个辅助"
        // to show in the list.
        String text = feed.getString("content").replaceAll("#[^#]*#", "");
        assertTrue(Harness.waitFor(() -> Harness.onScreen(page.findViewById(R.id.feeds_listview)).contains(text), 5000));
        return page;
    }

    public static View photo(FeedsDetailActivity page) {
        AdapterView<?> list = page.findViewById(R.id.feeds_listview);
        // With a null convertView the adapter builds row 1 afresh, and the photo view inside it is
        // returned.
        return list.getAdapter().getView(1, null, list).findViewById(R.id.feedsimageview);
    }

    public static void tap(View photo, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // A down event at the point, followed by a click, gives the photo both the tap position
        // and the click; the 250 ms sleep then spaces taps apart in real time.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.performClick();
        Thread.sleep(250);
    }

    @Test
    public void aPostShowsItsOwnerTextAndComments() throws Exception {
        Harness.logIn("13800000001", "pass1");
        FeedsDetailActivity page = open(feed("来个辅助"));
        String shown = Harness.texts(page.findViewById(R.id.feeds_listview));
        assertTrue(shown.contains("阿杰"));
        assertTrue(shown.contains("#开黑组队#"));
        assertTrue(shown.contains("我来"));
        assertTrue(shown.contains("带我一个"));
    }

    /** Claims the first gift of the gift dialog. */
    public static void claimGift(FeedsDetailActivity page) throws Exception {
        // Opens the gift dialog, waits for a claimable entry, and clicks the parent view of its
        // label.
        Harness.click(page, R.id.button_talk_gift);
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertTrue(Harness.waitFor(() -> Harness.findByText(gifts.getWindow().getDecorView(), "点击领取") != null, 5000));
        ((View) Harness.findByText(gifts.getWindow().getDecorView(), "点击领取").getParent()).performClick();
        // The claim's toast marks success;
        // aGiftClaimedFromTheGiftDialogAddsZansAndTheNextOneCountsDown shows that a claim adds ten
        // zans.
        assertTrue(Harness.waitFor(() -> "获得10个赞".equals(Harness.toast()), 5000));
        // Dismissing the dialog keeps it from being taken as the latest dialog by later steps.
        gifts.dismiss();
    }

    @Test
    public void tapsOnThePhotoGiveZansThatTheServerCounts() throws Exception {
        Harness.logIn("13800000001", "pass1");
        JSONObject feed = feed("今天的装扮");
        FeedsDetailActivity page = open(feed);
        claimGift(page);
        View photo = photo(page);
        // The tap at (10,10) stands alone, while (200,10) and (210,12) fall together, so three
        // zans make two entries in pmap, as asserted below.
        tap(photo, 10, 10);
        tap(photo, 200, 10);
        tap(photo, 210, 12);
        // The thanks toast is awaited before the server is read, so the counts below are checked
        // only after the zans were sent.
        assertTrue(Harness.waitFor(() -> "感谢您送的赞".equals(Harness.toast()), 6000));
        JSONObject detail = new JSONObject(Harness.ask("GET", "http://api.app.example/feeds/detail/" + feed.getString("id"), null, null));
        assertEquals("3", detail.getString("praise_count"));
        assertEquals(2, detail.getJSONObject("pmap").length());
        assertTrue(Harness.ask("GET", "http://api.app.example/rank/getUserPraiseRank/2", null, null).contains("\"pc\":\"3\""));
        // The zans left after the three are given must agree between the server and the local user
        // record.
        assertEquals(7, server.store.zansOf(1));
        assertEquals(7, Harness.app().getUserDbHelper().userZanCount);
    }

    @Test
    public void aUserWithoutZansIsToldAndOfferedTheGifts() throws Exception {
        // The third account has no zans here, so a tap shows the notice and opens a GiftDialog
        // instead of sending; two seconds of idle time confirm that no zan request follows.
        Harness.logIn("13800000003", "pass3");
        FeedsDetailActivity page = open(feed("今天的装扮"));
        server.log.clear();
        tap(photo(page), 10, 10);
        assertEquals("您的赞不够，点击礼物图标领取", Harness.toast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftDialog);
        Harness.idle(2000);
        assertTrue(server.log.stream().noneMatch(line -> line.startsWith("POST /feeds/great/")));
    }

    @Test
    public void tapsOnOnesOwnPhotoSendNothing() throws Exception {
        Harness.logIn("13800000003", "pass3");
        // The third account owns this post (theOwnerRowOpensTheOwnersProfile finds user 3 as its
        // owner), so taps on its own photo send no zan request.
        FeedsDetailActivity page = open(feed("来个辅助"));
        server.log.clear();
        tap(photo(page), 10, 10);
        Harness.idle(2000);
        assertTrue(server.log.stream().noneMatch(line -> line.startsWith("POST /feeds/great/")));
    }

    @Test
    public void aCommentAndAReplyReachThePostAndItsList() throws Exception {
        Harness.logIn("13800000001", "pass1");
        JSONObject feed = feed("来个辅助");
        FeedsDetailActivity page = open(feed);
        Harness.type(page, R.id.edittext_talk_view, "算我一个");
        Harness.click(page, R.id.button_talk_view);
        AdapterView<?> list = page.findViewById(R.id.feeds_listview);
        assertTrue(Harness.waitFor(() -> Harness.texts(list).contains("算我一个"), 5000));
        assertTrue(Harness.get("http://api.app.example/feeds/follows/" + feed.getString("id") + "/0").contains("算我一个"));

        int row = Harness.rowShowing(list, "带我一个");
        // Clicking an existing comment's row makes the next send a reply to that comment's author,
        // which the hint shows.
        list.performItemClick(null, row, 0);
        assertEquals("回复莉莉:", ((android.widget.EditText) page.findViewById(R.id.edittext_talk_view)).getHint().toString());
        Harness.type(page, R.id.edittext_talk_view, "好的");
        Harness.click(page, R.id.button_talk_view);
        String follows = "http://api.app.example/feeds/follows/" + feed.getString("id") + "/0";
        // The reply is checked on the server by the reply_uinfo name it carries.
        assertTrue(Harness.waitFor(() -> Harness.get(follows).contains("\"reply_uinfo\":{\"name\":\"莉莉\"}"), 5000));
    }

    @Test
    public void theOwnerRowOpensTheOwnersProfile() throws Exception {
        Harness.logIn("13800000001", "pass1");
        FeedsDetailActivity page = open(feed("来个辅助"));
        AdapterView<?> list = page.findViewById(R.id.feeds_listview);
        // The row showing the report label is the owner row; clicking it opens the owner's profile
        // with the owner's id under userid.
        list.performItemClick(null, Harness.rowShowing(list, "举报"), 0);
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getBundleExtra("bundle").getString("userid"));
    }

    @Test
    public void aReportIsSentAfterItsConfirmation() throws Exception {
        Harness.logIn("13800000001", "pass1");
        JSONObject feed = feed("夜里的峡谷");
        FeedsDetailActivity page = open(feed);
        AdapterView<?> list = page.findViewById(R.id.feeds_listview);
        // The report button lives in a row built from the adapter; its click only opens a confirm
        // dialog, and the report is sent after the confirm button.
        list.getAdapter().getView(Harness.rowShowing(list, "举报"), null, list).findViewById(R.id.feeds_report).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(Harness.findByText(confirm.getWindow().getDecorView(), "确认要举报吗？"));
        Harness.findByText(confirm.getWindow().getDecorView(), "确定").performClick();
        assertTrue(Harness.waitFor(() -> server.store.reports().contains("feeds/" + feed.optString("id")), 5000));
    }

    @Test
    public void aShareGoesToAnInstalledAppAndFailsWithoutOne() throws Exception {
        Harness.logIn("13800000001", "pass1");
        FeedsDetailActivity page = open(feed("夜里的峡谷"));
        Harness.click(page, R.id.button_talk_share);
        Dialog share = ShadowDialog.getLatestDialog();
        // With no sharing app marked installed, one share button is disabled and another still
        // tries and fails; both toasts begin with a space, and the comparison includes it.
        assertTrue(!share.findViewById(R.id.share_wx).isEnabled());
        share.findViewById(R.id.share_qq).performClick();
        assertTrue(Harness.waitFor(() -> " 分享错误".equals(Harness.toast()), 2000));

        // This system property makes the same button succeed; the finally block clears it even if
        // the wait fails, so later tests start without it.
        System.setProperty("umeng.installed", "QQ");
        try {
            Harness.click(page, R.id.button_talk_share);
            ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
            assertTrue(Harness.waitFor(() -> " 分享成功".equals(Harness.toast()), 2000));
        } finally {
            System.clearProperty("umeng.installed");
        }
    }

    @Test
    public void aGiftClaimedFromTheGiftDialogAddsZansAndTheNextOneCountsDown() throws Exception {
        Harness.logIn("13800000003", "pass3");
        FeedsDetailActivity page = open(feed("今天的装扮"));
        claimGift(page);
        // Ten zans land both on the server and in the local user record.
        assertEquals(10, server.store.zansOf(3));
        assertEquals(10, Harness.app().getUserDbHelper().userZanCount);
        Harness.click(page, R.id.button_talk_gift);
        Dialog gifts = ShadowDialog.getLatestDialog();
        // Reopened, the dialog shows the claimed gift as taken and the next one as still to open.
        assertTrue(Harness.waitFor(() -> Harness.texts(gifts.getWindow().getDecorView()).contains("已经领取"), 5000));
        assertTrue(Harness.texts(gifts.getWindow().getDecorView()).contains("即将开启"));
    }

    @Test
    public void aCommentsLikeReachesTheServerAndItsCount() throws Exception {
        Harness.logIn("13800000002", "pass2");
        JSONObject feed = feed("来个辅助");
        FeedsDetailActivity page = open(feed);
        AdapterView<?> list = page.findViewById(R.id.feeds_listview);
        View row = list.getAdapter().getView(Harness.rowShowing(list, "带我一个"), null, list);
        row.findViewById(R.id.relay_great).performClick();
        String follows = "http://api.app.example/feeds/follows/" + feed.getString("id") + "/0";
        // The pattern requires the comment's JSON object with praise_count 1 right after
        // follow_id, so it also depends on the order of fields in the server's output.
        assertTrue(Harness.waitFor(() -> Harness.get(follows)
                .matches(".*\\{\"id\":\\d+,\"content\":\"带我一个\",\"follow_id\":\\d+,\"praise_count\":1.*"), 5000));
    }

    @Test
    public void theZanMapShowsWhereOthersTapped() throws Exception {
        JSONObject feed = feed("夜里的峡谷");
        // Before the app logs in, the second account works directly against the API with its own
        // token: it reads the gifts, claims with an empty list, and then sends two zans at the
        // photo centre, x and y 0.5 with pc 1 each.
        String other = new JSONObject(Harness.ask("POST", "http://api.app.example/user/login",
                "{\"login_name\":\"13800000002\",\"password\":\"pass2\"}", null)).getString("token");
        Harness.ask("GET", "http://api.app.example/score/gifts", null, other);
        Harness.ask("POST", "http://api.app.example/score/obtain", "[]", other);
        Harness.ask("POST", "http://api.app.example/feeds/great/" + feed.getString("id"),
                "[{\"x\":0.5,\"y\":0.5,\"pc\":1},{\"x\":0.5,\"y\":0.5,\"pc\":1}]", other);

        Harness.logIn("13800000001", "pass1");
        FeedsDetailActivity page = open(feed);
        // A short idle lets the zan map be filled before it is checked.
        Harness.idle(500);
        View map = ((AdapterView<?>) page.findViewById(R.id.feeds_listview)).findViewById(R.id.mGreatLayout);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertTrue(((android.view.ViewGroup) map).getChildCount() > 0);
        // The title's zan button switches the map between VISIBLE and INVISIBLE on each click.
        Harness.click(page, R.id.feedsdetail_title_great);
        assertEquals(View.INVISIBLE, map.getVisibility());
        Harness.click(page, R.id.feedsdetail_title_great);
        assertEquals(View.VISIBLE, map.getVisibility());
    }

    @Test
    public void aPostThatFailedToLoadIsLoadedByATapOnTheRetry() throws Exception {
        Harness.logIn("13800000001", "pass1");
        JSONObject feed = feed("来个辅助");
        // With the detail path down, the screen's loading layout becomes clickable as a retry;
        // clearing the down-list before the tap lets the retry load the post.
        server.down.add("/feeds/detail/");
        Bundle bundle = new Bundle();
        bundle.putString("feedsid", feed.getString("id"));
        bundle.putString("feedsusername", "阿杰");
        bundle.putString("feedsuserimage", "");
        FeedsDetailActivity page = Harness.launch(FeedsDetailActivity.class, new Intent().putExtra("bundle", bundle));
        assertTrue(Harness.waitFor(() -> page.findViewById(R.id.xdloadinglayout).isClickable(), 5000));
        server.down.clear();
        Harness.click(page, R.id.xdloadinglayout);
        assertTrue(Harness.waitFor(() -> Harness.onScreen(page.findViewById(R.id.feeds_listview)).contains("来个辅助"), 5000));
    }
}
