package com.fenvotro.discovery;

import android.support.v4.app.Fragment;

import com.fenvotro.yuezan.ToolsFragment;

/**
 * The game tools. The tools page refreshes itself when it is shown, so the screen shows it on
 * every resume.
 */
public class ToolsActivity extends FragmentHostActivity {

	private ToolsFragment tools = new ToolsFragment();

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof ToolsFragment) {
			tools = (ToolsFragment) fragment;
		}
	}

	@Override
	protected String title() {
		return "工具";
	}

	@Override
	protected Fragment createFragment() {
		return tools;
	}

	@Override
	protected void onResume() {
		super.onResume();
		tools.onHiddenChanged(false);
	}
}
