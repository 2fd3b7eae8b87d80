/*
 * News tab that loads the channel list before showing its tabbed pager. onCreateView builds a
 * ChannelPagerAdapter on the child fragment manager, shows the loading GIF and asks the session
 * manager for cached item 0 at version 1 from the channel URL, with this fragment as callback.
 * onLoaded passes each result to showChannels, which on success wires the pager and tab strip. A
 * load error or a parse failure shows the retry text, and a click on it repeats the query only
 * while loadFailed is set. Page changes are forwarded to the adapter and named by index for
 * analytics.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.NewsCallback;
import com.fenvotro.core.NewsDbHelper.NewsItemResult;
import com.fenvotro.core.NewsIdVersion;

import cuneyt.example.com.gifview.Utils.GifView;

import java.util.ArrayList;

public class NewsFragment extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, NewsCallback {

	private View rootView = null;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager = null;
	private ChannelPagerAdapter pagerAdapter = null;

	private TextView retryText = null;
	private GifView loadingGif = null;
	private RelativeLayout loadingLayout = null;
	private InterceptScrollContainerView contentLayout = null;

	/**
	 * Index of the selected page, used for the analytics page name and to route activity results.
	 */
	private int currentPage = 0;
	/**
	 * Set by either failure path and cleared by a retry click, so repeated clicks send one query.
	 */
	private boolean loadFailed = false;
	private String category;
	private String startedPageKey = null;

	public void setCategory(String category) {
		this.category = category;
	}

	public NewsFragment() {

	}

	@SuppressLint("NewApi")
	protected void showChannels(String jsonStr) {
		// Loading views are swapped for content only if parsing succeeds. On failure the loading
		// state stays and the retry text is shown.
		if (pagerAdapter.loadChannels(jsonStr)) {
			retryText.setVisibility(View.INVISIBLE);
			loadingGif.setVisibility(View.INVISIBLE);
			loadingGif.setPaused(true);
			contentLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			contentLayout.interceptEnabled = true;
			// 4 dp converted to pixels for the screen density; e.g. at density 2.0 the margin is 8
			// px.
			int rawMargin = 4;
			float margin = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, rawMargin, getResources()
							.getDisplayMetrics());
			viewPager.setPageMargin((int) margin);
			viewPager.setAdapter(pagerAdapter);
			this.tabStrip.setViewPager(viewPager);
			this.tabStrip.setOnPageChangeListener(this);
			viewPager.setCurrentItem(0);
			// selectPage is called directly, so the first page is selected without waiting for a
			// page-change callback.
			pagerAdapter.selectPage(0);
			this.currentPage = 0;
		} else {
			retryText.setVisibility(View.VISIBLE);
			loadFailed = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.rootView = inflater.inflate(R.layout.news_frame_layout, container,
				false);

		pagerAdapter = new ChannelPagerAdapter(
				this.getChildFragmentManager());

		viewPager = (ViewPager) rootView.findViewById(R.id.news_viewpager);
		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.newschannel_listview);
		retryText = (TextView) rootView.findViewById(R.id.xdloadingretry);
		loadingGif = (GifView) rootView.findViewById(R.id.gif_loading);
		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.xdloadinglayout);
		contentLayout = (InterceptScrollContainerView) rootView
				.findViewById(R.id.news_frame_linearlayout);

		// Content stays hidden until showChannels succeeds.
		contentLayout.setVisibility(View.INVISIBLE);
		retryText.setVisibility(View.INVISIBLE);
		loadingGif.setVisibility(View.VISIBLE);
		retryText.setOnClickListener(this);
		retryText.setClickable(true);

		// The request names a single item, id 0 at version 1; onClick builds the same request for
		// a retry.
		ArrayList<NewsIdVersion> ids = new ArrayList<NewsIdVersion>();
		NewsIdVersion id = new NewsIdVersion();
		id.id = 0;
		id.version = 1;
		ids.add(id);
		String url = AppManager.getInstance().getApiUrls().newsChannelUrl;
		AppManager.getInstance().getSessionManager()
				.queryCachedNewsItems(url, 0, ids, this);

		return rootView;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pagerAdapter.selectPage(position);
		currentPage = position;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The key is kept, so onPause ends the page that was started even after a page change.
		startedPageKey = "NewsTable" + currentPage;
		MobclickAgent.onPageStart(startedPageKey);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page name that was stored at onResume.
		MobclickAgent.onPageEnd(startedPageKey);
	}

	@Override
	public void onLoaded(long callId, ArrayList<NewsItemResult> items) {
		// Each result goes through showChannels in list order.
		for (int i = 0; i < items.size(); i++) {
			NewsItemResult result = items.get(i);
			Log.i("NewsFragment", "OnNewsDataCallBack,id:" + result.id);
			Log.i("NewsFragment", "OnNewsDataCallBack,value:" + result.content);
			showChannels(result.content);
		}
	}

	@Override
	public void onError(long callId, int errorNum) {
		// The GIF resource is reset but the GIF is not hidden, so it shows together with the retry
		// text.
		retryText.setVisibility(View.VISIBLE);
		loadingGif.setMovieResource(R.drawable.xd_loading_image);
		loadFailed = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("NewsFragment", "onActivityResult1");
		// The result is passed on only to the adapter item at the current page.
		pagerAdapter.getItem(currentPage).onActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Log.i("NewsFragment", "onClick");
		if (loadFailed) {
			loadFailed = false;
			ArrayList<NewsIdVersion> ids = new ArrayList<NewsIdVersion>();
			NewsIdVersion id = new NewsIdVersion();
			id.id = 0;
			id.version = 1;
			ids.add(id);
			String url = AppManager.getInstance().getApiUrls().newsChannelUrl;
			AppManager.getInstance().getSessionManager()
					.queryCachedNewsItems(url, 0, ids, this);
			retryText.setVisibility(View.INVISIBLE);
			loadingGif.setMovieResource(R.drawable.xd_loading_image);
		}
	}

}
