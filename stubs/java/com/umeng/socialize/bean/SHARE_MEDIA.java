/*
 * Stand-in for Umeng share's platform enum (SHARE_MEDIA, not served).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN,
	WEIXIN_CIRCLE,
	QQ,
	QZONE
}
