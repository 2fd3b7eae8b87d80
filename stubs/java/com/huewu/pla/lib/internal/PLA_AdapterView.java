/*
 * Stand-in for the PLA adapter view of the waterfall list (huewu PLA_AdapterView): an adapter
 * view whose item clicks reach OnItemClickListener.onItemClick(...).
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;

import com.maxwin.xlistview.XListView;

public abstract class PLA_AdapterView<T extends Adapter> extends XListView {

	/** Item click listener. */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(PLA_AdapterView.this, view, position, id);
			}
		});
	}
}
