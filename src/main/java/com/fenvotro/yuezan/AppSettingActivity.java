/*
 * Settings screen that shows the signed-in user's name and avatar from the user DB helper and
 * links to profile editing, game info, the about page and cache clearing. Logout clears the stored
 * user, logs out of IM, registers push again and restarts at the login screen. Returning from
 * profile editing with an OK result that has extras reloads the name and avatar.
 */
package com.fenvotro.yuezan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

public class AppSettingActivity extends BaseStatusBarActivity implements View.OnClickListener 
{
	private Button backButton = null;
    private Button shareButton = null;
	private Button gameInfoButton = null;
	private Button aboutButton = null;

    private TextView titleText = null;
    private TextView userNameText = null;
    private BootstrapCircleThumbnail userAvatar = null;
    
    private Button baseInfoButton = null;
    private Button clearCacheButton = null;
    private BootstrapButton logoutButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting_layout);
		backButton = (Button)findViewById(R.id.user_detail_titleback);
        backButton.setOnClickListener(this);
        shareButton = (Button)findViewById(R.id.user_detail_tittle_share);
        shareButton.setOnClickListener(this);
        // The shared title layout has a share button that this screen wires up but keeps hidden.
        shareButton.setVisibility(View.INVISIBLE);
        gameInfoButton = (Button)findViewById(R.id.bangding_gameinfo);
        gameInfoButton.setOnClickListener(this);
        
        titleText = (TextView)findViewById(R.id.user_title_text);
        titleText.setText("设置");
        
        userNameText = (TextView)findViewById(R.id.setting_user_name);
        String userName = CommonFunction.identity(AppManager.getInstance().getUserDbHelper().userName);
        // With no user name, the label shows a login prompt instead.
        userNameText.setText(userName == null?"请登陆":userName);
        
        userAvatar = (BootstrapCircleThumbnail)findViewById(R.id.setting_user_image);
        String imageUrl = AppManager.getInstance().getUserDbHelper().userHeadImgUrl;
		// The avatar is loaded only when a URL is stored; otherwise the thumbnail keeps its layout
		// default.
		if(imageUrl != null)
		{
			userAvatar.setNetImage(imageUrl);
		}
		
        baseInfoButton = (Button)findViewById(R.id.setting_user_baseinfo);
        baseInfoButton.setOnClickListener(this);
        
        clearCacheButton = (Button)findViewById(R.id.setting_user_clear);
        clearCacheButton.setOnClickListener(this);
        logoutButton = (BootstrapButton)findViewById(R.id.setting_user_loginout);
        logoutButton.setOnClickListener(this);
        
        aboutButton = (Button)findViewById(R.id.about);
        aboutButton.setOnClickListener(this);
        
        // Registered with the app router so that logout's finishAllActivities also closes this
        // screen.
        AppManager.getInstance().getAppRouter().addActivity(this);
	}
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("UserSetting");
		MobclickAgent.onResume( this);
	}
	
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("UserSetting");
		MobclickAgent.onPause( this);
	}
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.user_detail_titleback)
		{
			// Unlike the other screens in this group, back here calls finish directly instead of
			// popping through the router.
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
		}
		else if (v.getId() == R.id.setting_user_clear)
		{
			AppManager.getInstance().getStorageManager().clearCache();
			Toast.makeText(this, "缓存清理成功",Toast.LENGTH_SHORT).show();
		}
		else if (v.getId() == R.id.setting_user_baseinfo)
		{
			Intent intent = new Intent();
	    	intent.setClass(this,UserBaseSettingActivity.class);
	    	// Request code 1 is not checked in onActivityResult; any OK result with extras
	    	// triggers the refresh.
	    	this.startActivityForResult(intent, 1);
		}
		else if (v.getId() == R.id.setting_user_loginout )
		{
			// Stored user info and the IM session are cleared before the login screen opens, so it
			// starts signed out.
			AppManager.getInstance().getUserDbHelper().clearUserInfo();
			AppManager.getInstance().getImManager().logout();
			XGPushManager.registerPush(getApplicationContext(),"*");
			Intent intent = new Intent();
	    	intent.setClass(this,LoldkLoginActivity.class);
	    	this.startActivity(intent);

			// Login is started first and only then are the routed activities closed, so the task
			// is left with the login screen.
			AppManager.getInstance().getAppRouter().finishAllActivities();
		}
		else if (v.getId() == R.id.bangding_gameinfo)
		{
			Intent intent = new Intent();
	    	intent.setClass(this,GameInfoActivity.class);
	    	this.startActivity(intent);
		}
		else if (v.getId() == R.id.about)
		{
			Intent intent = new Intent();
			intent.setClass(this, CommonWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("weburl", "http://www.about-page.example/about.html");
			intent.putExtra("bundle", bundle);
			this.startActivity(intent);
			
		}
	}
	@Override
	public void onStop() 
	{
		// Asks for a garbage collection each time the screen stops; the JVM may ignore the hint.
		System.gc();
		super.onStop();
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key mirrors the title back button: an empty OK result, then
			// finish.
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		switch(resultCode)
		{
			case Activity.RESULT_OK:
			{
				// Reloads straight from the user DB helper rather than reading the returned
				// extras; their presence only acts as the signal that something changed.
				if(data.getExtras() != null)
				{
					String userName = AppManager.getInstance().getUserDbHelper().userName;
		            userNameText.setText(userName == null?"请登陆":userName);
		            
					String imageUrl = AppManager.getInstance().getUserDbHelper().userHeadImgUrl;
					if(imageUrl != null)
					{
						userAvatar.setNetImage(imageUrl);
					}
					
					Log.i("AppSettingActivity", "onActivityResult:");
				}
			}
			break;
		}
    }
}
