/*
 * Converts between dp and pixels with the screen density and reports the screen's pixel size.
 */
package com.fenvotro.discovery;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and the conversion between dp and pixels.
 */
public class DisplayUtils {

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel for positive values: 15 dp at density
	 * 1.5 gives 22.5 + 0.5, so 23.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
