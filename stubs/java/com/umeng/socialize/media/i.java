/*
 * Stand-in for Umeng share's image (UMImage, not served), under the obfuscated name the app uses:
 * an image by URL or by resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class i {
	public final String url;
	public final int resId;

	public i(Context context, String url) {
		this.url = url;
		this.resId = 0;
	}

	public i(Context context, int resId) {
		this.url = null;
		this.resId = resId;
	}
}
