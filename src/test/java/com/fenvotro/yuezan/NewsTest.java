package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.fenvotro.common.AppJumper;
import com.rendafen.yuezan.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTest;
import testing.Harness;

/** The news tab, a news page with its praise and follow-ups, and the follow-up list. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {


    /**
     * The token is read from the logged-in user's store so server queries see that user's praise
     * state.
     */
    private String token() {
        return Harness.app().getUserDbHelper().userToken;
    }

    @Test
    public void aNewsRowOpensItsPageAndThePraiseReachesTheServer() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        AdapterView<?>[] list = new AdapterView<?>[1];
        // The one-element array lets the lambda return the list that shows the headline.
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(main.getWindow().getDecorView(), "职业联赛开赛")) != null, 8000));
        int row = Harness.rowShowing(list[0], "职业联赛开赛");
        list[0].performItemClick(null, row, 0);

        Intent open = shadowOf(main).getNextStartedActivity();
        Bundle extras = open.getBundleExtra("bundle");
        // The row passes its id and web address inside the bundle extra. Launching the detail
        // screen with that same intent must load exactly that address.
        assertEquals(2, extras.getInt("newsid"));
        assertEquals("http://api.app.example/news/view/2", extras.getString("weburl"));
        NewsDetailActivity page = (NewsDetailActivity) Harness.launch(NewsDetailActivity.class, open);
        assertEquals("http://api.app.example/news/view/2",
                shadowOf((WebView) page.findViewById(R.id.news_detail_webView)).getLastLoadedUrl());

        // The first praise tap marks the row praised for this user. The second tap removes the
        // praise key rather than setting it false.
        Harness.click(page, R.id.button_talk_greate);
        assertTrue(Harness.waitFor(() -> newsRow(1, 2).contains("\"praise\":true"), 5000));
        Harness.click(page, R.id.button_talk_greate);
        assertTrue(Harness.waitFor(() -> !newsRow(1, 2).contains("\"praise\""), 5000));
    }

    /**
     * Finds one news item in a channel's list as this user sees it and returns its JSON text. It
     * returns an empty string if no row has that id, and such a row reads as unpraised in the
     * second check. Any fetch or parse error becomes an AssertionError, so lambda callers need not
     * handle checked exceptions.
     */
    private String newsRow(int channel, int id) {
        try {
            JSONArray rows = new JSONArray(Harness.ask("GET", "http://api.app.example/news/list/" + channel, null, token()));
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getInt("id") == id) {
                    return rows.getJSONObject(i).toString();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return "";
    }

    @Test
    public void aFollowUpPostedOnTheNewsPageCountsAndOpensTheList() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        new AppJumper(main, "app://news/3").doJump();
        NewsDetailActivity page = (NewsDetailActivity) Harness.follow(main);
        assertTrue(Harness.waitFor(() -> shadowOf((WebView) page.findViewById(R.id.news_detail_webView)).getLastLoadedUrl() != null, 5000));
        // A page that has just opened shows zero follow-ups.
        assertEquals("0跟帖", Harness.text(page, R.id.news_detail_tittle_relaylist));

        // Sending while the box is empty must not reach the server. The short idle gives any stray
        // request time to show up in the log.
        Harness.click(page, R.id.button_talk_view);
        Harness.idle(300);
        assertTrue(server.log.stream().noneMatch(line -> line.startsWith("POST /relay/")));

        Harness.type(page, R.id.edittext_talk_view, "说得对");
        Harness.click(page, R.id.button_talk_view);
        assertTrue(Harness.waitFor(() -> "跟帖成功！".equals(Harness.toast()), 5000));
        // After the success toast, the label rises from 0 to 1 and the server's follow-up list
        // holds the new text.
        assertEquals("1跟帖", Harness.text(page, R.id.news_detail_tittle_relaylist));
        assertTrue(Harness.get("http://api.app.example/news/follows/3").contains("说得对"));

        // The next screen the page started must be the follow-up list, and it must show the new
        // post.
        Activity comments = Harness.follow(page);
        assertTrue(comments instanceof NewsCommentActivity);
        assertTrue(Harness.waitFor(() -> Harness.texts(comments.getWindow().getDecorView()).contains("说得对"), 5000));
    }

    @Test
    public void aTappedFollowUpPrefillsTheReplyThatThenJoinsTheList() throws Exception {
        // Account 4 opens news 1's follow-up list directly. news_id goes into the bundle extra as
        // a String.
        Harness.logIn("13800000004", "pass4");
        Bundle bundle = new Bundle();
        bundle.putString("news_id", "1");
        NewsCommentActivity comments = Harness.launch(NewsCommentActivity.class, new Intent().putExtra("bundle", bundle));
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(comments.getWindow().getDecorView(), "新英雄好强")) != null, 5000));
        assertTrue(Harness.texts(list[0]).contains("最新跟帖"));

        int row = Harness.rowShowing(list[0], "新英雄好强");
        // Clicking a row's view prefills the box with a reply prefix naming that follow-up's
        // author.
        list[0].getAdapter().getView(row, null, list[0]).performClick();
        assertEquals("回复 @阿杰：", Harness.text(comments, R.id.edittext_talk_view));

        Harness.type(comments, R.id.edittext_talk_view, "回复 @阿杰：同意");
        // The second quick tap lands while the first post is still in flight, so it only shows the
        // please-wait toast. The server log must end with exactly one relay post.
        Harness.click(comments, R.id.button_talk_view);
        Harness.click(comments, R.id.button_talk_view);
        assertEquals("正在提交跟帖，请稍候", Harness.toast());
        assertTrue(Harness.waitFor(() -> Harness.texts(list[0]).contains("回复 @阿杰：同意"), 5000));
        assertEquals("跟帖成功！", Harness.toast());
        // Once the post succeeds, the typed reply is cleared from the box.
        assertFalse(Harness.text(comments, R.id.edittext_talk_view).contains("同意"));
        assertEquals(1, server.log.stream().filter(line -> line.startsWith("POST /relay/")).count());
    }

    @Test
    public void aNewsPageOpenedByIdLoadsItsAddressAndCountFromTheServer() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        new AppJumper(main, "app://news/1").doJump();
        NewsDetailActivity page = (NewsDetailActivity) Harness.follow(main);
        assertNotNull(page);
        // Opened by id alone, the page gets its follow-up count and web address from the server;
        // news 1 has two follow-ups.
        assertTrue(Harness.waitFor(() -> "2跟帖".equals(Harness.text(page, R.id.news_detail_tittle_relaylist)), 5000));
        assertEquals("http://api.app.example/news/view/1",
                shadowOf((WebView) page.findViewById(R.id.news_detail_webView)).getLastLoadedUrl());
    }

    @Test
    public void theArticlesScriptStartsACommentOnAFollowUpThatTheServerKeeps() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000004", "pass4");
        new AppJumper(main, "app://news/1").doJump();
        NewsDetailActivity page = (NewsDetailActivity) Harness.follow(main);
        WebView web = page.findViewById(R.id.news_detail_webView);
        assertTrue(Harness.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        JSONArray follows = new JSONArray(Harness.get("http://api.app.example/news/follows/1"));
        // The second follow-up's data id is read from the server's list.
        String followId = follows.getJSONObject(1).getJSONObject("data").getString("id");

        // The page's WebView exposes a loldk JavaScript interface. Calling its addComment with a
        // follow_id answers result true and switches the box's hint to 写评论.
        LoldkWebJSClient loldk = (LoldkWebJSClient) shadowOf(web).getJavascriptInterface("loldk");
        assertEquals("{\"result\":true}", loldk.getValue("addComment", "{\"follow_id\":" + followId + "}"));
        assertEquals("写评论", ((android.widget.EditText) page.findViewById(R.id.edittext_talk_view)).getHint().toString());
        Harness.type(page, R.id.edittext_talk_view, "我也这么觉得");
        Harness.click(page, R.id.button_talk_view);
        assertTrue(Harness.waitFor(() -> "评论成功！".equals(Harness.toast()), 5000));
        // The comment sent through the box must appear in the server's follow-up list for news 1.
        assertTrue(Harness.get("http://api.app.example/news/follows/1").contains("我也这么觉得"));
    }

    @Test
    public void aFollowUpIsLikedFromTheListAndTheServerCountsIt() throws Exception {
        Harness.logIn("13800000001", "pass1");
        Bundle bundle = new Bundle();
        bundle.putString("news_id", "1");
        NewsCommentActivity comments = Harness.launch(NewsCommentActivity.class, new Intent().putExtra("bundle", bundle));
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(comments.getWindow().getDecorView(), "终于更新了")) != null, 5000));
        android.view.View row = list[0].getAdapter().getView(Harness.rowShowing(list[0], "终于更新了"), null, list[0]);
        // Tapping the like zone must raise this follow-up's praise_count on the server to the
        // string 1.
        row.findViewById(R.id.like_zone).performClick();
        assertTrue(Harness.waitFor(() -> Harness.get("http://api.app.example/news/follows/1").contains("\"praise_count\":\"1\""), 5000));

        // The row view is rebuilt from the adapter so it shows the new count. Tapping it again
        // returns the count to 0.
        android.view.View again = list[0].getAdapter().getView(Harness.rowShowing(list[0], "终于更新了"), null, list[0]);
        assertEquals("1", ((android.widget.TextView) again.findViewById(R.id.comment_parise_count)).getText().toString());
        again.findViewById(R.id.like_zone).performClick();
        assertTrue(Harness.waitFor(() -> Harness.get("http://api.app.example/news/follows/1").contains("\"praise_count\":\"0\""), 5000));
    }

    @Test
    public void aFailedChannelLoadOffersARetryThatLoadsThem() throws Exception {
        // Failing the channel path makes the tab show its retry view. Once the path is restored,
        // tapping retry loads the channels and their first list.
        server.down.add("/news/channels");
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        assertTrue(Harness.waitFor(() -> main.findViewById(R.id.xdloadingretry).getVisibility() == android.view.View.VISIBLE, 5000));
        server.down.clear();
        Harness.click(main, R.id.xdloadingretry);
        assertTrue(Harness.waitFor(() -> Harness.listShowing(main.getWindow().getDecorView(), "职业联赛开赛") != null, 8000));
    }

    @Test
    public void aFollowUpListThatFailsToLoadSaysSo() throws Exception {
        Harness.logIn("13800000001", "pass1");
        // Failing every follow-up list request makes the list screen show the network toast.
        server.down.add("/news/follows/");
        Bundle bundle = new Bundle();
        bundle.putString("news_id", "1");
        Harness.launch(NewsCommentActivity.class, new Intent().putExtra("bundle", bundle));
        assertTrue(Harness.waitFor(() -> "网络不给力~".equals(Harness.toast()), 5000));
    }

    @Test
    public void aGridChannelShowsItsItemsTwoARowAndOpensATappedOne() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        assertTrue(Harness.waitFor(() -> Harness.listShowing(main.getWindow().getDecorView(), "职业联赛开赛") != null, 8000));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.news_viewpager)).setCurrentItem(1);
        // Once the pager is on page 1, the grid channel must show its items.
        AdapterView<?>[] grid = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (grid[0] = Harness.listShowing(main.getWindow().getDecorView(), "五杀集锦")) != null, 8000));
        int row = Harness.rowShowing(grid[0], "五杀集锦");
        // Both items share one adapter row because the grid shows two per row. Tapping the second
        // item's text must open news 5.
        assertEquals(row, Harness.rowShowing(grid[0], "新手教学"));
        android.view.View cells = grid[0].getAdapter().getView(row, null, grid[0]);
        Harness.tapText(cells, "新手教学");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(5, open.getBundleExtra("bundle").getInt("newsid"));
    }
}
