package com.fenvotro.discovery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of the location screen, each with its address and distance. The nearby list starts
 * with a row that shows no place; the search list holds the places only. While selectionEnabled
 * is set, another panel is open over the list and its rows take no tap.
 */
public class PlaceAdapter extends BaseAdapter {

	public Activity activity = null;
	public boolean searchMode = false;
	public boolean selectionEnabled = false;
	public List<PlaceItem> places = new ArrayList<PlaceItem>();

	private int offset() {
		return searchMode ? 0 : 1;
	}

	@Override
	public int getCount() {
		return places.size() + offset();
	}

	@Override
	public Object getItem(int position) {
		return position < offset() ? null : places.get(position - offset());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return !selectionEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
		if (row == null) {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = DisplayUtils.dip2px(activity, 10);
			row.setPadding(pad, pad, pad, pad);
			row.addView(new TextView(activity));
			row.addView(new TextView(activity));
		}
		TextView name = (TextView) row.getChildAt(0);
		TextView address = (TextView) row.getChildAt(1);
		PlaceItem item = (PlaceItem) getItem(position);
		if (item == null) {
			name.setText("不显示位置");
			address.setText("");
		} else {
			name.setText(item.name);
			address.setText(item.distance > 0 ? item.address + "  " + item.distance + "米" : item.address);
		}
		return row;
	}
}
