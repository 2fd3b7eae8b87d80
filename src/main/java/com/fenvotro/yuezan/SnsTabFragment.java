/*
 * Holds a two-page ViewPager (DiscoveryFragment, then HotTopicFragment) with two radio buttons
 * kept in step with it. Swiping to a page checks the matching button, and checking a button moves
 * the pager, so either control drives the other. onPageSelected also tells the pager adapter which
 * page is selected. Page start and end are reported to MobclickAgent under SNSTable.
 */
package com.fenvotro.yuezan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.rendafen.yuezan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SnsTabFragment   extends Fragment implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener
{
	private View	rootView = null;
	private ViewPager viewPager = null;
	private	TopicPagerAdapter	pagerAdapter = null;
	
	private RadioButton	radioButton0;
	private RadioButton	radioButton1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
			
		super.onCreate(savedInstanceState);
		
		rootView = inflater.inflate(R.layout.sns_new_frame_layout,container,false);
		pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
		
		viewPager = (ViewPager) rootView.findViewById(R.id.sns_viewpager);
		
		// 4 dp is converted to pixels for the current screen, e.g. 8 px at density 2.
		int	pegeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
		viewPager.setPageMargin(pegeMargin);
		
		// The fragments are handed to the adapter before it is attached, so the pager sees both
		// pages from its first layout.
		initPages();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		viewPager.setCurrentItem(0);
		// The adapter is told about page 0 directly, as onPageSelected does for later changes.
		pagerAdapter.selectPage(0);
		
		initRadioButtons();
	
		return rootView;		
	}
	
	
	/**
	 * List order fixes the page indexes: 0 is discovery and 1 is hot topics, matching radio
	 * buttons 0 and 1.
	 */
	private void initPages()
	{
		DiscoveryFragment	discoveryFragment = new DiscoveryFragment();
		HotTopicFragment	hotTopicFragment = new HotTopicFragment();
		
		
		
		ArrayList<RefreshablePageFragment> fragmentList = new ArrayList<RefreshablePageFragment>();
		
		fragmentList.add(discoveryFragment);
		fragmentList.add(hotTopicFragment);
		
		pagerAdapter.setFragments(fragmentList);
		
	}
	
	protected void initRadioButtons()
	{
		radioButton0 = (RadioButton) rootView.findViewById(R.id.sns_radio_button0);
		radioButton0.setOnCheckedChangeListener(this);
		
		radioButton1 = (RadioButton) rootView.findViewById(R.id.sns_radio_button1);
		radioButton1.setOnCheckedChangeListener(this);	
	}
	
//滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	
	
	// 当前页面滑动时调用 position 当前页面索引，滑动过页面，则为滑动后的页面
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{		
	}

	//滑动完成后，当前的页面索引	position 当前页面索引，滑动过页面，则为滑动后的页面
	@Override
	public void onPageSelected(int position) 
	{
		// Any index other than 0 checks the second button.
		pagerAdapter.selectPage(position);
		if(position == 0)
		{
			radioButton0.setChecked(true);
		}
		else
		{
			radioButton1.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton b, boolean isChecked) 
	{
			// Only a button that becomes checked moves the pager; unchecking events are ignored.
			if(isChecked == true)
			{
				switch (b.getId()) 
				{
					case R.id.sns_radio_button0:
							Log.i("onCheckChange", "press one");
							viewPager.setCurrentItem(0);
							break;
						
					case R.id.sns_radio_button1: 
							Log.i("onCheckChange", "press two");
							viewPager.setCurrentItem(1);
							break;
					default:		
				}
			}

	}
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SNSTable");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SNSTable");
	}
	
	


}
