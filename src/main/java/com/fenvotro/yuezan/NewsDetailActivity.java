/*
 * Shows one news article in a JavaScript-enabled web view, with a bottom bar for posting a
 * follow-up post or a reply comment, a praise toggle, a share dialog and full-screen video. The
 * launching bundle picks one of two modes: a direct page URL with its metadata, or only a news id,
 * in which case the details are fetched first and the page loads when they arrive. Each network
 * call stores its returned id in a field, and the shared completion and error callbacks route
 * results by matching that id. The page calls into the activity through getValue, and the activity
 * answers through javascript:callbackFromApp. Counts of added posts and praises go back to the
 * caller on back navigation.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.common.FullScreenVideoDialog;
import com.fenvotro.common.ShareDialog;
import com.fenvotro.common.XDWebView;
import com.fenvotro.common.XDWebView.OnScrollChangedCallback;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.GreatManager.GreatType;
import com.fenvotro.core.RelayRequester.RelayCtype;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.umeng.socialize.UMShareAPI;

import cuneyt.example.com.gifview.Utils.GifView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, web-view scroll callback, page bridge (SessionStore) and native
 * network callback (YzCommonEvent), so every async result lands on this instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends BaseStatusBarActivity implements OnClickListener ,OnScrollChangedCallback,SessionStore,YzCommonEvent {
	private String webUrl=null;
	private XDWebView webView=null;
	/**
	 * Installed on the web view in onCreate, so all page navigation goes through this client.
	 */
	private UrlOverrideWebViewClient webClient=new UrlOverrideWebViewClient();

	private Button titleBackButton=null;
	private Button shareButton=null;
	private Button greatButton=null;
	private TextView sendCommentButton=null;
	private TextView relayListButton=null;
	private String pageName="init";
	
	private int newsId=0;
	
	/**
	 * Exposed to page script under the name "loldk"; onCreate points it back at this activity, so
	 * page calls arrive in getValue.
	 */
	private LoldkWebJSClient jsClient=new LoldkWebJSClient();
	
	private EditText commentEditText=null;

	/**
	 * Both request ids use -1 to mean "nothing in flight". sendComment refuses to send while its
	 * id is set, and the completion or error callback resets it, so each kind allows one pending
	 * request at a time.
	 */
	private long relayRequestId=-1l;
	private long commentRequestId=-1l;
	private boolean notShowShare=false;
	private boolean notGreat=false;
	private boolean notRelayList=false;
	private View maskView=null;
	private ImageView inputIcon=null;
	/**
	 * True only when the caller passed notrelaylist. After a successful post, true reloads the
	 * page in place; false opens the relay list screen instead.
	 */
	private boolean relayListHidden=false;
	private KeyboardVisibilityWatcher keyboardWatcher=new KeyboardVisibilityWatcher();
	/**
	 * Set by showAddCommentInput when the page asks to reply. While true, Send posts a reply to
	 * followId rather than a new post on the news item. Hiding the keyboard clears it.
	 */
	private boolean replyingComment=false;
	private int followId=-1;
	/**
	 * Keeps the sent reply text so the success callback can pass it to the page; the edit box has
	 * already been cleared by then.
	 */
	private String pendingComment=null;
	
	/**
	 * Running totals reported to the caller on back. addedRelayCount counts successful posts here
	 * plus those reported from the relay list screen; greatCount is a net +1/-1 per praise toggle.
	 */
	private int addedRelayCount=0;
	private int greatCount=0;
	private int listPosition=0;
	private int relayCount=0;
	private String newsTitle=null;
	private String shareUrl=null;
	private String shareImage=null;
	private String shareInfo=null;
	
	/**
	 * Id-only launch: the page URL, title, share fields and post count are unknown until
	 * loadNewsDetail returns.
	 */
	private boolean onlyIdMode=false;
	
	private LinearLayout talkViewLayout=null;
	private GifView loadingGif=null;
	private RelativeLayout loadingLayout=null;
	private LinearLayout detailLayout= null;
	
	private FrameLayout fullViewLayout;
	private LinearLayout normalLayout;
	private View unusedView;
	private FrameLayout normalViewLayout;
    private CustomViewCallback videoCallback;
	/**
	 * Id of the pending detail fetch, or -1. A parse failure sets it back to the request id so the
	 * error path can match it.
	 */
	private long loadRequestId = -1L;
	private ShareDialog shareDialog = null;
	private FullScreenVideoDialog fullScreenDialog = null;
	/**
	 * Guards enterFullScreen against opening a second dialog while one is shown; the dismiss
	 * listener clears it.
	 */
	private boolean fullScreenShowing = false;
	private int keyboardHeight = 0;

	/**
	 * Binds views and listeners, reads the launch bundle, then either loads the page URL at once
	 * or shows the loading overlay and fetches details by id. The keyboard watcher shows the mask
	 * while input is open and resets reply mode when it closes.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail_layout);
		fullViewLayout = (FrameLayout) findViewById(R.id.video_fullView);
		normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
		normalViewLayout = (FrameLayout) findViewById(R.id.normal_view_layout);
		inputIcon=(ImageView)findViewById(R.id.icon_input_comment);
		
		webView=(XDWebView)findViewById(R.id.news_detail_webView);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Scroll events drive onScrollChanged, which shows or hides the comment bar.
		webView.setOnScrollChangedCallback(this);
        jsClient.setWebInterface(this);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(
				jsClient, "loldk");
		
		titleBackButton=(Button)findViewById(R.id.news_detail_titleback);
		titleBackButton.setOnClickListener(this);
		
		shareButton=(Button)findViewById(R.id.news_detail_tittle_share);
		shareButton.setOnClickListener(this);
		
		greatButton=(Button)findViewById(R.id.button_talk_greate);
		greatButton.setOnClickListener(this);
		
		sendCommentButton=(TextView)findViewById(R.id.button_talk_view);
		sendCommentButton.setOnClickListener(this);
		
		relayListButton=(TextView)findViewById(R.id.news_detail_tittle_relaylist);
		relayListButton.setOnClickListener(this);
		
		commentEditText=(EditText)findViewById(R.id.edittext_talk_view);
		loadingLayout=(RelativeLayout)findViewById(R.id.xdloadinglayout);
		loadingGif=(GifView)this.findViewById(R.id.gif_loading);
		detailLayout=(LinearLayout)this.findViewById(R.id.news_detail_layout);
		talkViewLayout=(LinearLayout)this.findViewById(R.id.news_talkview_layout);
		maskView=findViewById(R.id.news_mask);
		maskView.setVisibility(View.GONE);
		maskView.setClickable(false);
		// A tap on the mask only hides the keyboard; the keyboard watcher then hides the mask and
		// clears reply state.
		maskView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
			}
			
		});
		// Focus switches the bar into editing mode: the Send button is shown and the text colour
		// and input icon change. Losing focus restores them and hides Send.
		commentEditText.setOnFocusChangeListener( new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					commentEditText.setTextColor(Color.parseColor("#00b5dc"));
					sendCommentButton.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("drawable://2130838131",inputIcon);
					
				}
				else{
					commentEditText.setTextColor(Color.parseColor("#606060"));
					sendCommentButton.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage("drawable://2130838013",inputIcon);
				}
			}
		});
		
		// Assumes the caller always puts a "bundle" extra; without it this throws on the next
		// line.
		Bundle bundle=getIntent().getBundleExtra("bundle");
		onlyIdMode=bundle.getBoolean("openonlyid");
		
		// In id-only mode, share and the relay list stay unclickable until the detail fetch fills
		// in shareUrl and the post count; showShareDialog would fail on a null shareUrl. The
		// loading overlay listens for taps but stays unclickable until a fetch error turns it into
		// a retry button.
		if(onlyIdMode){
			newsId=bundle.getInt("newsid");
			notGreat=false;
			notGreat=false;
			notRelayList=false;
			relayListButton.setText(String.valueOf(0) + "跟帖");
			relayListButton.setClickable(false);
			shareButton.setClickable(false);
			loadingLayout.setOnClickListener(this);
			loadingLayout.setClickable(false);
		}
		else{
			webUrl=bundle.getString("weburl");
			// With no "shareurl" key, sharing falls back to the page URL itself.
			shareUrl=bundle.getString("shareurl", webUrl);
			listPosition=bundle.getInt("position", -1);
			relayCount=bundle.getInt("relaycount",0);
			newsId=bundle.getInt("newsid");
			pageName="news"+newsId;
			newsTitle=bundle.getString("newstitle");
			notShowShare=bundle.getBoolean("notshowshare", false);
			shareImage=bundle.getString("shareimage");
			shareInfo=bundle.getString("shareinfo");
			
			if(notShowShare){
				shareButton.setVisibility(View.INVISIBLE);
			}
			notGreat=bundle.getBoolean("notgreate", false);
			if(notGreat){
				greatButton.setVisibility(View.GONE);
			}
			notRelayList=bundle.getBoolean("notrelaylist",  false);
			if(notRelayList){
				relayListButton.setVisibility(View.INVISIBLE);
				relayListHidden=true;
			}
			else{
				relayListButton.setText(String.valueOf(relayCount) + "跟帖");
			}
			
			// Looks up whether this news id is in the local praised map to pick the button's
			// initial state; toggleGreat keeps the map and the button in step afterwards.
			if(AppManager.getInstance().getUserDbHelper().praisedNewsMap.get(newsId)!=null){
				greatButton.setBackgroundResource(R.drawable.greate_hasgreat);
			}
			else{
				greatButton.setBackgroundResource(R.drawable.greate_notgreat);
			}
			
			webView.loadUrl(webUrl);
		}

		// Runs on every keyboard show and hide. Hiding leaves reply mode, clears the typed reply
		// and restores the post hint, so a half-written reply is discarded rather than sent as a
		// new post.
		keyboardWatcher.addKeyboardListener(this, new KeyboardVisibilityWatcher.KeyboardListener(){
			@Override
			public void onKeyboardVisibilityChanged(boolean visible) {
				Log.i("NewsDetailActivity", "keyboard:"+visible);
				if(!visible){
					if(replyingComment){
						replyingComment=false;
						commentEditText.setText("");
						commentEditText.setHint("写跟帖");
					}
					commentEditText.clearFocus();
					maskView.setVisibility(View.GONE);
					maskView.setClickable(false);
				}
				else{
					maskView.setVisibility(View.VISIBLE);
					maskView.setClickable(true);
				}
			}
		});
		
		// The loading overlay and GIF show only while the id-only fetch is pending; otherwise the
		// GIF is paused and hidden.
		if(onlyIdMode){
			loadingLayout.setVisibility(View.VISIBLE);
			loadingGif.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.INVISIBLE);
			this.loadNewsDetail();
		}
		else{
			loadingLayout.setVisibility(View.GONE);
			loadingGif.setPaused(true);
			loadingGif.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
		}
		AppManager.getInstance().getAppRouter().addActivity(this);
	}

	/**
	 * Builds the detail URL by appending the numeric id to the base URL, e.g. id 42 gives
	 * base+"42". The result arrives in OnNativeHttpRequestCompleted under loadRequestId.
	 */
	private void loadNewsDetail(){
		String url=AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getNewsBase_id)+newsId;
		loadRequestId=YzCommonNative.getCommon().httpGetRequest(url,this);
	}
	
	/**
	 * Reads reply mode before hiding the keyboard, because hiding triggers the watcher, which
	 * clears replyingComment. Empty text sends nothing. A reply needs a followId other than -1.
	 * Either kind is refused with a toast while one of that kind is still in flight.
	 */
	private void sendComment(){
		boolean addrelay=!replyingComment;
		commentEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		String submitMsg=commentEditText.getText().toString();
		if(submitMsg.length()!=0){
			if(!addrelay){
				Log.i("NewsDetailActivity","addComment newsid:"+newsId+" follow:"+followId+" msg:"+submitMsg);
				if(this.commentRequestId!=-1l){
					Toast.makeText(this,"正在提交评论，请稍候",Toast.LENGTH_SHORT).show();
					return;
				}
				if(this.followId!=-1)
				{
					pendingComment=submitMsg;
					this.commentRequestId=AppManager.getInstance().getMessageManager().postFeedContent(this.followId,submitMsg,this);
				}
			}
			else{
				Log.i("NewsDetailActivity","relay newsid:"+newsId+" msg:"+submitMsg);
				if(this.relayRequestId!=-1l){
					Toast.makeText(this,"正在提交跟帖，请稍候",Toast.LENGTH_SHORT).show();
					return;
				}
				this.relayRequestId=AppManager.getInstance().getMessageManager().postRelay(RelayCtype.YzRelayCtype_news,newsId,submitMsg,this);			
			}
		}
	}

	/**
	 * Entered from page script with the id of the comment being replied to. Clears the box,
	 * switches the hint to comment wording and turns on reply mode after the keyboard is
	 * requested, so the next Send posts a reply to followid.
	 */
	private void showAddCommentInput(int followid){
		Log.i("NewsDetailActivity","doAddComment followid:"+followid+" newsid:"+newsId);
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		commentEditText.requestFocus();
		commentEditText.findFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEditText,0);
		commentEditText.setText("");
		commentEditText.setHint("写评论");
		replyingComment=true;
		followId=followid;	
		Log.i("NewsDetailActivity","doAddComment2 followid:"+followid+" newsid:"+newsId);
	}
	
	/**
	 * Praise toggle. The local map is updated at once, without waiting for the server call, so the
	 * button and greatCount change on each tap. Two taps return greatCount to where it started.
	 */
	private void toggleGreat(){
		if(AppManager.getInstance().getUserDbHelper().praisedNewsMap.get(newsId)!=null){
			AppManager.getInstance().getGreatManager().deleteGreat(GreatType.YzGreateCtype_news, newsId,this);
			AppManager.getInstance().getUserDbHelper().praisedNewsMap.remove(newsId);
			greatCount--;
			greatButton.setBackgroundResource(R.drawable.greate_notgreat);
		}
		else{
			AppManager.getInstance().getGreatManager().addGreat(GreatType.YzGreateCtype_news, newsId,this);
			AppManager.getInstance().getUserDbHelper().praisedNewsMap.put(newsId,1);
			greatCount++;
			greatButton.setBackgroundResource(R.drawable.greate_hasgreat);
		}
	}
	
	/**
	 * Opens the relay list with request code 990, so onActivityResult can add the posts made there
	 * to the count. The notshowshare, notgreate and notrelaylist flags hide those controls on the
	 * opened screen.
	 */
	private void openRelayList(){
		Intent relayListIntent=new Intent();
		relayListIntent.setClass(this, NewsCommentActivity.class);
		Bundle bundle = new Bundle();
		// The list URL is the relay-list base plus "news/" and the id, e.g. base+"news/42".
		String weburl=AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().relayListName)+"news/"+newsId;
		
		Log.i("NewsDetailActivity","showrelaylist:"+weburl);
		bundle.putString("weburl", weburl);
		bundle.putString("shareurl", shareUrl);
		bundle.putString("shareimage", shareImage);
		bundle.putString("news_id", Integer.toString(newsId));
		bundle.putString("newstitle", newsTitle);
		bundle.putString("shareinfo", shareInfo);
		bundle.putBoolean("notshowshare", true);
		bundle.putBoolean("notgreate", true);
		bundle.putBoolean("notrelaylist", true);
		relayListIntent.putExtra("bundle", bundle);
		this.startActivityForResult(relayListIntent,990);
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.button_talk_view:
			sendComment();
			break;
		case R.id.news_detail_tittle_share:
			showShareDialog();
			break;
		case R.id.button_talk_greate:
			toggleGreat();
			break;
		case R.id.news_detail_titleback:
			Intent data= new Intent();
			data.putExtra("addrelaycout", addedRelayCount);
			data.putExtra("addgreatecount", greatCount);
			data.putExtra("newsid", newsId);
			data.putExtra("position", listPosition);
			data.putExtra("type", "newsitem");
			setResult(RESULT_OK, data);
			AppManager.getInstance().getAppRouter().popActivity();
			break;
		case R.id.news_detail_tittle_relaylist:
			openRelayList();
			break;
		case R.id.xdloadinglayout:
			// Retry after a failed detail fetch; it becomes unclickable again so repeated taps
			// don't start overlapping fetches.
			loadingLayout.setClickable(false);
			this.loadNewsDetail();
			break;
		}
	}
	
	/**
	 * Builds a new share dialog on each call. A from=share marker is appended with "?" or "&"
	 * depending on whether the URL already has a query, e.g. ".../a" becomes ".../a?from=share"
	 * and ".../a?x=1" becomes ".../a?x=1&from=share".
	 */
	public void showShareDialog() {
		Log.i("NewsDetailActivity", "createShareDialog");
		String shareUrlFrom = null;
		if (shareUrl.indexOf("?") < 0) {
			shareUrlFrom = shareUrl + "?from=share";
		} else {
			shareUrlFrom = shareUrl + "&from=share";
		}
		shareDialog = new ShareDialog(this);
		com.umeng.socialize.media.UMImage media = new com.umeng.socialize.media.UMImage(this, shareImage);
		shareDialog.setActivity(this);
		shareDialog.setShareTitle(newsTitle);
		shareDialog.setShareText(shareInfo);
		shareDialog.setShareUrl(shareUrlFrom);
		shareDialog.setShareMedia(media);
		shareDialog.show();
	}
	
	/**
	 * Page-requested full-screen video: hides the normal layout, detaches the web view from its
	 * container, saves the window attributes, goes full-screen and landscape, and shows a dialog
	 * that hosts the web view. Dismissing the dialog reverses each step.
	 */
	public void enterFullScreen() {
		if (fullScreenShowing){
			return;
		} 
		fullScreenShowing = true;
		Log.i("NewsDetailActivity", "createFullScreenDialog");
		normalLayout.setVisibility(View.GONE);
		normalViewLayout.removeAllViews();
		// The attributes are copied before setFlags changes them, so the dismiss listener can
		// restore the window exactly.
		final WindowManager.LayoutParams savedParams = new WindowManager.LayoutParams();
		savedParams.copyFrom(getWindow().getAttributes());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		fullScreenDialog = new FullScreenVideoDialog(this);
		fullScreenDialog.videoView = webView;
		fullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				normalLayout.setVisibility(View.VISIBLE);
				getWindow().setAttributes(savedParams);
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				((FullScreenVideoDialog)dialog).removeVideoViews();
				// The web view and the mask are added back to their container on dismiss, since
				// entering full screen removed every child from it.
				normalViewLayout.addView(webView);
				normalViewLayout.addView(maskView);
				fullScreenShowing = false;
				Log.i("NewsDetailActivity", "javascript:callbackFromApp('OnRestoreVideoScreen')");
				// Tells the page that video has left full screen so its player can update.
				webView.loadUrl("javascript:callbackFromApp('OnRestoreVideoScreen')");
			}
		});
		fullScreenDialog.show();
	}

	@Override
	@TargetApi(11)
	public void onResume() {
		super.onResume();
		// The web view's own pause and resume only run on API 11 and up, which keeps page media
		// from playing while the activity is hidden. The analytics page name is "news"+id, or
		// "init" in id-only mode.
		if(Build.VERSION.SDK_INT >= 11) {
			webView.onResume();
		}
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	@TargetApi(11)
	public void onPause() {
		super.onPause();
		if(Build.VERSION.SDK_INT >= 11) {
			webView.onPause();
		}
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void setToken(String arg0) {
		Log.i("NewsDetailActivity", "showToast:"+arg0);
		Toast.makeText(this,arg0,Toast.LENGTH_LONG).show();
	}

	@Override
	public void setUserId(String arg0) {
		Intent intent=new Intent();
		intent.setClass(this, NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("weburl", "http://api.newsapp.example"+arg0);
		intent.putExtra("bundle", bundle);
		this.startActivity(intent);				
	}

	@Override
	public void OnNativeDownError(long arg0, int arg1) {
		
	}

	@Override
	public void OnNativeDownCompleted(long arg0) {
		
	}

	@Override
	public void OnNativeHttpRequestError(long requestId, int errcode,String errinfo) {
		if(requestId==this.relayRequestId){
			Toast.makeText(this,"跟帖失败！"+errcode, Toast.LENGTH_SHORT).show();
			relayRequestId=-1l;
		}
		else if(commentRequestId==requestId){
			Toast.makeText(this,"评论失败！"+errcode, Toast.LENGTH_SHORT).show();
			commentRequestId=-1l;
		}
		else if(loadRequestId==requestId){
			loadRequestId=-1l;
			loadingGif.setMovieResource(R.drawable.xd_loading_image);
			loadingLayout.setClickable(true);
		}
	}

	@Override
	public void OnNativeHttpRequestCompleted(long requestId, String result) {
		if(requestId==relayRequestId){
			commentEditText.setText("");
			Toast.makeText(this,"跟帖成功！", Toast.LENGTH_SHORT).show();
			relayRequestId=-1l;
			addedRelayCount++;
			// The shown count is the server count plus posts added here, e.g. 10 + 2 shows "12跟帖".
			relayListButton.setText(String.valueOf(relayCount+addedRelayCount) + "跟帖");
			if(relayListHidden){
				webView.reload();
			}
			else
			{
				Intent relayListIntent=new Intent(this,NewsCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("news_id", Integer.toString(newsId));
				relayListIntent.putExtra("bundle", bundle);
				this.startActivity(relayListIntent);
			}
		} else if (requestId == commentRequestId) {
			commentEditText.setText("");
			Toast.makeText(this,"评论成功！", Toast.LENGTH_SHORT).show();
			commentRequestId=-1l;
			if(relayListHidden){
				try {
					JSONObject resultObj = new JSONObject(result);
					int comment_id = resultObj.getInt("id");
					JSONObject json = new JSONObject();
					json.put("comment_id", comment_id);
					json.put("content", pendingComment);
					json.put("follow_id", followId);
					json.put("uid", AppManager.getInstance().getUserDbHelper().userId);
					json.put("username", AppManager.getInstance().getUserDbHelper().userName);
					// escape backslashes and single quotes for the single-quoted JS string literal
					String jsonArg = json.toString().replace("\\", "\\\\").replace("'", "\\'");
					String javascriptcall = "callbackFromApp"+"('"+"onCommentPosted"+"','"+jsonArg+"')";
					Log.i("NewsDetailActivity", "javascript:"+javascriptcall);
					webView.loadUrl("javascript:"+javascriptcall);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (loadRequestId == requestId) {
			loadRequestId=-1l;
			String totalResult=CommonFunction.identity(result);
			try {
				JSONObject resultObj = new JSONObject(totalResult);
				webUrl = resultObj.getString("uri");
				newsTitle = resultObj.getString("title");
				relayCount = resultObj.getInt("follow_count");
				shareImage = resultObj.getString("snapshot");
				shareInfo = resultObj.getString("intro");
				shareUrl = webUrl;
				webView.loadUrl(webUrl);

				loadingGif.setVisibility(View.INVISIBLE);
				loadingGif.setPaused(true);
				detailLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);			
				relayListButton.setText(String.valueOf(relayCount) + "跟帖");
				relayListButton.setClickable(true);
				this.shareButton.setClickable(true);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the id is put back so the error handler matches it and shows
				// the retry overlay; its error code is 0.
				loadRequestId=requestId;
				OnNativeHttpRequestError(requestId, 0, null);
			}
		}
	}

	@Override
	public String getValue(String func, String param) {
		Log.i("NewsDetailActivity", "calldkfunc:"+func+" param:"+param);
		String ret=null;
		if(func.equals("addComment")){
			try {
				JSONObject paramJson=new JSONObject(param);
				int follow_id=paramJson.getInt("follow_id");
				showAddCommentInput(follow_id);
				JSONObject json = new JSONObject();
				json.put("result", true);
				ret=json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(func.equals("openProfile")){
			try {
				JSONObject paramJson=new JSONObject(param);
				int userId=paramJson.getInt("uid");
				Intent intent=new Intent();
				intent.setClass(this, OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid",String.valueOf(userId));
				intent.putExtra("bundle", bundle);
				this.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (func.equals("switch_fullscreen")) {
			enterFullScreen();
		}
		return ret;
	}

	@Override
	public String getToken() {
		return webUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch(resultCode){
		case RESULT_OK:  
			Bundle bundle = data.getExtras();  
			if(bundle!=null){
				if(requestCode == 990){
					int addedCount=bundle.getInt("addrelaycout");
					Log.i("NewsDetailActivity","onActivityResult:"+addedCount);
					addedRelayCount+=addedCount;
					relayListButton.setText(String.valueOf(relayCount+addedRelayCount) + "跟帖");
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStop(){
		System.gc();
		super.onStop();
	}
	
	@Override  
	protected void onDestroy(){
		super.onDestroy();
		// The web view is destroyed only after the superclass call, and its child views are
		// removed first.
		webView.removeAllViews();
		webView.destroy();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same counts as the title back button and pops through
		// the app router instead of default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			Intent data= new Intent();
			data.putExtra("addrelaycout", addedRelayCount);
			data.putExtra("addgreatecount", greatCount);
			data.putExtra("newsid", newsId);
			data.putExtra("position", listPosition);
			data.putExtra("type", "newsitem");
			setResult(RESULT_OK, data);
			AppManager.getInstance().getAppRouter().popActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollChanged(int l, int t) {
		if(t>=0){
			talkViewLayout.setVisibility(View.GONE);
		}
		else{
			talkViewLayout.setVisibility(View.VISIBLE);
		}
		keyboardHeight = t;
	}

}
