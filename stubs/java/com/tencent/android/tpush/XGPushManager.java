/*
 * Stand-in for XG push's XGPushManager (the push service can't be reached): registering keeps the
 * account ("*" unbinds it) and reports success on the main thread; a notice click opens the app
 * with its custom content in the extra CLICKED_CUSTOM_CONTENT, which onActivityStarted hands back.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

	public static final String CLICKED_CUSTOM_CONTENT = "xg_custom_content";

	private static String account;

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void registerPush(Context context, final String newAccount, final XGIOperateCallback callback) {
		synchronized (XGPushManager.class) {
			account = "*".equals(newAccount) ? null : newAccount;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(newAccount, 0);
				}
			});
		}
	}

	public static synchronized String getAccount() {
		return account;
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(CLICKED_CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}
}
