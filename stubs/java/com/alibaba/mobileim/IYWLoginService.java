/*
 * Stand-in for the IM kit's login service (Alibaba IM SDK, not served): logs the kit's user in to
 * the in-process IM service and reports on the main thread.
 */
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class IYWLoginService {

	private final YWIMKit kit;
	private final Handler main = new Handler(Looper.getMainLooper());

	IYWLoginService(YWIMKit kit) {
		this.kit = kit;
	}

	public void login(final YWLoginParam param, final IWxCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				String error = param.userId.equals(kit.getUserId()) ? IMServer.login(kit, param.password) : "user id differs from the kit's";
				if (callback == null) {
					return;
				}
				if (error == null) {
					callback.onSuccess();
				} else {
					callback.onError(1, error);
				}
			}
		});
	}

	public void logout(final IWxCallback callback) {
		IMServer.logout(kit);
		if (callback != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}
}
