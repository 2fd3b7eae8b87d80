/*
 * Subclasses give the title and the page. The screen registers with the app router, and both the
 * back key and the title's back button close it through the router.
 */
package com.fenvotro.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseActivity;
import com.rendafen.yuezan.R;

/**
 * A screen that shows one page under a title; back closes it through the app router.
 */
public abstract class FragmentHostActivity extends BaseActivity implements View.OnClickListener {

	protected abstract String title();

	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xdfragment_layout);
		findViewById(R.id.xdfragment_activity_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.xdfragment_activity_title)).setText(title());
		// On a re-creation the fragment manager restores the page itself, so adding it again would
		// stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, createFragment()).commit();
		}
		// Registering puts this screen on the router's stack, so popActivity and
		// finishAllActivities can close it.
		AppManager.getInstance().getAppRouter().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true keeps the default back handling from also finishing the screen;
			// popActivity closes whichever open screen is on the router's top.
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
