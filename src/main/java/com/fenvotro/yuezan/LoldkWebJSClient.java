package com.fenvotro.yuezan;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	/** Runs on the main thread, since the screen's answer may change its views; the page waits for it. */
	@JavascriptInterface
	public String getValue(final String func, final String param) {
		if (store == null) {
			return null;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return store.getValue(func, param);
		}
		final String[] answer = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		main.post(new Runnable() {
			@Override
			public void run() {
				answer[0] = store.getValue(func, param);
				done.countDown();
			}
		});
		try {
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return answer[0];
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
