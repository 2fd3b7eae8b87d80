/*
 * Calls YzCommonNative directly with the app's request paths, answered by the stub server, and
 * records each event callback in seen. GET and POST requests, a refused login, the token set after
 * login, and a download that is paused and then resumed are covered. The answers arrive through
 * the main looper, so each test waits with Harness.waitFor, which runs that looper until the
 * expected number of entries is there.
 */
package com.fenvotro.yznative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;
import testing.Harness;

/** Requests and downloads through the native library as the app makes them, answered by the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class YzCommonNativeTest extends AppTest {

    /**
     * Entries are the body for a completed request, "code text" for a request error, "downError
     * code" for a failed download, and "downDone id" for a finished one.
     */
    private final List<String> seen = new ArrayList<String>();
    private final YzCommonEvent event = new YzCommonEvent() {
        public void OnNativeDownError(long id, int code) { seen.add("downError " + code); }
        public void OnNativeDownCompleted(long id) { seen.add("downDone " + id); }
        public void OnNativeHttpRequestError(long id, int code, String text) { seen.add(code + " " + text); }
        public void OnNativeHttpRequestCompleted(long id, String body) { seen.add(body); }
    };


    @Test
    public void getAndPostBringTheServersAnswerToTheMainLooper() throws Exception {
        long get = YzCommonNative.getCommon().httpGetRequest("http://api.app.example/game/zones", event);
        long post = YzCommonNative.getCommon().httpPostRequest("http://api.app.example/user/login",
                "{\"login_name\":\"13800000002\",\"password\":\"pass2\"}", event, false);
        // Each call returns its own task id, and neither is INVALID_TASKID.
        assertNotEquals(YzCommonNative.INVALID_TASKID, get);
        assertNotEquals(get, post);
        assertTrue(Harness.waitFor(() -> seen.size() == 2, 5000));

        // The two answers may come back in either order, so the zones answer is picked out by its
        // leading bracket, a JSON array, and the login object is the other one.
        String zones = seen.get(0).startsWith("[") ? seen.get(0) : seen.get(1);
        String login = seen.get(0).startsWith("[") ? seen.get(1) : seen.get(0);
        assertTrue(zones.contains("艾欧尼亚"));
        assertEquals("小红", new JSONObject(login).getString("name"));
    }

    @Test
    public void aRefusalGivesTheServerErrorCodeWithItsText() throws Exception {
        YzCommonNative.getCommon().httpPostRequest("http://api.app.example/user/login",
                "{\"login_name\":\"13800000002\",\"password\":\"wrong\"}", event, false);
        assertTrue(Harness.waitFor(() -> seen.size() == 1, 5000));
        assertEquals("99994 用户名或密码错误", seen.get(0));
    }

    @Test
    public void theTokenSetAfterLoginGoesWithEveryLaterRequest() throws Exception {
        YzCommonNative.getCommon().httpGetRequest("http://api.app.example/friends/follow/3", event);
        assertTrue(Harness.waitFor(() -> seen.size() == 1, 5000));
        // With no token set, the follow request fails with code 99994 and a text.
        assertEquals("99994 请先登录", seen.get(0));

        YzCommonNative.getCommon().httpPostRequest("http://api.app.example/user/login",
                "{\"login_name\":\"13800000002\",\"password\":\"pass2\"}", event, false);
        assertTrue(Harness.waitFor(() -> seen.size() == 2, 5000));
        // The token field of the login answer is handed to the native layer; the next follow
        // request then succeeds, and the store records 2 following 3.
        YzCommonNative.getCommon().setUserTokenNative(new JSONObject(seen.get(1)).getString("token"));
        YzCommonNative.getCommon().httpGetRequest("http://api.app.example/friends/follow/3", event);
        assertTrue(Harness.waitFor(() -> seen.size() == 3, 5000));
        assertTrue(server.store.follows(2, 3));
    }

    @Test
    public void aPausedDownloadWaitsThenLandsInItsFileWithItsProgress() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zone.png");
        YzCommonNative common = YzCommonNative.getCommon();
        // Pausing before downloadTask queues the task, and no callback comes during the 1.5 s
        // idle.
        common.pauseDownload();
        long id = common.downloadTask("http://img.app.example/img/zone.png", target.getPath(), 1, event);
        Harness.idle(1500);
        assertTrue(seen.isEmpty());

        common.resumeDownload();
        assertTrue(Harness.waitFor(() -> seen.size() == 1, 5000));
        assertEquals("downDone " + id, seen.get(0));
        byte[] expected;
        // The expected bytes are fetched straight from the same address, to compare with the file
        // on disk.
        try (InputStream in = new URL("http://img.app.example/img/zone.png").openStream()) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
        // DownloadInfo is inner to YzCommonNative; once the task is done, getTaskProgress fills in
        // its total, current and file sizes, all equal to the byte count.
        YzCommonNative.DownloadInfo info = common.new DownloadInfo();
        assertTrue(common.getTaskProgress(id, info));
        assertEquals(expected.length, info.totalsize);
        assertEquals(expected.length, info.nowsize);
        assertEquals(expected.length, info.filesize);
    }
}
