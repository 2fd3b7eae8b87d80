package com.fenvotro.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A topic's posts as a list under the topic's header. The list and its adapter exist from
 * setHostActivity on, so the topic screen can fill them before the page is shown; pulls, loads
 * and taps go to that screen.
 */
public class NormalThemeFragment extends Fragment {

	public ScrollViewListView listView = null;
	public ThemeDetailAdapter adapter = null;

	public void setHostActivity(ThemeDetailActivity activity) {
		listView = new ScrollViewListView(activity);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(activity);
		listView.setOnItemClickListener(activity);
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
}
