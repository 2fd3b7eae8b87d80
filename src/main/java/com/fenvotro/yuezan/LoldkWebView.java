package com.fenvotro.yuezan;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web part of a profile page.
 */
public class LoldkWebView extends WebView {

	public LoldkWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
