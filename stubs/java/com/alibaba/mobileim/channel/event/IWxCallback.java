/*
 * Stand-in for the IM kit's IWxCallback (Alibaba IM SDK, not served).
 */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
	void onSuccess(Object... result);

	void onProgress(int progress);

	void onError(int code, String info);
}
