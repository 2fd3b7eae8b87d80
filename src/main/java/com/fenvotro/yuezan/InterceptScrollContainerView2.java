/*
 * ScrollView that takes every move event away from its children, while taps without movement still
 * reach them.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InterceptScrollContainerView2 extends ScrollView {

	public InterceptScrollContainerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// super runs so ScrollView keeps its drag tracking, although its return value is ignored.
		super.onInterceptTouchEvent(ev);
		return (ev.getAction() == MotionEvent.ACTION_MOVE);
	}
}
