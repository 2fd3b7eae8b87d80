/*
 * Stand-in for the waterfall XListView (Maxwin's XListView on huewu's PLA list, source-only):
 * the pull-to-refresh and load-more list over the PLA adapter view, one column.
 */
package com.maxwin.waterfallxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class XListView extends PLA_AdapterView<ListAdapter> {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
