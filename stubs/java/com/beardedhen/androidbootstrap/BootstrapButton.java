/*
 * Stand-in for Android-Bootstrap's BootstrapButton (the served 2.3.1 needs its own resources and
 * fonts): a plain button, as the app only clicks it.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {

	public BootstrapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
