package com.fenvotro.yuezan;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationHelper;
import com.rendafen.yuezan.R;

import java.util.List;

/**
 * The tag of a carousel row: its pager, dots and caption. The caption follows the page shown, and
 * once started the pager turns a page every five seconds.
 */
public class FocusPicsHolder implements LocationHelper.EvictionCallback {

	public ViewPager viewPager;
	public FocusPicsAdapter adapter;
	public List<View> dots;
	public TextView infoText;
	private List<ProfileData> pics;
	private long timerId = -1;

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			showPage(position);
		}
	};

	public void addDot(View dot) {
		dots.add(dot);
	}

	/** One dot per picture is shown, and the caption of the first. */
	public void setFocusPics(List<ProfileData> pics) {
		this.pics = pics;
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setVisibility(pics != null && i < pics.size() ? View.VISIBLE : View.GONE);
		}
		showPage(0);
	}

	public void start() {
		if (timerId == -1) {
			timerId = AppManager.getInstance().getLocationHelper().addEntry(5000, this);
		}
	}

	@Override
	public void evict() {
		int count = adapter.getCount();
		if (count > 0) {
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
		}
	}

	private void showPage(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
		if (pics != null && position < pics.size()) {
			infoText.setText(pics.get(position).sign);
		}
	}
}
