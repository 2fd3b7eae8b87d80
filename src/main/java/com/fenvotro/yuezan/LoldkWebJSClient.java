package com.fenvotro.yuezan;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The object that a page reaches as "loldk": its calls go to the screen's SessionStore, those that
 * change the screen on the main thread.
 */
public class LoldkWebJSClient {

	private SessionStore store;
	private final Handler main = new Handler(Looper.getMainLooper());

	public void setWebInterface(SessionStore store) {
		this.store = store;
	}

	@JavascriptInterface
	public String getValue(String func, String param) {
		return store == null ? null : store.getValue(func, param);
	}

	@JavascriptInterface
	public void setUserId(final String path) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (store != null) {
					store.setUserId(path);
				}
			}
		});
	}

	@JavascriptInterface
	public void setToken(final String text) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (store != null) {
					store.setToken(text);
				}
			}
		});
	}

	@JavascriptInterface
	public String getToken() {
		return store == null ? null : store.getToken();
	}
}
