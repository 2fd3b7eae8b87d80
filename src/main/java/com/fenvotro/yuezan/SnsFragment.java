/*
 * Hosts topic pages in a ViewPager under a sliding tab strip, and tells the pager adapter which
 * page is selected, through selectPage, at creation and on every page change. Resume and pause
 * mark the start and end of the screen for the analytics agent.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.rendafen.yuezan.R;

public class SnsFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private PagerSlidingTabStrip tabStrip;
	private View rootView = null;
	private ViewPager viewPager = null;
	private TopicPagerAdapter pagerAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.sns_frame_layout, container,
				false);

		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.snschannel_listview);
		
		pagerAdapter=new TopicPagerAdapter(getChildFragmentManager());
		
		viewPager = (ViewPager) rootView.findViewById(R.id.sns_viewpager);

		// 4dp converted to pixels for the display density; for example, 12px at density 3.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		// The strip is bound only after the pager has its adapter, since its tabs come from that
		// adapter's pages.
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		
		viewPager.setCurrentItem(0);
		
		// Page 0 is already current, so the first page is selected on the adapter directly.
		pagerAdapter.selectPage(0);
		
		return rootView;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int offset) {
		
	}

	@Override
	public void onPageSelected(int position) {
		pagerAdapter.selectPage(position);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("SNSTable");
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		MobclickAgent.onPageEnd("SNSTable");
	}
}
