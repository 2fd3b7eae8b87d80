/*
 * Stand-in for FlycoDialog's OnBtnClickL (not served): onBtnClick() runs when its button is
 * tapped.
 */
package com.flyco.dialog.listener;

public interface OnBtnClickL {
	void onBtnClick();
}
