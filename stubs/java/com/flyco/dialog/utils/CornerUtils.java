/*
 * Stand-in for FlycoDialog's CornerUtils (not served):
 * cornerDrawable(color, radius) gives a rounded rectangle of that colour.
 */
package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class CornerUtils {
	public static Drawable cornerDrawable(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
