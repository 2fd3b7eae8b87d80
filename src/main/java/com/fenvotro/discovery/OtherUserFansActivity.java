package com.fenvotro.discovery;

import com.fenvotro.core.AppManager;

/**
 * Another user's fans: the follows screen of that user, over the fans list.
 */
public class OtherUserFansActivity extends OtherUserFocusActivity {

	@Override
	protected String listPath() {
		return AppManager.getInstance().getApiUrls().fansUrl;
	}

	@Override
	protected String listTitle() {
		return "Ta的粉丝";
	}
}
