/*
 * A pull-to-refresh scroll view that builds a gesture detector. The detector's listener treats a
 * scroll as handled only when it is more vertical than horizontal.
 */
package com.fenvotro.discovery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class GestureScrollView extends PullToRefreshScrollView {
	private GestureDetector gestureDetector;
	public ScrollViewListView listView = null;

	public GestureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new ScrollGestureListener());

	}

	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// handles only mostly vertical scrolls
			boolean vertical= Math.abs(distanceY) > Math.abs(distanceX);
			return vertical;
		}
	}
}
