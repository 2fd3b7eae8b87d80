/*
 * Stand-in for the IM kit's YWAPI (Alibaba IM SDK, not served): the entry to the in-process IM
 * service (IMServer); one kit per user id.
 */
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

	public static void init(Application application, String appKey) {
		IMServer.init(application);
	}

	public static YWIMKit getIMKitInstance(String userId, String appKey) {
		return IMServer.kit(userId, appKey);
	}
}
