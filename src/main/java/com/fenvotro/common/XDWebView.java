package com.fenvotro.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that tells a listener how far each scroll moved it.
 */
public class XDWebView extends WebView {

    public interface OnScrollChangedCallback {
        /** dx and dy since the last scroll; dy above 0 is a move down the page. */
        void onScrollChanged(int dx, int dy);
    }

    private OnScrollChangedCallback scrollCallback;

    public XDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        scrollCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScrollChanged(l - oldl, t - oldt);
        }
    }
}
