/*
 * Stand-in for Umeng share's WeChat callback screen (WXCallbackActivity, not served), under the
 * obfuscated name the app extends: WeChat returns here after a share, and the screen closes.
 */
package com.umeng.socialize.g.b;

import android.app.Activity;
import android.os.Bundle;

public class a_2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
