package com.fenvotro.discovery;

import android.support.v4.app.Fragment;

/**
 * A user's photo posts: the current user's own with "isSelf", else those of the user "userid".
 */
public class UserEventsActivity extends FragmentHostActivity {

	private boolean isSelf() {
		return getIntent().getBooleanExtra("isSelf", false);
	}

	@Override
	protected String title() {
		return isSelf() ? "我的动态" : "Ta的动态";
	}

	@Override
	protected Fragment createFragment() {
		UserEventsFragment page = new UserEventsFragment();
		if (isSelf()) {
			page.setUserEventsType(UserEventsFragment.UserEventsType.userEventsType_mine);
		} else {
			page.setUserEventsType(UserEventsFragment.UserEventsType.userEventsType_user);
			page.setUserId(getIntent().getLongExtra("userid", -1));
		}
		page.setPageActive(true);
		return page;
	}
}
