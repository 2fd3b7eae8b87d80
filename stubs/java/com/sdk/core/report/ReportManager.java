/*
 * Stand-in for the report SDK's ReportManager (its service can't be reached): reports are written
 * to the log only.
 */
package com.sdk.core.report;

import android.util.Log;

public class ReportManager {

	private static final ReportManager instance = new ReportManager();

	public static ReportManager getInstance() {
		return instance;
	}

	public void send(String message, String type) {
		Log.i("ReportManager", "report type " + type + ": " + message);
	}
}
