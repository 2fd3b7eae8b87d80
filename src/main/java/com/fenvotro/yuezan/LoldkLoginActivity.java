/*
 * Lets a user log in with a name and password or open registration, and on success stores the
 * returned profile and opens the main screen. attemptLogin checks that both fields are non-empty;
 * login() then shows a loading dialog and posts a JSON body through the native HTTP helper, with
 * this activity as the event sink. OnNativeHttpRequestCompleted parses the response into the user
 * db helper's draft fields, saves them with the id and token, and calls onLoginSuccess; request or
 * parse errors call showLoginFailure. Both outcomes dismiss the dialog kept in loadingDialog. A
 * registration result of "true" also goes straight to onLoginSuccess.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoldkLoginActivity 
extends BaseStatusBarActivity
implements View.OnClickListener, YzCommonEvent
{
	/** ui components. */
	private RelativeLayout rootLayout;
	private Button loginButton;
	private Button registerButton;
	private Button findPasswordButton;
	private EditText usernameField;
	private EditText passwordField;
	
	/** login dialog. */
	private Dialog loadingDialog = null;
	
	/** keyboard watcher.*/
	private KeyboardVisibilityWatcher keyboardWatcher = 
			new KeyboardVisibilityWatcher();
	
	/** last time user click back. */
	protected long lastBackTime = 0;
	/** time interval to back. */
	protected long backExitInterval = 3000;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		rootLayout = (RelativeLayout) findViewById(R.id.button_login_root);
		
		// applyBackground needs rootLayout, so it runs only after rootLayout is found.
		applyBackground();
		bindViews();
		
		keyboardWatcher.addKeyboardListener(this, new KeyboardVisibilityWatcher.KeyboardListener() {
			
			@Override
			public void onKeyboardVisibilityChanged(boolean visible) {
				Log.i("RegisterActivity", "keyboard:" + visible);
			}
		});
		
		AppManager.getInstance().getAppRouter().addActivity(this);
	}
	
	@SuppressLint("NewApi")
	public void applyBackground()
	{
		File root = getExternalFilesDir(null);
		if(!root.exists())
		{
			root.mkdirs();
		}
		String path = null;
		Log.i("LoldkLoginActivity", "SetBackGround path:" + path);
		Drawable drawable;
		if(path == null)
		{
			drawable = getResources().getDrawable(R.drawable.login_bg2);
		}
		else
		{
			drawable = Drawable.createFromPath(path);
		}
		// setBackground exists from API 16 on. Older versions use setBackgroundDrawable, which is
		// why the method carries the NewApi suppression.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			rootLayout.setBackground(drawable);
		}else {
			rootLayout.setBackgroundDrawable(drawable);
		}
	}
	
	private void bindViews()
	{
		loginButton = (Button) findViewById(R.id.button_login_login);
		loginButton.setOnClickListener(this);
		
		registerButton = (Button) findViewById(R.id.button_login_register);
		registerButton.setOnClickListener(this);
		
		findPasswordButton = (Button) findViewById(R.id.button_login_findpw);
		findPasswordButton.setOnClickListener(this);
		
		usernameField = (EditText) findViewById(R.id.edittext_login_username);
		passwordField = (EditText) findViewById(R.id.edittext_login_password);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.button_login_login:
			attemptLogin();
			break;
		case R.id.button_login_register:
			openRegister();
			break;
		case R.id.button_login_findpw:
			openFindPassword();
			break;
		default:
			break;
		}
	}
	
	private void attemptLogin()
	{
		Log.i("LoldkLoginActivity", "login activity click login");
		String username = usernameField.getText().toString();
		Log.i("LoldkLoginActivity", "username:" + username);
		String password = passwordField.getText().toString();
		// Empty input never reaches the network; whitespace-only input does, since only length is
		// checked.
		if(username.length() == 0 || password.length() == 0)
		{
			Toast.makeText(this, "用户名密码不为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		login(username, password);
	}
	
	private void openRegister()
	{
		Log.i("LoldkLoginActivity", "login activity click register");
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		// Request code 1 is not checked on return; onActivityResult looks only at the result code
		// and the "info" extra.
		startActivityForResult(intent, 1);
	}
	
	private void openFindPassword()
	{
		Log.i("LoldkLoginActivity", "login activity click find password");
		
	}
	
	private void login(String userName, String password)
	{
		showLoadingDialog();
		JSONObject params = new JSONObject();
		try{
			// The typed name and password are stored on the user db helper first, and the request
			// body's login_name and password are built from those fields.
			AppManager.getInstance().getUserDbHelper().draftPhoneNum = userName;
			AppManager.getInstance().getUserDbHelper().password = password;
			params.put("login_name", AppManager.getInstance().getUserDbHelper().draftPhoneNum);
			params.put("password", AppManager.getInstance().getUserDbHelper().password);
		}catch(JSONException e)
		{
			e.printStackTrace();
			showLoginFailure();
			return;
		}
		String urlAddr = AppManager.getInstance().getApiUrls().getUrl(
				AppManager.getInstance().getApiUrls().loginUrlKey);
		// The call returns before any response. The outcome arrives on this object through
		// OnNativeHttpRequestCompleted or OnNativeHttpRequestError.
		YzCommonNative.getCommon().httpPostRequest(urlAddr, 
                        params.toString(), this, false);
	}
	
	private void showLoginFailure()
	{
		// Nulling the field after dismiss lets this and onLoginSuccess both run without dismissing
		// the same dialog twice.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		Toast.makeText(this, "登陆失败！", Toast.LENGTH_SHORT).show();
	}
	
	public void onLoginSuccess()
	{
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Reads userToken from the user db helper, so the token must already be set. The cookie is
		// set before the IM login and before the main screen starts.
		CommonFunction.setLoginCookie(this, "http://api.appservice.example", 
				 AppManager.getInstance().getUserDbHelper().userToken);
		AppManager.getInstance().getImManager().login();
		
		Intent intent = new Intent();
		intent.setClass(this, LoldkMainActivity.class);
		startActivity(intent);
		
		AppManager.getInstance().getAppRouter().popActivity();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled, and it needs data with an "info" extra. Only the exact string
		// "true" counts as a login.
		switch (resultCode) {
        case RESULT_OK:
        	Bundle extras = data.getExtras();
            String info = extras.getString("info");
            Log.i("RegisterActivity", "onActivityResult:" + info);
            if(info.equals("true"))
            {
            	onLoginSuccess();
            }
            break;
        default:
            break;
		}
	}
	
	@Override
	public void OnNativeDownError(long taskid, int errcode)
	{
		Log.i("LoldkLoginActivity", "OnNativeDownError:"
                + "taskid:" + taskid + " errorcode:" + errcode);
	}
	
	@Override
	public void OnNativeDownCompleted(long taskid)
	{
		Log.i("LoldkLoginActivity", "OnNativeDownCompleted:" + taskid);
	}
	
	@Override
	public void OnNativeHttpRequestError(long taskid, int errcode, 
			String content)
	{
		Log.i("LoldkLoginActivity", "OnNativeHttpRequestError:" + 
                taskid + " errorcode:" + errcode);
		showLoginFailure();
	}
	
	@Override
	public void OnNativeHttpRequestCompleted(long taskid, String response)
	{
		Log.i("LoldkLoginActivity", "OnNativeHttpRequestCompleted:" 
				+ taskid);
		String id;
		String token;
		try{
			JSONObject login = new JSONObject(response);
			id = login.getString("id");
			token = login.getString("token");
			AppManager.getInstance().getUserDbHelper().draftUserName = 
					CommonFunction.identity(login.getString("name"));
			AppManager.getInstance().getUserDbHelper().draftBirthday = 
					login.getString("birthday");
			// Any value other than exactly "M" is stored as 女.
			if(login.getString("sex").equals("M"))
			{
				AppManager.getInstance().getUserDbHelper().draftSex = "男";
			}else{
				AppManager.getInstance().getUserDbHelper().draftSex = "女";
			}
			JSONObject zoneObj = login.getJSONObject("game_zone");
			AppManager.getInstance().getUserDbHelper().draftGameZone = zoneObj.getString("name");
			// The zone id arrives as a string and is parsed. A non-numeric id throws
			// NumberFormatException, which the JSONException handler below does not catch.
			AppManager.getInstance().getUserDbHelper().draftGameZoneId = Integer.parseInt(zoneObj.getString("id"));
			AppManager.getInstance().getUserDbHelper().draftGameId = login.getString("game_role");
			AppManager.getInstance().getUserDbHelper().draftPhoneNum = login.getString("phone");
			AppManager.getInstance().getUserDbHelper().draftHeadImgUrl = login.getString("head_img");
			AppManager.getInstance().getUserDbHelper().draftImId = login.getString("im_id");
			AppManager.getInstance().getUserDbHelper().draftImPw = login.getString("im_pw");
			// Saving happens only after every key has parsed. A missing key jumps to the catch
			// before saveDraftUserInfo, though draft fields set earlier stay on the helper.
			AppManager.getInstance().getUserDbHelper().saveDraftUserInfo(id, token);
		}catch(JSONException e)
		{
			e.printStackTrace();
			showLoginFailure();
			return;
		}
		onLoginSuccess();
	}
	
	@Override
  public void onResume() {
      super.onResume();
      MobclickAgent.onPageStart("loginpage");
      MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd("loginpage");
      MobclickAgent.onPause(this);
  }
	
	public void showLoadingDialog()
	{
		// Each call builds a new dialog and overwrites loadingDialog, so only the latest one can
		// be dismissed by the result handlers.
		loadingDialog = new Dialog(this, R.style.loadingdialogtheme);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_loading_layout, null);
		TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
		loadingText.setText("正在登陆中...");
		loadingDialog.setContentView(view);
		loadingDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curBackTime = System.currentTimeMillis();
			
			Log.i("back", "back time:" + curBackTime + " lastbacktime:" + lastBackTime);
			
			// Example: presses at 10000 and 12000 ms differ by 2000, under 3000, so the second
			// passes to super. A press at 14000 after one at 10000 differs by 4000, shows the hint
			// again and resets lastBackTime.
			if (curBackTime - lastBackTime < backExitInterval) {
				result = super.onKeyDown(keyCode, event);
			}
			else {
				lastBackTime = curBackTime;
				Toast.makeText(this, "再次点击返回，退出应用！", Toast.LENGTH_SHORT).show();
				
				result = true;
			}
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	public void onStop(){
		// Only requests a collection as the activity stops; the runtime may ignore it.
		System.gc();
		super.onStop();
	}

}
