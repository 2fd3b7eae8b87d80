/*
 * Stand-in for FlycoDialog's OnBtnClickL (not served), under the obfuscated name the app uses:
 * a() runs when its button is tapped.
 */
package com.flyco.dialog.b;

public interface a_2 {
	void a();
}
