/*
 * Stand-in for Baidu's map SDK initializer (not served): nothing to start here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
