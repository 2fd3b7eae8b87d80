/*
 * Opens CommonWebViewActivity with a bundle that holds the page address and title, then checks
 * what its WebView loads. A tapped link loads in place and shows the share button, and the calls
 * the page's script makes on the interface named loldk reach the app as a toast and as a new web
 * page.
 */
package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rendafen.yuezan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;
import testing.Harness;

/** An in-app web page: its address, the links it follows, and what its script asks of the app as "loldk". */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTest {

    @Test
    public void aPageLoadsFollowsLinksInPlaceAndItsScriptReachesTheApp() throws Exception {
        Harness.logIn("13800000001", "pass1");
        Bundle bundle = new Bundle();
        bundle.putString("weburl", "http://www.app.example/rule.html");
        bundle.putString("title", "规则");
        CommonWebViewActivity page = Harness.launch(CommonWebViewActivity.class, new Intent().putExtra("bundle", bundle));
        WebView web = page.findViewById(R.id.common_webView);
        assertEquals("http://www.app.example/rule.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.common_tittle_share).getVisibility());

        // the user taps a link of the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app.example/quiz?result=true"));
        assertEquals("http://www.app.example/quiz?result=true", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_tittle_share).getVisibility());
        Harness.click(page, R.id.common_tittle_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the page's script calls the app
        LoldkWebJSClient loldk = (LoldkWebJSClient) shadowOf(web).getJavascriptInterface("loldk");
        // On this interface getToken hands back the page's address, setToken shows its argument as
        // a toast, and setUserId opens a new web page at that path joined to the web-service host.
        assertEquals("http://www.app.example/rule.html", loldk.getToken());
        loldk.setToken("答题完成");
        // The script's calls take effect only after the main looper runs, so each is followed by a
        // short idle.
        Harness.idle(100);
        assertEquals("答题完成", Harness.toast());
        loldk.setUserId("/profile/index/3");
        Harness.idle(100);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("http://api.web-service.example/profile/index/3", next.getBundleExtra("bundle").getString("weburl"));
    }
}
