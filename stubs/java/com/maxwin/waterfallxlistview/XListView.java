/*
 * Stand-in for the waterfall XListView (Maxwin's XListView on huewu's PLA list, source-only):
 * the pull-to-refresh and load-more list over the PLA adapter view, one column.
 */
package com.maxwin.waterfallxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.a.a.a.a.b_2;

public class XListView extends b_2<ListAdapter> {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
