package com.fenvotro.discovery;

import android.support.v4.app.Fragment;

import com.fenvotro.yuezan.ToolsFragment;

/**
 * The game tools.
 */
public class ToolsActivity extends FragmentHostActivity {

	@Override
	protected String title() {
		return "工具";
	}

	@Override
	protected Fragment createFragment() {
		return new ToolsFragment();
	}
}
