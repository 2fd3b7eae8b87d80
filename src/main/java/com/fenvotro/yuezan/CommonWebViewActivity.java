/*
 * Hosts a web page in a WebView, configured from a "bundle" extra that must carry "weburl" and may
 * set name, title and isTools. JavaScript calls on the "loldk" object reach this activity through
 * the SessionStore methods. The URL-tracking client reports each load to onUrlLoad, which shows
 * the share button only on result pages. A page's image file input opens the system chooser, and
 * onActivityResult returns the picked URI to whichever WebView callback is waiting.
 */
package com.fenvotro.yuezan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.common.ShareDialog;
import com.fenvotro.core.AppManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

@SuppressLint("SetJavaScriptEnabled")
public class CommonWebViewActivity extends BaseStatusBarActivity  implements View.OnClickListener,
						SessionStore,UrlOverrideWebViewClient.UrlListener
{
	/**
	 * Identifies the image chooser result in onActivityResult; every chooser launch here uses it.
	 */
	private final static int FILE_CHOOSER_REQUEST_CODE = 1000;
	
	private String url = null;
	private WebView webView = null;
	/**
	 * Calls onUrlLoad on each page load and keeps lastUrl, which share() uses as the address to
	 * share.
	 */
	private UrlOverrideWebViewClient webViewClient = new UrlOverrideWebViewClient();
	private Button titleBackButton = null;
	private Button shareButton = null;
	/**
	 * Used as the analytics page name in onResume and onPause. onCreate replaces this default with
	 * the bundle's "name" value.
	 */
	private String name = "commonwebviewinit";
	private boolean notShowShare = false;
	
	private LoldkWebJSClient jsClient = new LoldkWebJSClient();
	/**
	 * Filled by the older single-file chooser hooks. filePathCallbacks is filled by the Android
	 * 5.0 onShowFileChooser API. onActivityResult answers whichever one is set and then clears it.
	 */
	private ValueCallback<Uri> filePathCallback = null;
	private ValueCallback<Uri[]> filePathCallbacks = null;
	private TextView titleText = null;
	
	private boolean isTools = false;
	/**
	 * Copied from the bundle title and used in the non-tools share text.
	 */
	private String shareTitle = null;
	
	private ShareDialog shareDialog = null;
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview_layout);
        titleText = (TextView)findViewById(R.id.common_title_text);
        webView = (WebView)findViewById(R.id.common_webView);
        webViewClient.listener = this;
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient()
        {

        	@Override
        	public boolean onJsAlert(WebView view, String url,String message, JsResult result) 
        	{
        		// Alerts get the WebView's default handling.
        		return super.onJsAlert(view, url, message, result);
        	}
        	
        	 @Override
        	 public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
        			 FileChooserParams fileChooserParams) 
        	 {
        		 Log.i("CommonWebViewActivity","open 5.0:");
        		 // Returning true tells the WebView that this activity will answer the callback.
        		 // If it is never answered, the page cannot open the chooser again.
        		 filePathCallbacks = filePathCallback;
                 Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
                 intent.addCategory(Intent.CATEGORY_OPENABLE);
                 intent.setType("image/*");
                 
                 CommonWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "请选择一张图片"),FILE_CHOOSER_REQUEST_CODE);
                 return true;
        	 }
        	 // Legacy file chooser callbacks of the WebView
        	 public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture)
        	 {
        		 // These methods carry no @Override because they are not in the public
        		 // WebChromeClient API; older WebViews find them by signature. All three do the
        		 // same thing, and the newest callback replaces any earlier one.
        		 Log.i("CommonWebViewActivity","open 1:");
                 CommonWebViewActivity.this.filePathCallback = filePathCallback;
                 Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
                 intent.addCategory(Intent.CATEGORY_OPENABLE);
                 intent.setType("image/*");
                 startActivityForResult(Intent.createChooser(intent, "请选择一张图片"),FILE_CHOOSER_REQUEST_CODE);
        	 }
        	 
        	public void openFileChooser(ValueCallback<Uri> filePathCallback,String acceptType)
        	{
        		Log.i("CommonWebViewActivity","open 2:");
                CommonWebViewActivity.this.filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "请选择一张图片"),FILE_CHOOSER_REQUEST_CODE);
			}
       
        	public void openFileChooser(ValueCallback<Uri> filePathCallback) 
        	{
        		Log.i("CommonWebViewActivity","open 3:");
                CommonWebViewActivity.this.filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "请选择一张图片"),FILE_CHOOSER_REQUEST_CODE);
        	 }
        	
        });
        // Routes calls on the JavaScript object to this activity's SessionStore methods: setToken,
        // setUserId, getValue and getToken.
        this.jsClient.setWebInterface(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pages cannot load local files through the WebView; picked images arrive only through the
        // chooser callbacks.
        webView.getSettings().setAllowFileAccess(false);
        Log.i("CommonWebViewActivity","open 5:");
        // Pages reach the interface under the JavaScript name "loldk".
        webView.addJavascriptInterface(this.jsClient, "loldk");
        titleBackButton = (Button)findViewById(R.id.common_titleback);
        titleBackButton.setOnClickListener(this);
        shareButton = (Button)findViewById(R.id.common_tittle_share);
        shareButton.setOnClickListener(this);
        Bundle  bundle = this.getIntent().getBundleExtra("bundle");
        // The bundle is read without a null check, so every caller must pass "bundle" with a
        // "weburl". For example, the settings screen passes only weburl, leaving title unset and
        // isTools false.
        url = bundle.getString("weburl");
        notShowShare = bundle.getBoolean("notshowshare",false);
        name = bundle.getString("name" );
        isTools = bundle.getBoolean("isTools" , false);
        String title = bundle.getString("title" );
        shareTitle = title;
        if (title != null)
        {
        	titleText.setText(title);
        	titleText.setVisibility(View.VISIBLE);
        }
        
        Log.i("CommonWebViewActivity", "name " + name);
    	// The share button always starts hidden; only onUrlLoad can show it.
    	shareButton.setVisibility(View.INVISIBLE);
       
        webView.loadUrl(url);
        
        AppManager.getInstance().getAppRouter().addActivity(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.common_titleback:
			{
				AppManager.getInstance().getAppRouter().popActivity();
			}
			break;
			
			case R.id.common_tittle_share:
			{
				share();
			}
			break;
		}
	}

	@Override
	public void onUrlLoad(String url) 
	{
		Log.i("webdebug", "show url:" + url);
		// Each load decides again: a URL containing "result=true" shows the share button, and any
		// other URL hides it, including a later navigation away from a result page.
		if (url.indexOf("result=true") != -1)
		{
			shareButton.setVisibility(View.VISIBLE);
		}
		else
		{
			shareButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void share()  
	{
		String currentUrl = webViewClient.lastUrl;
		String shareUrl = null;
		// Adds the share marker as the first query parameter or as an extra one. Example: "p/q"
		// becomes "p/q?from=share", and "p/q?x=1" becomes "p/q?x=1&from=share".
		if (currentUrl.indexOf("?") < 0)
		{	
			shareUrl = currentUrl  + "?from=share";
		}
		else
		{
			shareUrl = currentUrl  + "&from=share";
		}
		
		// A new dialog is built on every share, with the launcher icon as the image.
		shareDialog = new ShareDialog(this);
		UMImage image = new UMImage(this, R.drawable.ic_launcher);
		shareDialog.setActivity(this);
		// Tools pages get a fixed result-sharing title and text. Other pages name the share after
		// the bundle title, which shows as "null" in the text when no title was passed.
		if (isTools)
		{
			shareDialog.setShareTitle("《约赞》的工具分享");
			shareDialog.setShareText("我的查询结果");
		}
		else
		{
			shareDialog.setShareTitle("来自《约赞》的分享");
			shareDialog.setShareText("约赞分享-" + this.shareTitle);
		}
		shareDialog.setShareUrl(shareUrl);
		shareDialog.setShareMedia(image);
		shareDialog.show();
		
	} 
	
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart(name);
		MobclickAgent.onResume( this);
	}
	
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd(name);
		MobclickAgent.onPause( this);
	}
	
	@Override
	public void setToken(String token) 
	{
		// 输出一个报警通知
		Log.i("CommonWebViewActivity","showToast:" + token);
		// Called from page script. Despite its name, it only shows the passed string as a long
		// toast.
		Toast.makeText(this, token,
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void setUserId(String url) 
	{
		Log.i("webdebug", "show url:" + url);
		Intent intent = new Intent();
		intent.setClass(this, CommonWebViewActivity.class);
		Bundle bundle = new Bundle();
		// The page supplies a path that is appended to a fixed base address. A new instance of
		// this screen opens it with its own analytics name, stacked on top of the current one.
		bundle.putString("weburl", "http://api.web-service.example" + url);
		bundle.putString("name", "webview_to_webview");
		intent.putExtra("bundle", bundle);
		this.startActivity(intent);
	}
	@Override
	public String getValue(String key, String defaultValue) 
	{
		// Returns null for every key, ignoring the supplied default.
		return null;
	}
	
	@Override
	public String getToken() 
	{
		// Returns the URL this screen was opened with, not lastUrl after later navigation.
		return url;
		 
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Child views are removed before destroy to free the WebView once the activity is gone.
		webView.removeAllViews();
		webView.destroy();
		System.gc();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back leaves the screen through the router rather than stepping back through the
			// WebView's history.
			AppManager.getInstance().getAppRouter().popActivity();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		if (requestCode == FILE_CHOOSER_REQUEST_CODE)
		{
			Uri uri = null;
			// A cancelled chooser or a missing intent gives a null URI, which still has to be sent
			// to the waiting callback.
			if (data != null && resultCode == Activity.RESULT_OK)
			{
				uri = data.getData(); 
			}
			if (uri == null)
			{
				if (this.filePathCallbacks != null)
				{
					// Sending null ends the pending request so the page can open the chooser
					// again. Clearing the field keeps a later result from reaching an old
					// callback.
					this.filePathCallbacks.onReceiveValue(null);
					this.filePathCallbacks = null;
				}
				
				if (this.filePathCallback != null)
				{
					Uri uri1 = null;
					this.filePathCallback.onReceiveValue(uri1);
					this.filePathCallback = null;
				}
			}
			else
			{
				if (this.filePathCallbacks != null)
				{
					// The newer API expects an array, so the single picked URI is wrapped in a
					// one-element array.
					Uri[] uris = new Uri[1];
					uris[0] = uri;
					this.filePathCallbacks.onReceiveValue(uris);
					this.filePathCallbacks = null;
				}
				
				if (this.filePathCallback != null)
				{
					this.filePathCallback.onReceiveValue(uri);
					this.filePathCallback = null;
				}
			}
		}
	}
}
