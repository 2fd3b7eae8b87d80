/*
 * Combines the timed refresh policy of BaseRefreshFragment with the setPageActive hook, declared
 * here again in the same form as in PageFragment.
 */
package com.fenvotro.yuezan;

public abstract class RefreshablePageFragment extends BaseRefreshFragment {
	public abstract void setPageActive(boolean active);
}
