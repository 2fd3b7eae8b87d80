/*
 * Stand-in for the IM kit's IYWContact (Alibaba IM SDK, not served).
 */
package com.alibaba.mobileim.contact;

public interface IYWContact {
	String getUserId();

	String getAppKey();
}
