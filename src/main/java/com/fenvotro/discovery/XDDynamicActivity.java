/*
 * Shows three UserEventsFragment lists (hot, new and friends) in a pager whose page index matches
 * a radio button's position in BUTTONS. Swiping selects the adapter page and checks the matching
 * button, and checking a button moves the pager, so the two stay in step through each other's
 * listeners. The activity registers with the app router in onCreate. Both the back key and the
 * title's back view leave by popping it from that router.
 */
package com.fenvotro.discovery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseActivity;
import com.fenvotro.yuezan.RefreshablePageFragment;
import com.fenvotro.yuezan.TopicPagerAdapter;
import com.rendafen.yuezan.R;

import java.util.ArrayList;

/**
 * The photo posts of everyone: the hot, the new and the friends' lists, a pager kept in step with
 * three radio buttons as SnsTabFragment keeps its two.
 */
public class XDDynamicActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * TYPES and BUTTONS are parallel arrays: index i is both a pager page and its radio button, so
	 * reordering or adding an entry means changing both together.
	 */
	private static final UserEventsFragment.UserEventsType[] TYPES = {
			UserEventsFragment.UserEventsType.userEventsType_hot,
			UserEventsFragment.UserEventsType.userEventsType_new,
			UserEventsFragment.UserEventsType.userEventsType_myfriends };
	private static final int[] BUTTONS = { R.id.xddynamic_radio_hot, R.id.xddynamic_radio_new, R.id.xddynamic_radio_friends };

	private ViewPager viewPager;
	private TopicPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xd_dynamic_layout);
		findViewById(R.id.xdfragment_activity_title_back).setOnClickListener(this);

		ArrayList<RefreshablePageFragment> pages = new ArrayList<RefreshablePageFragment>();
		// Pages are added in TYPES order, so page 0 is hot, 1 is new and 2 is friends.
		for (UserEventsFragment.UserEventsType type : TYPES) {
			UserEventsFragment page = new UserEventsFragment();
			page.setUserEventsType(type);
			pages.add(page);
		}
		pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
		pagerAdapter.setFragments(pages);
		viewPager = (ViewPager) findViewById(R.id.xddynamic_viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// The pager starts at 0 without raising onPageSelected, so the adapter is told directly.
		pagerAdapter.selectPage(0);
		for (int id : BUTTONS) {
			((RadioButton) findViewById(id)).setOnCheckedChangeListener(this);
		}
		AppManager.getInstance().getAppRouter().addActivity(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// BUTTONS[position] assumes the adapter holds exactly as many pages as BUTTONS has ids.
		// Checking the button calls onCheckedChanged, which sets the pager to this same page
		// again.
		pagerAdapter.selectPage(position);
		((RadioButton) findViewById(BUTTONS[position])).setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton b, boolean isChecked) {
		// Only the newly checked button moves the pager; a page already shown raises nothing.
		for (int i = 0; isChecked && i < BUTTONS.length; i++) {
			if (b.getId() == BUTTONS[i]) {
				// The loop does not stop at a match, but the ids differ, so at most one index
				// moves the pager.
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that the router, not the default handling, closes this
		// screen; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().getAppRouter().popActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		AppManager.getInstance().getAppRouter().popActivity();
	}
}
