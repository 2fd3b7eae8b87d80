/*
 * Stand-in for Umeng's analytics settings (its service can't be reached): nothing is sent, so
 * there is nothing to encrypt.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean encrypt) {
	}
}
