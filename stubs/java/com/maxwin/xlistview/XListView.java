/*
 * Stand-in for Maxwin's XListView (source-only, no registry serves it): a ListView with a
 * pull-to-refresh header row and a load-more footer, written from the app's calls.
 */
package com.maxwin.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_DIP = 60f;

	private IXListViewListener listener;
	private LinearLayout header;
	private TextView headerHint;
	private TextView headerTime;
	private TextView footer;
	private boolean footerAdded = false;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private float lastY = -1;
	private float pulled = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerHint = new TextView(context);
		headerTime = new TextView(context);
		header.addView(headerHint);
		header.addView(headerTime);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		showHeaderState();
		showFooterState();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		showHeaderState();
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		showFooterState();
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/** Starts a refresh as a pull would; false when refreshing is off or already running. */
	public boolean startRefresh() {
		if (!pullRefreshEnabled || refreshing || listener == null) {
			return false;
		}
		refreshing = true;
		showHeaderState();
		listener.onRefresh();
		return true;
	}

	public void stopRefresh() {
		refreshing = false;
		showHeaderState();
	}

	public void stopLoadMore() {
		loading = false;
		showFooterState();
	}

	private void startLoadMore() {
		if (pullLoadEnabled && !loading && listener != null) {
			loading = true;
			showFooterState();
			listener.onLoadMore();
		}
	}

	private void showHeaderState() {
		header.setVisibility(pullRefreshEnabled ? View.VISIBLE : View.GONE);
		headerHint.setText(refreshing ? "正在刷新..." : "下拉刷新");
	}

	private void showFooterState() {
		footer.setVisibility(pullLoadEnabled ? View.VISIBLE : View.GONE);
		footer.setText(loading ? "正在加载..." : "查看更多");
	}

	/**
	 * The finger's travel is only summed here, so the header never stretches with the pull or
	 * springs back as in Maxwin's XListView, and there is no release-to-refresh hint. On release,
	 * a downward drag of more than 60 dp with the first row showing refreshes, and an upward one
	 * with the last row showing loads more.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY >= 0) {
				pulled += ev.getRawY() - lastY;
			}
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float limit = PULL_DIP * getResources().getDisplayMetrics().density;
			if (pulled > limit && getFirstVisiblePosition() == 0) {
				startRefresh();
			} else if (-pulled > limit && getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
			lastY = -1;
			pulled = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
