package com.fenvotro.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A topic's posts as a list under the topic's header. The list and its adapter exist from
 * setHostActivity on, so the topic screen can fill them before the page is shown; pulls and loads
 * go to that screen, and a tapped post opens like one of the waterfall (BeautyFragment).
 */
public class NormalThemeFragment extends Fragment implements AdapterView.OnItemClickListener {

	public ScrollViewListView listView = null;
	public ThemeDetailAdapter adapter = null;
	private ThemeDetailActivity activity = null;

	public void setHostActivity(ThemeDetailActivity activity) {
		this.activity = activity;
		listView = new ScrollViewListView(activity);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(activity);
		listView.setOnItemClickListener(this);
		adapter = new ThemeDetailAdapter(activity, listView);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (listView.getParent() != null) {
			((ViewGroup) listView.getParent()).removeView(listView);
		}
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's own positions start after the list's pull header; its getters skip the
		// topic header row.
		int row = position - listView.getHeaderViewsCount();
		if (row < 1) {
			return;
		}
		Intent intent = new Intent(activity, FeedsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("feedsid", String.valueOf(adapter.getIdAt(row)));
		bundle.putString("feedsusername", adapter.getUserName(row));
		bundle.putString("feedsuserimage", adapter.getUserImage(row));
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
}
