/*
 * Hosts a two-page registration flow in one container. Page 0 is personal info and page 1 is phone
 * verification; both are added once and then switched by hiding and showing them. The title bar's
 * back and next buttons first ask the current page through canGoBack, then move currentIndex and
 * redraw through showCurrentFragment. Going back from page 0, or pressing the hardware back key,
 * ends the flow through finishRegister, which sets a result Intent. Activity results are passed on
 * to the page on screen.
 */
package com.fenvotro.yuezan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private Button backButton = null;
	private Button nextButton = null;
	private TextView titleView = null;
	/**
	 * Indexed by currentIndex, so the order must match the titles in showCurrentFragment: 0 is
	 * personal info, 1 is SMS verification.
	 */
	private BaseTabFragment[] fragments = null;
	/**
	 * Stored under "currentIndex" in onSaveInstanceState, so a recreated activity reopens the same
	 * page.
	 */
	private int currentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_layout);
		backButton = (Button)findViewById(R.id.login_title_back);
		nextButton = (Button)findViewById(R.id.login_title_next);
		titleView = (TextView)findViewById(R.id.login_title_text);
		
		// 自己建立各个Fragment
		if (findViewById(R.id.register_fragment_container) != null) {

			// 如果是从保存状态重建里那么不需重新创建
			if (savedInstanceState != null) {
				// A restored activity adds no fragments here; the ones the fragment manager restored
				// are looked up by tag, and the page index comes from the saved state.
				fragments = new BaseTabFragment[]{
						(BaseTabFragment)getSupportFragmentManager().findFragmentByTag("personal_info"),
						(BaseTabFragment)getSupportFragmentManager().findFragmentByTag("register_phone")};
				currentIndex = savedInstanceState.getInt("currentIndex", 0);
			} else {

			// 创建PersonalInfoFragment对象
			PersonalInfoFragment personalInfoFragment = new PersonalInfoFragment();
			personalInfoFragment.setArguments(getIntent().getExtras());
			// The tags let a recreated activity find these same instances with findFragmentByTag
			// instead of adding them again.
			getSupportFragmentManager().beginTransaction().add(R.id.register_fragment_container, personalInfoFragment, "personal_info").commit();
			
			// 创建RegisterPhoneFragment对象
			RegisterPhoneFragment phoneFragment = new RegisterPhoneFragment();
			phoneFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.register_fragment_container, phoneFragment, "register_phone").commit();
			
			// 数组中保存时顺序一定要与之吻合，显示时原理一致
			fragments = new BaseTabFragment[]{personalInfoFragment, phoneFragment};
			currentIndex = 0;
			// Both pages sit in the same container, so the second is hidden and only page 0 shows
			// at start.
			getSupportFragmentManager().beginTransaction().hide(fragments[1]).show(fragments[0]).commit();
			}
		}
		
		// 显示的标题
		titleView.setText(currentIndex == 1 ? "短信验证" : "个人资料");
		
		// 仅仅负责侦听按钮事件
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		// Registers with the app router; finishRegister later leaves through the router's
		// popActivity.
		AppManager.getInstance().getAppRouter().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.login_title_back:
			goBack();
			break;
		case R.id.login_title_next:
			goNext();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示当前界面
	 */
	private void showCurrentFragment() {
		Log.i("RegisterActivity", "changeFragment:" + currentIndex);
		
		// 设置上面的标题
		switch (currentIndex)
		{
		case 0:
			titleView.setText("个人资料");
			break;
		case 1:
			titleView.setText("短信验证");
			break;
		default:
			break;
		}
		
		// A single transaction hides every page except currentIndex and then shows that one, so
		// only one page is visible at a time.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		
		// 如果还有其它显示着的，那么将其隐藏起来
		for (int i = 0; i < fragments.length; ++i)
		{
			if (i == currentIndex) continue;
			
			trans = trans.hide(fragments[i]);
		}
		trans.show(fragments[currentIndex]).commit();
	}
	
	/**
	 * 按Next按钮没有处理时的操作
	 */
	public void goNext()
	{
		// Returns without moving when the current page's canGoBack reports false. On the last page
		// the next button does nothing: with two pages, currentIndex stops at 1.
		if (!fragments[currentIndex].canGoBack()) return;

		if (currentIndex >= fragments.length - 1) return;

		++currentIndex;
			
		showCurrentFragment();
	}
	
	/**
	 * 按Back按钮没有处理时的操作
	 */
	private void goBack()
	{
		if (!fragments[currentIndex].canGoBack()) return;
		
		// From page 0 there is no earlier page, so the flow ends with false; from page 1 it steps
		// back to 0.
		if (currentIndex == 0)
		{
			// 如果当前已经是第一页，那么只有退出注册操作
			finishRegister(false);
		}
		else
		{
			--currentIndex;
			showCurrentFragment();
		}
	}
	
	/**
	 * 结束注册并返回结果
	 * @param result
	 */
	public void finishRegister(boolean result)
	{
		Log.i("RegisterActivity", "onRegisterOver:" + result);
		Intent intent = new Intent();
		if (result)
		{
			intent.putExtra("info", "true");
		}
		else
		{
			intent.putExtra("info", "false");
		}
		// The outcome travels only in the "info" extra as the string "true" or "false"; the result
		// code is RESULT_OK either way.
		RegisterActivity.this.setResult(RESULT_OK, intent);
		AppManager.getInstance().getAppRouter().popActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("RegisterActivity", "onActivityResult1:" + requestCode);
		// Only the page shown at this moment receives the result.
		fragments[currentIndex].onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key skips the page-by-page goBack and ends registration with false at
		// once, even from page 1.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishRegister(false);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentIndex", currentIndex);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
