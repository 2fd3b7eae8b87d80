/*
 * Stand-in for Umeng share's UMShareListener (not served).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable error);

	void onCancel(SHARE_MEDIA platform);
}
