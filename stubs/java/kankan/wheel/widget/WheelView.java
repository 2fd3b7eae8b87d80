/*
 * Stand-in for android-wheel's WheelView (kankan.wheel, source-only library): a column of the
 * adapter's rows; tapping a row makes it the current item and tells the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener l : listeners) {
			l.onChanged(this, old, index);
		}
	}

	/**
	 * All rows are laid out at once and picked by a tap, unlike android-wheel, whose WheelView
	 * scrolls a drum of a few visible rows.
	 */
	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			View row = adapter.getItem(i, null, this);
			row.setSelected(i == currentItem);
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			addView(row);
		}
	}
}
