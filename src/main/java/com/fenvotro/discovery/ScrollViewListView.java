/*
 * Subclasses XListView only to add a public GestureScrollView field, scrollListener; each
 * constructor passes its arguments straight to the matching XListView constructor.
 */
package com.fenvotro.discovery;

import android.content.Context;
import android.util.AttributeSet;

import com.maxwin.xlistview.XListView;

public class ScrollViewListView extends XListView{
	public GestureScrollView scrollListener = null;
	
	public ScrollViewListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	

	public ScrollViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

 

	public ScrollViewListView(Context context) {
		super(context);
	
	}

}
