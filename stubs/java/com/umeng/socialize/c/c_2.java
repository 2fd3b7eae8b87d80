/*
 * Stand-in for Umeng share's platform enum (SHARE_MEDIA, not served), under the obfuscated name the
 * app uses.
 */
package com.umeng.socialize.c;

public enum c_2 {
	WEIXIN,
	WEIXIN_CIRCLE,
	QQ,
	QZONE
}
