/*
 * Stand-in for FlycoDialog's CornerUtils (not served), under the obfuscated name the app calls:
 * a(color, radius) gives a rounded rectangle of that colour.
 */
package com.flyco.dialog.c;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class a_2 {
	public static Drawable a(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
