/*
 * Declares a fragment that a pager switches on and off through setPageActive, as
 * ChannelPagerAdapter.selectPage does.
 */
package com.fenvotro.yuezan;

import android.support.v4.app.Fragment;

public abstract class PageFragment extends Fragment  {
	public abstract void setPageActive(boolean active);
}
