/*
 * Stand-in for XG push's XGPushConfig (the push service can't be reached).
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}
}
