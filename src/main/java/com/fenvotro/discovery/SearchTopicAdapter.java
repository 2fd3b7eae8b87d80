/*
 * Shows a list of ThemeDetailInfo topics as #name# text rows. setTopics swaps in a new list and
 * redraws, and getTopic returns the topic behind a row.
 */
package com.fenvotro.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendafen.yuezan.R;

import java.util.ArrayList;

public class SearchTopicAdapter extends BaseAdapter {
	private ArrayList<ThemeDetailInfo> topics = new ArrayList<ThemeDetailInfo>();
	/**
	 * Used as the inflater's context in getView, so it must be set before the list draws.
	 */
	public SearchTopicActivity activity = null;

	public void setTopics(ArrayList<ThemeDetailInfo> topics2) {
		topics = topics2;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the topic; getTopic gives the ThemeDetailInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		// The row's tag holds its TextView directly, so a view without a tag is inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.search_topic_item_layout, null);

			textView = (TextView) convertView.findViewById(R.id.topic_text);
			convertView.setTag(textView);

		} else {
			textView = (TextView) convertView.getTag();

		}

		ThemeDetailInfo info = topics.get(position);
		textView.setText("#"+info.name+"#");

		return convertView;
	}

	ThemeDetailInfo getTopic(int position) {
		return topics.get(position);
	}

}
