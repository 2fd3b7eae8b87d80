/*
 * Stand-in for the Alibaba SDK entry (not served): init succeeds on the main thread, and the media
 * service it gives uploads to the server replacement.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;

public class AlibabaSDK {

	private static MediaService mediaService;

	public static void asyncInit(Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (AlibabaSDK.class) {
					if (mediaService == null) {
						mediaService = new MediaService();
					}
				}
				callback.onSuccess();
			}
		});
	}

	public static synchronized <T> T getService(Class<T> type) {
		return type.isInstance(mediaService) ? type.cast(mediaService) : null;
	}
}
