/*
 * Robolectric tests for the topic screens. They cover topic 1 in list mode, topic 2 in waterfall
 * mode, the hot topics tab on the main screen, topic search and the topic picker. Each test waits
 * for known text to load, taps a row or result, and then inspects either the Intent the screen
 * started, via shadowOf(...).getNextStartedActivity, or the result it set. The hot-order test also
 * reads server.log request lines to prove which page a reload asks for. ThemeDetailActivity is
 * always opened through topic, with an int "topic_id" extra, the same key the search and
 * hot-topics tests expect in the Intents they capture.
 */
package com.fenvotro.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.fenvotro.yuezan.LoldkMainActivity;
import com.rendafen.yuezan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTest;
import testing.Harness;

/** Topics: a topic's page in list and waterfall mode, the hot topics tab, topic search and the topic picker. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest extends AppTest {


    private static ThemeDetailActivity topic(int id) {
        return Harness.launch(ThemeDetailActivity.class, new Intent().putExtra("topic_id", id));
    }

    @Test
    public void aListTopicShowsItsHeaderAndPostsAndOpensATappedPost() throws Exception {
        Harness.logIn("13800000001", "pass1");
        ThemeDetailActivity page = topic(1);
        // One-slot array so the polling lambda can return the found list.
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(page.getWindow().getDecorView(), "终于拿到了")) != null, 5000));
        String shown = Harness.texts(list[0]);
        assertTrue(shown.contains("五杀时刻"));
        assertTrue(shown.contains("晒出你的高光操作"));

        // The position comes from the adapter, so header rows are already counted in it. The
        // started Intent carries the post's id and owner name inside the nested "bundle" extra.
        list[0].performItemClick(null, Harness.rowShowing(list[0], "终于拿到了"), 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(FeedsTest.feed("终于拿到了").getString("id"), open.getBundleExtra("bundle").getString("feedsid"));
        assertEquals("小明", open.getBundleExtra("bundle").getString("feedsusername"));
    }

    @Test
    public void theHotOrderAndAPullInItLoadTheTopicsPostsFromTheFirstHotPage() throws Exception {
        Harness.logIn("13800000001", "pass1");
        ThemeDetailActivity page = topic(1);
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(page.getWindow().getDecorView(), "终于拿到了")) != null, 5000));
        // Adapter position 1 is the row holding the sort radio buttons. Checking its hot button
        // fires the same listener a user tap would.
        int header = 1;
        CompoundButton hot = list[0].getAdapter().getView(header, null, list[0]).findViewById(R.id.radio_button_hot);
        hot.setChecked(true);
        // Switching to hot order must request topic 1's hot feeds with the path ending 0/20.
        assertTrue(Harness.waitFor(() -> server.log.stream().anyMatch(line -> line.startsWith("GET /topic/hotFeeds/1/0/20")), 5000));
        assertTrue(Harness.waitFor(() -> Harness.texts(list[0]).contains("终于拿到了"), 5000));

        // Waits until the native request queue is empty, so no request from the first load is
        // still pending when the log is cleared. Otherwise a late line from that load could
        // satisfy the checks after the pull.
        assertTrue(Harness.waitFor(() -> com.fenvotro.yznative.YzCommonNative.getCommon().getRequestArray().size() == 0, 5000));
        server.log.clear();
        Harness.pullDown(list[0]);
        // First waits for any hot-feeds request for topic 1, then requires that one of them is the
        // 0/20 path again. A pull therefore reloads from the same start as the first load, not
        // from a later page.
        assertTrue(Harness.waitFor(() -> server.log.stream().anyMatch(line -> line.startsWith("GET /topic/hotFeeds/1/")), 5000));
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("GET /topic/hotFeeds/1/0/20")));
        assertTrue(Harness.waitFor(() -> Harness.texts(list[0]).contains("终于拿到了"), 5000));
    }

    @Test
    public void aWaterfallTopicShowsItsPostsAndOpensATappedOne() throws Exception {
        Harness.logIn("13800000001", "pass1");
        ThemeDetailActivity page = topic(2);
        AdapterView<?>[] list = new AdapterView<?>[1];
        // Waterfall cells show the posters' names, so the wait keys on a name rather than a
        // caption.
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(page.getWindow().getDecorView(), "莉莉")) != null, 5000));
        assertTrue(Harness.texts(list[0]).contains("小红"));
        list[0].performItemClick(null, Harness.rowShowing(list[0], "莉莉"), 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        // The cell showing that poster must open the matching post, checked by comparing feed ids.
        assertEquals(FeedsTest.feed("夜里的峡谷").getString("id"), open.getBundleExtra("bundle").getString("feedsid"));
    }

    @Test
    public void theHotTopicsTabListsTopicsByPostsAndATopicOpensItsPage() throws Exception {
        LoldkMainActivity main = Harness.logIn("13800000001", "pass1");
        ((CompoundButton) main.findViewById(R.id.radio_button1)).setChecked(true);
        ((CompoundButton) main.findViewById(R.id.sns_radio_button1)).setChecked(true);
        AdapterView<?>[] list = new AdapterView<?>[1];
        assertTrue(Harness.waitFor(() -> (list[0] = Harness.listShowing(main.getWindow().getDecorView(), "#妹子秀#")) != null, 8000));
        int girls = Harness.rowShowing(list[0], "#妹子秀#");
        // The row order is fixed by the fixture data: the topic with more posts must have the
        // lower row index.
        assertTrue(girls < Harness.rowShowing(list[0], "#五杀时刻#"));

        // This list opens a topic through the row view's own click listener, not performItemClick.
        // The row is built by getView and clicked directly. The int extra must be 2, the id of the
        // clicked topic.
        list[0].getAdapter().getView(girls, null, list[0]).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("topic_id", 0));
    }

    @Test
    public void theTopicSearchShowsTipsThenMatchesAndOpensOne() throws Exception {
        Harness.logIn("13800000001", "pass1");
        HotTopicActivity search = Harness.launch(HotTopicActivity.class, new Intent());
        // Tips load before anything is typed, so the first tip is polled for.
        assertTrue(Harness.waitFor(() -> Harness.text(search, R.id.tip1).equals("#开黑组队#"), 5000));
        Harness.type(search, R.id.search_text, "五杀");
        assertTrue(Harness.waitFor(() -> Harness.text(search, R.id.result1).contains("五杀时刻"), 5000));
        search.findViewById(R.id.result1).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        // Checked for null first, so a missing start fails here with a clear message instead of a
        // NullPointerException on the next line.
        assertNotNull(open);
        assertEquals(1, open.getIntExtra("topic_id", 0));
    }

    @Test
    public void theTopicPickerReturnsTheChosenTopic() throws Exception {
        Harness.logIn("13800000001", "pass1");
        SearchTopicActivity picker = Harness.launch(SearchTopicActivity.class, new Intent());
        Harness.type(picker, R.id.search_topic_edittext, "组队");
        AdapterView<?> list = picker.findViewById(R.id.search_topic_list);
        assertTrue(Harness.waitFor(() -> Harness.texts(list).contains("开黑组队"), 5000));
        list.performItemClick(null, Harness.rowShowing(list, "开黑组队"), 0);
        Activity picked = picker;
        // The picker returns its choice with setResult instead of starting a screen. The "topic"
        // extra is the bare name as shown in the list row.
        assertEquals(Activity.RESULT_OK, shadowOf(picked).getResultCode());
        assertEquals("开黑组队", shadowOf(picked).getResultIntent().getStringExtra("topic"));
    }
}
