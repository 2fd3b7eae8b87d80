/*
 * Stand-in for the IM kit's conversation screen (Alibaba IM SDK, not served): hosts the
 * conversation list of the user.
 */
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public class ConversationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setId(android.R.id.custom);
		setContentView(root);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.custom, ConversationListFragment.newInstance(getIntent().getStringExtra(ChattingActivity.EXTRA_OWNER)))
					.commit();
		}
	}
}
