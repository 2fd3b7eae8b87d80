/*
 * A LinearLayout whose interception of its children's touch events is controlled by the public
 * interceptEnabled flag, which starts false.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptScrollContainerView extends LinearLayout {

	public boolean interceptEnabled = false;
	
	public InterceptScrollContainerView(Context context) {
		super(context);
	}

	public InterceptScrollContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// while the flag is false, every touch event is taken from the children
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// When true, the LinearLayout default decides, so children normally receive the touches.
		if(interceptEnabled){
			result = super.onInterceptTouchEvent(ev);
		}else{
			Log.i("pdwy", "ScrollContainer onInterceptTouchEvent");
			result = true;
		}
		
		return result;
	}
}
