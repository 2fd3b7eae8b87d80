/*
 * WebView client that keeps link navigation inside the same WebView, remembering the last
 * requested URL and telling an optional listener about it.
 */
package com.fenvotro.yuezan;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UrlOverrideWebViewClient extends WebViewClient {

	public static interface UrlListener {
		public void onUrlLoad(String url);
	}
	
	public UrlListener listener = null;
	public String lastUrl = null;
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        lastUrl = url;
        if(listener != null) {
        	listener.onUrlLoad(url);
        }
        // Returning true tells the WebView the load is handled, because loadUrl above has already
        // started it.
        return true;
    }

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
