/*
 * Shows one feed post's detail screen: its image with a tappable praise grid, the list of
 * follow-up posts, and a reply bar. On create it fires a detail request and a follow-list request
 * together. Each reply lands in OnNativeHttpRequestCompleted or OnNativeHttpRequestError, is
 * matched by its stored request id, parsed into comboGrid or followList, and then passed to
 * updateLoadState. That method only acts once both ids are back at -1; it then shows the list or a
 * retry state and sets updateType back to idle. A timer, the keyboard watcher and a chain of guide
 * tips also drive the UI while the screen is open.
 */
package com.fenvotro.discovery;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.rendafen.yuezan.R;
import com.fenvotro.common.GiftDialog;
import com.fenvotro.common.ShareDialog;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.GuideManager;
import com.fenvotro.core.RelayRequester;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.KeyboardVisibilityWatcher;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;

import cuneyt.example.com.gifview.Utils.GifView;

import guide.view.highlight.ItemLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as click, touch, item-click, pull-to-refresh, praise-batch, native-HTTP and guide-tip
 * listener, so most behaviour arrives through the callbacks below rather than direct calls.
 */
public class FeedsDetailActivity extends BaseStatusBarActivity implements DialogInterface.OnDismissListener,
		View.OnClickListener,
		View.OnTouchListener,
		AdapterView.OnItemClickListener,
		GreatComboManager.GreatCallback,
		YzCommonEvent,
		XListView.IXListViewListener,
		ItemLoader.LoaderListener {

	/**
	 * Pull-to-refresh list. Its header area and the rows from FeedsDetailListAdapter make up the
	 * whole scrolling page.
	 */
	private ScrollViewListView listView = null;
	private FeedsDetailListAdapter adapter = null;
	private com.gitonway.lee.niftynotification.lib.Effects loader;

	private com.gitonway.lee.niftynotification.lib.NiftyNotificationView loadingHelper = null;

	/**
	 * Refreshed in parseDetail and used to turn a touch x into a 0..1 ratio on the image.
	 */
	private int screenWidth = 0;
	/**
	 * Screen-width-scaled image height, e.g. width 1080, image 1000 wide by 1500 high gives 1620.
	 * Used to turn a touch y into a ratio.
	 */
	private int scaledImageHeight = 0;
	private int screenHeight = 0;

	private int spare = 0;

	// control
	private RelativeLayout titleLayout = null;
	private ImageView titleBarrageButton = null;
	private ImageView greatButton = null;
	private Button backButton = null;
	private LinearLayout relayLayout = null;
	private EditText talkEdit = null;
	private ImageView sendButton = null;
	private View relayMask = null;
	private GifView loadingView = null;
	private RelativeLayout loadingLayout = null;

	private ImageView giftButton = null;

	private ImageView shareButton = null;

	private LinearLayout talkLayout = null;

	/**
	 * Ids of the in-flight detail and follow requests, or -1 when none is pending. updateLoadState
	 * waits until both are -1.
	 */
	private long detailRequestId = -1;
	private long followRequestId = -1;
	/**
	 * Paging cursor sent as the last segment of the follow URL. It is 0 for a fresh load and is
	 * set to the id of the last content item parsed.
	 */
	private long lastFollowId = 0;
	/**
	 * Shared failure flag for the current load cycle. Either request failing or failing to parse
	 * sets it, and each new cycle clears it before sending.
	 */
	private boolean requestFailed = false;

	private long feedsId = 0;
	private String detailUrlPrefix = "";
	private String followUrlPrefix = "";

	/**
	 * Holds the parsed post detail and a grid of praise counts, 10 columns wide, filled from the
	 * server's pmap and from local praise batches.
	 */
	private ComboGrid comboGrid = new ComboGrid();

	/**
	 * Follow-up rows shown by the adapter. Start and refresh clear it, load-more appends, and a
	 * successful reply adds one row.
	 */
	private FollowItemList followList = new FollowItemList();

	/**
	 * Starts true and follows onResume/onPause. The tick handler skips all work while it is false.
	 */
	private boolean isResumed = true;

	/**
	 * Last ACTION_DOWN position on the image, recorded by onTouch and read by the later click to
	 * place a praise.
	 */
	private float touchX = 0.0f;
	private float touchY = 0.0f;

	public String userName = null;
	public String userImage = null;

	/**
	 * Which load is in progress. updateinfotype_null means idle, and only then do pull-to-refresh
	 * and load-more send new requests.
	 */
	private enum UpdateInfoType {
		updateinfotype_null,
		updateinfotype_start,
		updateinfotype_refresh,
		updateinfotype_loadmore
	}

	private UpdateInfoType updateType = UpdateInfoType.updateinfotype_null;

	private Random random = new Random();

	private KeyboardVisibilityWatcher keyboardWatcher = new KeyboardVisibilityWatcher();

	private LinearLayout leftComboLayout = null;
	private LinearLayout rightComboLayout = null;
	private GreatComboManager comboManager = null;
	private int halfWidth = 0;

	/**
	 * Folds a batch of praise points into the grid. Each point's scaled coordinates are divided by
	 * a tenth of the image width to pick a cell, and the adapter is then redrawn.
	 */
	@Override
	public void onGreatSent(GreatComboManager.GreatBatch batch) { // 合并点到一个本地cache中
		// Cell size in scaled units: with score (the image width) of 1000, gapSize is 100, so a
		// point at (250, 730) lands in cell (2, 7).
		double gapSize = comboGrid.score / 10.0;
		Log.i("combo_add", "onAddComboItems,gapSize" + gapSize + " itemsize:" + batch.points.size());
		for (int i = 0; i < batch.points.size(); i++) {
			int x = batch.points.get(i).scaledX;
			int y = batch.points.get(i).scaledY;
			int pos_x = (int)(x / gapSize);
			int pos_y = (int)(y / gapSize);
			Log.i("combo_add", "onAddComboItems,pos_x" + pos_x + " pos_y:" + pos_y);
			comboGrid.addComboCount(pos_x, pos_y, 1);
		}
		// Bumped once per merged batch, as parseDetail also does after loading pmap.
		comboGrid.count++;
		adapter.setDetailData(comboGrid);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Set when a reply is sent. The keyboard-hide callback then clears the typed text, and a plain
	 * hide keeps the draft.
	 */
	private boolean isReplying = false;

	/**
	 * Reply target kept as the edit box's tag. The send handler reads it to post a reply to one
	 * user instead of a plain follow-up.
	 */
	private class ReplyTarget {
		public long userId = -1;
		public String userName = null;
		public String replyText = null;
	}

	/**
	 * Slot of the guide tip now on screen. Both guide methods move it forward through loaders.
	 */
	private int loaderIndex = -1;

	/**
	 * Row last tapped in the list. When it is still null, the send handler falls back to the
	 * adapter's owner row for the feed id.
	 */
	private FeedsItem selectedItem = null;

	/**
	 * Guide tips by display order. Null slots are skipped.
	 */
	public ArrayList<ItemLoader> loaders = new ArrayList<ItemLoader>();

	/**
	 * Builds the screen hidden behind a loading animation, wires listeners, starts both requests,
	 * the tick timer and the keyboard watcher, and queues the guide tips. The launching intent
	 * must carry a "bundle" extra with a numeric "feedsid" string, or parsing throws.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ImageViewGroup", "on create feedsdetail");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feeds_detail_layout);

		listView = (ScrollViewListView) findViewById(R.id.feeds_listview);

		adapter = new FeedsDetailListAdapter(this);

		listView.setOnItemClickListener(this);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		relayMask = findViewById(R.id.relay_mask);
		// The mask starts non-clickable. The keyboard-show callback makes it visible and clickable
		// so a tap outside the reply bar closes the keyboard.
		relayMask.setClickable(false);
		relayMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(talkEdit.getWindowToken(), 0);
			}
		});

		reportDialog = new com.flyco.dialog.widget.NormalDialog(this);

		// The user name and image are only a first guess. parseDetail replaces them with the post
		// author's uinfo.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		feedsId = Long.parseLong(bundle.getString("feedsid"));
		userName = bundle.getString("feedsusername");
		userImage = bundle.getString("feedsuserimage");

		if (Build.VERSION.SDK_INT >= 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		titleLayout = (RelativeLayout) findViewById(R.id.feedsdetail_tittle_layout);

		screenWidth = DisplayUtils.getScreenWidth(this);
		screenHeight = DisplayUtils.getScreenHeight(this);

		titleBarrageButton = (ImageView) findViewById(R.id.feedsdetail_title_barrage);
		ImageLoader.getInstance().displayImage("drawable://2130837971", titleBarrageButton);

		greatButton = (ImageView) findViewById(R.id.feedsdetail_title_great);
		ImageLoader.getInstance().displayImage("drawable://2130837980", greatButton);

		giftButton = (ImageView) findViewById(R.id.button_talk_gift);
		giftButton.setOnClickListener(this);

		talkLayout = (LinearLayout) findViewById(R.id.feeds_tall_view);
		talkLayout.setClickable(true);

		shareButton = (ImageView) findViewById(R.id.button_talk_share);
		shareButton.setOnClickListener(this);

		relayLayout = (LinearLayout) findViewById(R.id.feedsdetail_relayview);

		// Content stays hidden until the first successful load in updateLoadState makes it
		// visible.
		listView.setVisibility(View.INVISIBLE);
		titleBarrageButton.setVisibility(View.INVISIBLE);
		greatButton.setVisibility(View.INVISIBLE);
		relayLayout.setVisibility(View.INVISIBLE);

		loadingView = (GifView) findViewById(R.id.gif_loading);
		loadingLayout = (RelativeLayout) findViewById(R.id.xdloadinglayout);
		loadingView.setVisibility(View.VISIBLE);
		loadingLayout.setOnClickListener(this);
		// The loading area becomes clickable only after a failed first load, and a tap then
		// retries through the xdloadinglayout case of onClick.
		loadingLayout.setClickable(false);

		leftComboLayout = (LinearLayout) findViewById(R.id.left_combo);
		rightComboLayout = (LinearLayout) findViewById(R.id.right_combo);

		comboManager = new GreatComboManager();
		// The combo manager reports praise batches back through onGreatSent. parseDetail later
		// gives it the item id, owner and image size.
		comboManager.bind(leftComboLayout, rightComboLayout, this);
		comboManager.setGreatListener(this);

		halfWidth = DisplayUtils.getScreenWidth(this) / 2;

		talkEdit = (EditText) findViewById(R.id.edittext_talk_view);
		sendButton = (ImageView) findViewById(R.id.button_talk_view);

		backButton = (Button) findViewById(R.id.feedsdetail_title_back);
		backButton.setOnClickListener(this);

		titleBarrageButton.setOnClickListener(this);
		greatButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// Base URLs. The detail URL appends the feed id, and the follow URL appends the feed id
		// and the paging cursor.
		detailUrlPrefix = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getFeedsDetail_id);
		followUrlPrefix = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getFeedsFollow_id);

		updateType = UpdateInfoType.updateinfotype_start;
		requestFailed = false;

		// Both requests run at once. Their replies can come back in any order, which is why
		// updateLoadState waits on both ids.
		detailRequestId = YzCommonNative.getCommon().httpGetRequest(getDetailUrl(), this);
		followRequestId = YzCommonNative.getCommon().httpGetRequest(getFollowUrl(), this);

		// First tick after 1 s, then every 500 ms, on the timer's own thread. The task only posts
		// a message so the work runs in tickHandler.
		tickTimer.schedule(tickTask, 1000, 500);

		// Switches the reply bar between its idle look (gift and share shown, send hidden) and its
		// typing look (send shown, transparent mask over the page).
		keyboardWatcher.addKeyboardListener(this, new KeyboardVisibilityWatcher.KeyboardListener() {
			@Override
			public void onKeyboardVisibilityChanged(boolean isShow) {
				if (!isShow) {
					if (isReplying) {
						isReplying = false;

						talkEdit.setText("");
						talkEdit.setHint("写跟帖");
					}
					// An empty box also drops any reply target, so the next send is a plain
					// follow-up.
					if (talkEdit.getText().length() == 0) {
						talkEdit.setHint("写跟帖");
						talkEdit.setTag(null);
					}
					talkEdit.clearFocus();
					relayMask.setVisibility(View.GONE);
					giftButton.setVisibility(View.VISIBLE);
					shareButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				} else {
					relayMask.setVisibility(View.VISIBLE);
					relayMask.setClickable(true);
					relayMask.setBackgroundColor(0x00000000);
					giftButton.setVisibility(View.GONE);
					shareButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// Five guide slots. Slot 2 is filled by the list adapter when it binds the image row. The slot
		// order is the order the tips appear.
		for (int i = 0; i < 5; i++) {
			// Placeholders so set() can fill slots out of order. Slot 2 may still be null when the
			// chain starts.
			loaders.add(null);
		}

		// Tips whose showTip result is null stay null in their slot and are skipped when the chain
		// runs.
		ItemLoader greatLoader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.feeds_relay_button, this, titleBarrageButton);
		loaders.set(0,greatLoader);
		ItemLoader relayLoader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.feeds_hot_button, this, greatButton);
		loaders.set(1,relayLoader);
		ItemLoader giftLoader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.feeds_gift_button, this, giftButton);
		loaders.set(3,giftLoader);
		ItemLoader backLoader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.feeds_back_button, this, backButton);
		loaders.set(4,backLoader);

		// Registered with the app router, which the back paths later use to pop this activity.
		AppManager.getInstance().getAppRouter().addActivity(this);
	}


	/**
	 * Shows the first non-null tip and records its slot in loaderIndex for onClick().
	 */
	public void showFirstGuide(){
		// Called once, after the first successful load. Leaves loaderIndex on the slot shown, or
		// on the last slot if every slot is null.
		for (int i = 0; i < loaders.size(); i++) {
			loaderIndex = i;
			if(loaders.get(loaderIndex) != null){
				loaders.get(loaderIndex).setLoaderListener(this);
				loaders.get(loaderIndex).show();
				break;
			}
		}
	}

	/**
	 * Tip callback: moves to the next non-null slot after loaderIndex. Once the last slot (index
	 * 4) has been reached it triggers the back button, which pops this screen, and empties the
	 * list so no tip shows again.
	 */
	@Override
	public void onClick(){

		// After clear() the size is 0, so the loop below does not run.
		if (loaderIndex >= loaders.size()-1){
			backButton.performClick();
			loaders.clear();
		}

		for (int i = loaderIndex+1; i < loaders.size(); i++) {
			loaderIndex = i;
			if(loaders.get(loaderIndex) != null){
				loaders.get(loaderIndex).setLoaderListener(this);
				loaders.get(loaderIndex).show();
				break;
			}
		}
	}


	/**
	 * E.g. prefix + 42 for feed 42.
	 */
	private String getDetailUrl() {
		return detailUrlPrefix + feedsId;
	}

	/**
	 * For feed 42 on a fresh load this gives prefix + "42/0". Later pages pass the last content
	 * item id.
	 */
	private String getFollowUrl() {
		return followUrlPrefix + feedsId + "/" + lastFollowId;
	}

	/**
	 * Page tracking for the analytics agent, plus the isResumed flag that gates the tick handler.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedsDetail");
		MobclickAgent.onResume(this);
		isResumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedsDetail");
		MobclickAgent.onPause(this);
		isResumed = false;
	}

	/**
	 * Stops the timer and drops queued tick messages so the handler cannot touch the adapter after
	 * the activity is gone.
	 */
	@Override
	public void onDestroy() {
		tickTimer.cancel();
		tickHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Back pops through the app router with RESULT_OK, the same as the title back button, and
	 * consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;

		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			AppManager.getInstance().getAppRouter().popActivity();
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Reloads the detail and the first follow page only when idle. lastFollowId is reset so paging
	 * starts over.
	 */
	@Override
	public void onRefresh() {
		if (UpdateInfoType.updateinfotype_null == updateType) {
			updateType = UpdateInfoType.updateinfotype_refresh;
			requestFailed = false;
			lastFollowId = 0;
			detailRequestId = YzCommonNative.getCommon().httpGetRequest(getDetailUrl(), this);
			followRequestId = YzCommonNative.getCommon().httpGetRequest(getFollowUrl(), this);
		} else {
			// A load is already running, so the header is only closed with the current time.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String time = dateFormat.format(new Date(System.currentTimeMillis()));
			listView.setRefreshTime(time);
			listView.stopRefresh();
		}
	}

	/**
	 * Fetches the next follow page from the current cursor. The detail is not refetched, and
	 * updateLoadState only updates the list for this type.
	 */
	@Override
	public void onLoadMore() {
		if (UpdateInfoType.updateinfotype_null == updateType) {
			updateType = UpdateInfoType.updateinfotype_loadmore;
			requestFailed = false;
			followRequestId = YzCommonNative.getCommon().httpGetRequest(getFollowUrl(), this);
		} else {
			// Busy with another load, so the footer is closed at once.
			listView.stopLoadMore();
		}
	}

	/**
	 * The adapter index is one less than the list position. View type 1 opens the tapped user's
	 * profile, and type 3 starts a reply to that row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("FeedsDetailActivity", "item click:" + position);
		selectedItem = adapter.getNotifyInfo(position - 1);

		if (selectedItem != null) {
			if (adapter.getItemViewType(position - 1) == 1) {
				Intent intent = new Intent();
				intent.setClass(this, OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", String.valueOf(selectedItem.relayId));
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			} else if (adapter.getItemViewType(position - 1) == 3) {
				// Reply mode: focus the box, show a hint naming the row's content, store the
				// target as the tag and open the keyboard.
				isReplying = false;
				talkEdit.setFocusable(true);
				talkEdit.setFocusableInTouchMode(true);
				talkEdit.requestFocus();
				talkEdit.setHint("回复" + selectedItem.content + ":");

				ReplyTarget replyTarget = new ReplyTarget();
				replyTarget.userId = selectedItem.relayId;
				replyTarget.userName = selectedItem.content;
				replyTarget.replyText = selectedItem.relayContent;

				// The send handler uses postRelayToId while this tag is set. The keyboard-hide
				// callback clears it if the box is left empty.
				talkEdit.setTag(replyTarget);

				InputMethodManager inputManager = (InputMethodManager) talkEdit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Each channel is 0..254, since nextInt(255) excludes 255.
	 */
	private int randomColor() {
		return Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
	}

	/**
	 * Counts ticks between adapter refreshes. It runs 0 to 5 over five ticks, and the sixth tick
	 * refreshes and resets it, so with 500 ms ticks refreshNotifyView runs every 3 s.
	 */
	private int tickCount = 0;
	/**
	 * Runs on the thread that built the activity, so the adapter is only touched there, not on the
	 * timer thread.
	 */
	Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (isResumed) {
					if (tickCount >= 5) {
						adapter.refreshNotifyView();
						tickCount = 0;
					} else {
						tickCount++;
					}
					onTick();
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Cancelled in onDestroy.
	 */
	Timer tickTimer = new Timer();
	TimerTask tickTask = new TimerTask() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			tickHandler.sendMessage(msg);
		}
	};

	public int tick = 0;

	private void onTick() {
		tick++;

		if (adapter.greatVisible && adapter.isItemVisible()) {
		}
	}

	@Override
	public void OnNativeDownError(long requestId, int errorCode) {

	}

	@Override
	public void OnNativeDownCompleted(long requestId) {

	}

	/**
	 * Matches the failed id to one of the three requests. The two loads clear their id, set
	 * requestFailed and let updateLoadState pick the error UI. A reply failure only clears its id
	 * and shows a toast.
	 */
	@Override
	public void OnNativeHttpRequestError(long requestId, int errorCode, String response) {
		if (detailRequestId == requestId) {
			Log.i("FeedsDetailActivity", "FeedsDetail OnNativeHttpRequestError feeds detail errorcode:" + errorCode);
			detailRequestId = -1;
			requestFailed = true;
			updateLoadState();
		} else if (followRequestId == requestId) {
			Log.i("FeedsDetailActivity", "FeedsFollow OnNativeHttpRequestError feeds follow errorcode:" + errorCode);
			followRequestId = -1;
			requestFailed = true;
			updateLoadState();
		} else if (relayRequestId == requestId) {
			// Clearing the id lets the send button post again.
			relayRequestId = -1;
			Toast.makeText(this, "跟帖失败，网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches a finished request by id. Both load ids are cleared before parsing, because the
	 * parse methods call updateLoadState, which waits until both are -1.
	 */
	@Override
	public void OnNativeHttpRequestCompleted(long requestId, String response) {
		if (detailRequestId == requestId) {
			Log.i("FeedsDetailActivity", "FeedsDetail OnNativeHttpRequestCompleted response:" + response);
			detailRequestId = -1;

			// A body that fails to parse is marked as failed, the same as a request error.
			boolean isOK = parseDetail(response);
			if (!isOK) {
				requestFailed = true;
				updateLoadState();
			}
		} else if (followRequestId == requestId) {
			Log.i("FeedsDetailActivity", "FeedsFollow OnNativeHttpRequestCompleted response:" + response);
			followRequestId = -1;

			boolean isOK = parseFollowList(response);
			if (!isOK) {
				requestFailed = true;
				updateLoadState();
			}
		} else if (relayRequestId == requestId) {
			Log.i("FeedsDetailActivity", "relay response:" + response);

			// For a reply, the new row's id comes from the response's "id". The row is appended
			// locally and a follow notice goes through the IM manager, with the reply target's id
			// when one was set and the post owner otherwise.
			if (pendingReply != null) {
				try {
					JSONObject json = new JSONObject(response);
					long replyId = json.getLong("id");

					pendingReply.itemId = replyId;
					followList.addItem(pendingReply);
					adapter.setListData(followList);
					adapter.notifyDataSetChanged();
					if (pendingReply.picTaskId != -1){
						AppManager.getInstance().getImTransparentManager().postFollowTo(CommonFunction.toXddKey(String.valueOf(pendingReply.picTaskId)), String.valueOf(comboGrid.itemId), pendingReply.summary, comboGrid.description,comboGrid.title, pendingReply.avatarUrl);
					}else {
						AppManager.getInstance().getImTransparentManager().postFollow(CommonFunction.toXddKey(String.valueOf(comboGrid.sourceId)), String.valueOf(comboGrid.itemId), pendingReply.summary, comboGrid.description,comboGrid.title);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply body without an id is handled as a failed reply: the id is reset and
					// the failure toast shows, and the return skips the success toast.
					OnNativeHttpRequestError(requestId, 0, null);
					return;
				}
			}

			// Reset before the toast so another reply can be sent.
			relayRequestId = -1;

			final SuperActivityToast superActivityToast = new SuperActivityToast(this, SuperToast.Type.BUTTON);
			superActivityToast.setDuration(2000);
			superActivityToast.setText("跟帖成功");
			superActivityToast.setButtonIcon(SuperToast.Icon.Dark.INFO,"查看");
			superActivityToast.setOnClickWrapper(new OnClickWrapper("superactivitytoast", new SuperToast.OnClickListener(){
				@Override
				public void onClick(View view, Parcelable token){
					// The toast's button jumps the list to a fixed row position.
					listView.setSelection(130);
				}
			}));
			superActivityToast.show();
		}
	}

	/**
	 * Ends a load cycle once neither request is pending. On success it pushes the parsed data to
	 * the adapter for the current updateType. On failure it shows a retry state or a toast. Either
	 * way it sets updateType back to idle.
	 */
	private void updateLoadState() {
		// One request is still out, so nothing happens yet. The second reply calls in again.
		if (detailRequestId != -1 || followRequestId != -1) { // 有东西没加载完

		} else if (!requestFailed) {
			switch (updateType) {
			// First load: the loading views are hidden and then dropped, the content is shown, the
			// adapter is attached, and the guide tips start.
			case updateinfotype_start:
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
					loadingView.setVisibility(View.INVISIBLE);
					loadingView.setPaused(true);
					// Nulling these turns later start-type calls into no-ops for the loading
					// views.
					loadingLayout = null;
					loadingView = null;
				}

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String time = dateFormat.format(new Date(System.currentTimeMillis()));//获取当前时间
				listView.setRefreshTime(time);

				listView.setVisibility(View.VISIBLE);
				titleBarrageButton.setVisibility(View.VISIBLE);
				greatButton.setVisibility(View.VISIBLE);
				relayLayout.setVisibility(View.VISIBLE);
				adapter.setDetailData(comboGrid);
				adapter.setListData(followList);

				// The adapter is attached only here, on the first successful load. Refresh and
				// load-more only notify it.
				listView.setAdapter(adapter);

				// Setting updateType back to null marks the activity idle. onRefresh() and onLoadMore() only send
				// a new request while it is null.
				updateType = UpdateInfoType.updateinfotype_null;
				showFirstGuide();

				break;
			// Refresh replaces both the detail and the list data and closes the pull header with
			// the current time.
			case updateinfotype_refresh:
				adapter.setDetailData(comboGrid);
				adapter.setListData(followList);
				adapter.notifyDataSetChanged();
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				String time1 = dateFormat1.format(new Date(System.currentTimeMillis()));//获取当前时间
				listView.setRefreshTime(time1);
				listView.stopRefresh();
				updateType = UpdateInfoType.updateinfotype_null;
				break;
			// Load-more only updates the follow list and closes the footer.
			case updateinfotype_loadmore:
				adapter.setListData(followList);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				updateType = UpdateInfoType.updateinfotype_null;
				break;
			default:
				break;
			}
		} else {
			// Failure: a first load swaps in the retry animation and makes the loading area
			// tappable, while refresh and load-more close their indicator and show a network-error
			// toast.
			switch (updateType) {
			case updateinfotype_start:
				// Null after a successful first load, so this is skipped then.
				if (loadingLayout != null) {
					loadingLayout.setClickable(true);
					loadingView.setMovieResource(R.drawable.xd_retrying_image);
				}
				updateType = UpdateInfoType.updateinfotype_null;
				break;
			case updateinfotype_refresh:
				listView.stopRefresh();
				updateType = UpdateInfoType.updateinfotype_null;
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case updateinfotype_loadmore:
				listView.stopLoadMore();
				updateType = UpdateInfoType.updateinfotype_null;
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills comboGrid from the detail JSON, sets up the combo manager and sizes the praise grid.
	 * Returns true after calling updateLoadState. A JSONException, including a missing key, makes
	 * it return false so the caller marks the cycle failed.
	 */
	private boolean parseDetail(String response) {
		boolean isOK = false;

		String jsonText = CommonFunction.identity(response);
		Log.i("FeedsDetailActivity", "a:" + jsonText);

		try {
			JSONObject detailObject = new JSONObject(jsonText);
			// Fields take the keys as written: level holds image_height, score holds image_width,
			// width and height hold the praise and follow counts, title holds content, and
			// description holds image.
			comboGrid.itemId = Long.parseLong(detailObject.getString("id"));
			comboManager.setItemId(comboGrid.itemId);
			comboGrid.sourceId = Long.parseLong(detailObject.getString("uid"));
			comboManager.setUserId(comboGrid.sourceId);
			comboGrid.title = detailObject.getString("content");
			comboGrid.description = detailObject.getString("image");
			// The numbers arrive as strings and go through Integer.parseInt. A non-numeric value
			// throws NumberFormatException, which this catch does not take.
			comboGrid.level = Integer.parseInt(detailObject.getString("image_height"));
			comboManager.setScaleHeight(comboGrid.level);
			comboGrid.score = Integer.parseInt(detailObject.getString("image_width"));
			comboManager.setScaleWidth(comboGrid.score);
			comboGrid.width = Integer.parseInt(detailObject.getString("praise_count"));
			comboGrid.height = Integer.parseInt(detailObject.getString("follow_count"));
			comboGrid.ownerId = Integer.parseInt(detailObject.getString("topic_id"));

			JSONObject userInfoObject = detailObject.getJSONObject("uinfo");
			userImage = userInfoObject.getString("head_img");
			userName = userInfoObject.getString("name");

			// The combo manager gets the image value as its source name and the content text as
			// its source key.
			comboManager.setSourceName(comboGrid.description);
			comboManager.setSourceKey(comboGrid.title);

			screenWidth = DisplayUtils.getScreenWidth(this);
			// Assumes a nonzero image_width, since score is the divisor here and below.
			scaledImageHeight = (int) ((double) DisplayUtils.getScreenWidth(this) * comboGrid.level / comboGrid.score);
			// Rows of a 10-column grid of square cells, rounded up: a 1000-wide, 1500-high image
			// gives 1499*10/1000 + 1 = 15 rows, and a 1000x1000 image gives 10.
			int rows = (comboGrid.level - 1) * 10 / comboGrid.score + 1;

			comboGrid.initGrid(10, rows);

			if (detailObject.has("pmap")) {
				Log.i("FeedsDetailActivity", "a:" + detailObject.get("pmap") + " b" + detailObject.get("pmap").equals(null));
				// A JSON null pmap is JSONObject.NULL, which equals(null), so an explicit null is
				// skipped like a missing key.
				if (!detailObject.get("pmap").equals(null)) {
					JSONObject pmapObject = detailObject.getJSONObject("pmap");
					Iterator<String> sIterator = pmapObject.keys();
					while (sIterator.hasNext()) {
						String key = sIterator.next();
						int value = Integer.parseInt(pmapObject.getString(key));
						comboGrid.addGreat(key, value);
					}

					// Incremented once for the whole map, not once per key.
					comboGrid.count++;
				}
			}

			// Called here, before the return, so a successful parse finishes the cycle itself.
			updateLoadState();
			isOK = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isOK;
	}

	/**
	 * Parses the follow page into followList and updates the cursor and the load-more switch. An
	 * element whose type is neither "title" nor "content" makes it return false before
	 * updateLoadState, and the caller then marks the cycle failed.
	 */
	private boolean parseFollowList(String response) {
		boolean isOK = false;

		String jsonText = CommonFunction.identity(response);
		Log.i("FeedsDetailActivity", "follow list a:" + jsonText);

		try {
			// Start and refresh replace the list, while load-more appends to what is there.
			if (updateType == UpdateInfoType.updateinfotype_start || updateType == UpdateInfoType.updateinfotype_refresh) {
				followList.clear();
			}

			JSONArray mainArray = new JSONArray(jsonText);
			boolean hasLast = false;

			for (int i = 0; i < mainArray.length(); i++) {
				JSONObject threadObject = mainArray.getJSONObject(i);
				String type = threadObject.getString("type");

				// Any element carrying a "last" key marks this as the final page.
				if (threadObject.has("last")) {
					hasLast = true;
				}

				if (type.equals("title")) {
					FollowItemInfo titleInfo = new FollowItemInfo();

					titleInfo.type = FollowItemList.FollowItemType.followitem_type_title;
					JSONObject dataObject = threadObject.getJSONObject("data");
					titleInfo.title = dataObject.getString("title");

					followList.addItem(titleInfo);
				} else if (type.equals("content")) {
					FollowItemInfo contentInfo = new FollowItemInfo();
					contentInfo.type = FollowItemList.FollowItemType.followitem_type_content;

					JSONObject dataObject = threadObject.getJSONObject("data");
					// Field names do not match the keys: createTime holds follow_id, authorName
					// holds created_at, updateTime holds the author's uinfo id, and picUrl holds
					// the head image. The locally built reply in onClick follows the same mapping.
					contentInfo.itemId = dataObject.getLong("id");
					contentInfo.summary = dataObject.getString("content");
					contentInfo.createTime = dataObject.getLong("follow_id");
					contentInfo.likeCount = dataObject.getInt("praise_count");
					contentInfo.authorName = dataObject.getString("created_at");

					JSONObject uinfoObject = dataObject.getJSONObject("uinfo");
					contentInfo.updateTime = uinfoObject.getLong("id");
					contentInfo.nickname = uinfoObject.getString("name");
					contentInfo.picUrl = uinfoObject.getString("head_img");

					Log.i("ralay_debug", "info:" + dataObject.toString());

					// Replies to a user carry both keys. picTaskId then holds the replied user's
					// id and imageUrl their name.
					if (dataObject.has("reply_uid") && dataObject.has("reply_uinfo")) {
						contentInfo.picTaskId = Long.parseLong(dataObject.getString("reply_uid"));
						JSONObject replyInfoObject = dataObject.getJSONObject("reply_uinfo");
						contentInfo.imageUrl = replyInfoObject.getString("name");
					}

					if (dataObject.has("praise")) {
						contentInfo.liked = true;
					} else {
						contentInfo.liked = false;
					}

					contentInfo.adapter = adapter;

					followList.addItem(contentInfo);

					// Cursor for the next page. Title rows do not move it.
					lastFollowId = contentInfo.itemId;
				} else {
					// Rows added before this point stay in followList.
					return false;
				}
			}

			// Load-more stays on only for a non-empty page with no "last" marker. An empty page
			// turns it off.
			if (hasLast == false && mainArray.length() != 0) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}

			updateLoadState();
			isOK = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isOK;
	}

	/**
	 * Routes clicks from the title bar, the reply bar, the loading area, and image and report
	 * views that hand their clicks to this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedsdetail_title_back: {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			AppManager.getInstance().getAppRouter().popActivity();
		}
		break;
		case R.id.feedsdetail_title_great: {
			// Praise display and scrolling notices exclude each other: showing praise turns
			// notices off and resets the barrage icon, and hiding it only swaps the great icon.
			if (adapter.toggleGreatVisible()) {
				ImageLoader.getInstance().displayImage("drawable://2130837980", greatButton);
				ImageLoader.getInstance().displayImage("drawable://2130837971", titleBarrageButton);
				adapter.setNotifyEnabled(false);

			} else {
				ImageLoader.getInstance().displayImage("drawable://2130837979", greatButton);
			}
		}
		break;
		case R.id.feedsdetail_title_barrage: {
			// The reverse pairing: turning notices on hides the praise display and resets the
			// great icon.
			if (adapter.toggleNotifyEnabled()) {
				ImageLoader.getInstance().displayImage("drawable://2130837972", titleBarrageButton);
				ImageLoader.getInstance().displayImage("drawable://2130837979", greatButton);
				adapter.setGreatVisible(false);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2130837971", titleBarrageButton);
			}
		}
		break;
		case R.id.button_talk_view: {
			// Only one reply may be in flight. Empty text is ignored.
			if (relayRequestId == -1) {
				String text = talkEdit.getText().toString();
				if (text.length() != 0) {
					// Marks a send so the keyboard-hide callback clears the box.
					isReplying = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(talkEdit.getWindowToken(), 0);

					Log.i("FeedsDetailActivity", "FeedsDetail create follow:" + text);
					// Without a tapped row, the adapter's owner row supplies the feed id for the
					// post.
					if (selectedItem == null) {
						selectedItem = adapter.getNotifyInfo(adapter.ownerPosition);
					}
					pendingReply = new FollowItemInfo();
					// A reply target from onItemClick posts to that user and records their id,
					// name and text on the pending row.
					if (talkEdit.getTag() != null) {
						ReplyTarget target = (ReplyTarget)talkEdit.getTag();
						relayRequestId = AppManager.getInstance().getMessageManager().postRelayToId(RelayRequester.RelayCtype.YzRelayCtype_feeds, (int)selectedItem.feedsId, text, target.userId, this);
						pendingReply.summary = text;
						pendingReply.picTaskId = target.userId;
						pendingReply.imageUrl = target.userName;
						pendingReply.avatarUrl = target.replyText;
					} else {
						relayRequestId = AppManager.getInstance().getMessageManager().postRelay(RelayRequester.RelayCtype.YzRelayCtype_feeds, (int)selectedItem.feedsId, text, this);
						pendingReply.summary = text;
					}

					pendingReply.type = FollowItemList.FollowItemType.followitem_type_content;
					pendingReply.itemId = -1;
					// Filled in the same field mapping parseFollowList uses: createTime gets the
					// post's item id, updateTime the current user's id, and authorName a "just
					// now" label. itemId stays -1 until the server returns the new id.
					pendingReply.createTime = comboGrid.itemId;
					pendingReply.likeCount = 0;
					pendingReply.authorName = "刚刚";
					// The stored user id must parse as a long, or this throws.
					pendingReply.updateTime = Long.parseLong(AppManager.getInstance().getUserDbHelper().userId);
					pendingReply.nickname = CommonFunction.identity(AppManager.getInstance().getUserDbHelper().userName);
					pendingReply.picUrl = AppManager.getInstance().getUserDbHelper().userHeadImgUrl;
					pendingReply.adapter = adapter;
				}
			}
		}
		break;
		case R.id.button_talk_share: {
			showShareDialog();
		}
		break;
		case R.id.button_talk_gift: {
			showGiftDialog();
		}
		break;
		case R.id.feedsimageview: {
			Log.i("FeedsDetailActivity", "GREAT,feedsuserid:" + comboGrid.sourceId + ", me:"
					+ AppManager.getInstance().getUserDbHelper().userId);

			// Tapping your own post's image adds no praise.
			if (comboGrid.sourceId == Long.parseLong(AppManager.getInstance().getUserDbHelper().userId)) {
				return;
			}

			Log.i("FeedsDetailActivity", "GREAT:" + touchX + "," + touchY + "," + halfWidth);
			// The touch from onTouch is turned into ratios of the screen-wide image, e.g. touchX
			// 810 on a 1080 screen gives 0.75.
			float x = touchX / screenWidth;
			float y = touchY / scaledImageHeight;

			long currenyTime = new java.util.Date().getTime();
			Log.i("combo_debug", "lastGreatTime:" + lastGreatTime + "currentTime:" + currenyTime);
			// Taps closer than 200 ms to the last praise are dropped.
			if (currenyTime - lastGreatTime > 200) {
				playHeart(x, y);
				// Ratios of 0.5 or more go to addGreatLeft and smaller ones to addGreatRight. With
				// x = 0.75 the point goes to addGreatLeft.
				if (x >= 0.5f) {
					comboManager.addGreatLeft(x, y);
				} else {
					comboManager.addGreatRight(x, y);
				}

				lastGreatTime = currenyTime;
			}
		}

		break;
		// Asks for confirmation. The report button sends the request and the cancel button only
		// closes the dialog.
		case R.id.feeds_report: { 
			reportDialog.style(1);
			reportDialog.title("温馨提示").content("确认要举报吗？").show();
			reportDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL[]{cancelListener, reportListener});}
			break;
		// Retry after a failed first load: it resets the cycle state, restarts both requests from
		// cursor 0 and puts the loading animation back.
		case R.id.xdloadinglayout:
			updateType = UpdateInfoType.updateinfotype_start;
			requestFailed = false;
			lastFollowId = 0;

			detailRequestId = YzCommonNative.getCommon().httpGetRequest(getDetailUrl(), this);
			followRequestId = YzCommonNative.getCommon().httpGetRequest(getFollowUrl(), this);

			updateType = UpdateInfoType.updateinfotype_start;

			loadingView.setMovieResource(R.drawable.xd_loading_image);
			break;
		default:
			break;
		}
	}

	/**
	 * Set while the gift dialog is open and cleared in onDismiss.
	 */
	GiftDialog giftDialog = null;
	private long lastGreatTime = 0;

	/**
	 * The dismiss listener is set after show(), and onDismiss only clears the reference.
	 */
	public void showGiftDialog() {
		giftDialog = new GiftDialog(this);
		giftDialog.setActivity(this);
		giftDialog.show();
		giftDialog.setOnDismissListener(this);
	}

	/**
	 * Heart size is 20 dp in pixels, and each heart gets a random color.
	 */
	private void playHeart(float xRatio, float yRatio) {
		Log.i("FeedsDetailActivity", "GREAT: add:" + xRatio + "," + yRatio);
		float width = DisplayUtils.dip2px(this, 20.0f);
		adapter.playHeartAnimation(randomColor(), xRatio, yRatio, width);
	}

	/**
	 * Records only the ACTION_DOWN point on the image. Returning false leaves the event to the
	 * view, so the click that follows reaches onClick and uses this point.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (view.getId()) {
		case R.id.feedsimageview: {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i("FeedsDetailActivity", "touch down:" + event.getX() + "," + event.getY());
				touchX = event.getX();
				touchY = event.getY();
			}

		} break;
		}

		return false;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		giftDialog = null;
	}

	private ShareDialog shareDialog = null;

	/**
	 * Shares the post's web page, with from=share added as "?" or "&" depending on whether the URL
	 * already has a query. E.g. ".../feeds/view/77" becomes ".../feeds/view/77?from=share".
	 */
	public void showShareDialog() {
		Log.i("NewsDetailActivity", "createShareDialog");

		String referString = AppManager.getInstance().getApiUrls().baseUrl + "/feeds/view/" + comboGrid.itemId;
		if (referString.indexOf("?") < 0) {
			referString = referString + "?from=share";
		} else {
			referString = referString + "&from=share";
		}

		shareDialog = new ShareDialog(this);
		// The share image is the post author's head image, as updated by parseDetail.
		com.umeng.socialize.media.UMImage shareImage = new com.umeng.socialize.media.UMImage(this, userImage);
		shareDialog.setActivity(this);
		shareDialog.setShareTitle("来自《约赞》的分享");
		shareDialog.setShareText(userName + "的照片");
		shareDialog.setShareUrl(referString);
		shareDialog.setShareMedia(shareImage);
		shareDialog.show();
	}

	/**
	 * Id of the reply post in flight, or -1. The send button posts only while it is -1.
	 */
	private long relayRequestId = -1;

	/**
	 * Row built when a reply is sent and appended to the list once the server returns its id.
	 */
	private FollowItemInfo pendingReply = null;

	//Report dialog
	com.flyco.dialog.widget.NormalDialog reportDialog = null;
	private com.flyco.dialog.listener.OnBtnClickL cancelListener = new com.flyco.dialog.listener.OnBtnClickL() {
		@Override
		public void onBtnClick() {
			reportDialog.dismiss();
		}
	};
	private com.flyco.dialog.listener.OnBtnClickL reportListener = new com.flyco.dialog.listener.OnBtnClickL() {
		@Override
		public void onBtnClick() {
			// The report goes out with no listener, so its result is not handled and the dialog
			// closes at once.
			String url = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.report_id) + "feeds/" + comboGrid.itemId;
			YzCommonNative.getCommon().httpGetRequest(url, null);
			reportDialog.dismiss();
		}
	};

}
