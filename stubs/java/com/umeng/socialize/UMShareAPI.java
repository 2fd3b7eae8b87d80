/*
 * Stand-in for Umeng share's UMShareAPI (the share apps and service can't be had): a platform's app
 * counts as installed when its name is in the setting "umeng.installed" (a system property,
 * comma-separated, e.g. "QQ,WEIXIN"); none is by default.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;

public class UMShareAPI {

	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return installed(platform);
	}

	static boolean installed(SHARE_MEDIA platform) {
		return Arrays.asList(System.getProperty("umeng.installed", "").split(",")).contains(platform.name());
	}

	/** Forwards the share app's answer; the stand-in hands off to no app. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
