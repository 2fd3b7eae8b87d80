/*
 * Stand-in for the IM kit's SysUtil (Alibaba IM SDK, not served): which process this is. The kit's
 * TCMS service process does not exist here; every process is the main one.
 */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

	private static Application application;

	public static void setApplication(Application app) {
		application = app;
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}

	public static boolean isMainProcess(Context context) {
		return application != null;
	}
}
