package com.fenvotro.discovery;

import android.support.v4.app.Fragment;

/**
 * The popular photo posts of everyone.
 */
public class XDDynamicActivity extends FragmentHostActivity {

	@Override
	protected String title() {
		return "动态";
	}

	@Override
	protected Fragment createFragment() {
		UserEventsFragment page = new UserEventsFragment();
		page.setUserEventsType(UserEventsFragment.UserEventsType.userEventsType_hot);
		page.setPageActive(true);
		return page;
	}
}
