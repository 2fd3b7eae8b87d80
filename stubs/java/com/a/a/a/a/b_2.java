/*
 * Stand-in for the PLA adapter view of the waterfall list (huewu PLA_AdapterView), under the
 * obfuscated name that the app calls: an adapter view whose item clicks reach c_2.a(...).
 */
package com.a.a.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;

import com.maxwin.xlistview.XListView;

public abstract class b_2<T extends Adapter> extends XListView {

	/** Item click listener: a(parent, view, position, id). */
	public interface c_2 {
		void a(b_2<?> parent, View view, int position, long id);
	}

	public b_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final c_2 listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.a(b_2.this, view, position, id);
			}
		});
	}
}
