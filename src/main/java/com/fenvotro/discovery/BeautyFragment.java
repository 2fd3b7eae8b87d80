/*
 * Hosts the waterfall list of beauty feeds. onCreateView builds the XListView and its
 * BeautyAdapter, and item taps open FeedsDetailActivity with the tapped feed's id, user name and
 * user image. Pull-to-refresh and load-more gestures go to the owning ThemeDetailActivity, which
 * ends them through refreshList or stopLoading. setActivity must run before any tap or gesture,
 * since those paths use the activity.
 */
package com.fenvotro.discovery;

import com.umeng.analytics.MobclickAgent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendafen.yuezan.R;
import com.maxwin.waterfallxlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BeautyFragment extends Fragment implements com.huewu.pla.lib.internal.PLA_AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	public XListView listView = null;
	public BeautyAdapter adapter = null;
	private String refreshTime = null;
	public ThemeDetailActivity activity = null;

	public void setActivity(ThemeDetailActivity activity2) {
		activity = activity2;
		// This adapter is replaced by a new one when onCreateView runs.
		adapter = new BeautyAdapter(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.beautyframe_info_layout,
				container, false);
		if (view != null) {

			listView = (XListView) view.findViewById(R.id.snswaterfalllist);

			adapter = new BeautyAdapter(view.getContext());
			listView.setAdapter(adapter);
			adapter.setListView(listView);
			listView.setOnItemClickListener(this);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(this);
			// Restores the last refresh time when the view is rebuilt after refreshList has run.
			if (refreshTime != null)
				listView.setRefreshTime(refreshTime);
		}
		return view;
	}

	@Override
	public void onItemClick(com.huewu.pla.lib.internal.PLA_AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(activity, FeedsDetailActivity.class);
		Bundle bundle = new Bundle();
		// The list position is passed as is; the adapter's getters subtract one for the list's
		// leading row. String.valueOf turns a null name or image into the text "null".
		bundle.putString("feedsid", String.valueOf(adapter.getIdAt(position)));
		bundle.putString("feedsusername", String.valueOf(adapter.getUserName(position)));
		bundle.putString("feedsuserimage", String.valueOf(adapter.getUserImage(position)));
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		activity.onRefresh();
	}

	@Override
	public void onLoadMore() {
		activity.onLoadMore();
	}

	public void refreshList() {
		listView.stopRefresh();
		listView.setPullLoadEnable(true);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String date = format.format(new Date(System.currentTimeMillis()));
		listView.setRefreshTime(date);
		// Kept so a later onCreateView can show the same time.
		refreshTime = date;
	}

	public void stopLoading() {
		listView.stopLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here and the page end in onPause bracket the visible time reported to the
		// analytics library.
		MobclickAgent.onPageStart("beauty_table");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("beauty_table");
	}
}
