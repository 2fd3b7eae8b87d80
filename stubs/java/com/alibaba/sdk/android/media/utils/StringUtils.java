/*
 * Stand-in for the media service's StringUtils (Alibaba SDK, not served).
 */
package com.alibaba.sdk.android.media.utils;

import java.util.UUID;

public class StringUtils {
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
