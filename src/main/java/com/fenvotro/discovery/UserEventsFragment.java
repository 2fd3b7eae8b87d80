/*
 * Shows a paged feed of user posts in an XListView. The request URL is picked by UserEventsType,
 * and the rows are filled through UserEventsAdapter. Pull-to-refresh resets offset and clears the
 * list, while load-more reuses offset, which parsing sets to the newsId of the last entry
 * received. Only one feed request is tracked at a time, through pendingRequestId, and each
 * completion or error callback is matched against it or against deleteRequestId. In mine mode, a
 * row's delete badge opens a confirmation dialog, sends a delete request and removes the entry
 * once the request completes.
 */
package com.fenvotro.discovery;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.common.LoadingDialog;
import com.fenvotro.core.ApiUrls.RequestId;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.RefreshablePageFragment;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;

import cuneyt.example.com.gifview.Utils.GifView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Displays user events fragment.
 */
public  class UserEventsFragment extends RefreshablePageFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, YzCommonEvent, XListView.IXListViewListener{
	public static final String TAG = UserEventsFragment.class.getSimpleName();
	public static enum UserEventsType{
		userEventsType_hot,
		userEventsType_myfriends,
		userEventsType_new,
		userEventsType_mine,
		userEventsType_user
	}
	
	/**
	 * Created once in onCreateView, together with progressDialog. onClick and the dialog listeners
	 * rely on both existing.
	 */
	com.flyco.dialog.widget.NormalDialog confirmDialog = null;
	LoadingDialog progressDialog = null;
	/**
	 * Holds the entry awaiting deletion. While it is non-null, further delete clicks are ignored
	 * until cancel, failure or success clears it.
	 */
	private FeedsDetailInfo pendingDeleteItem = null;
	/**
	 * -1 when no delete request is in flight.
	 */
	private long deleteRequestId = -1;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The loading gif becomes clickable only after a feed error. Tapping it restarts the
		// refresh and switches back to the loading animation.
		case R.id.gif_loading :
			{
				listView.startRefresh();
		        loadingView.setMovieResource(R.drawable.xd_loading_image);
				break;
			}
			case R.id.deletefeedsbt:
			{
				Log.i("delete_debug", "click");
				if(v.getTag() instanceof FeedsDetailInfo){
					Log.i("delete_debug", "get info");
					FeedsDetailInfo info = (FeedsDetailInfo)(v.getTag());
					// Ignored when the entry has no recorded rank or another deletion is already
					// pending.
					if(info != null && info.rank != -1 && pendingDeleteItem == null){
						Log.i("delete_debug", "click start dialog");
						confirmDialog.style(1);
						confirmDialog.title("温馨提示").content("确认删除吗？").show();
						// Button order matters: the first button cancels and the second confirms.
						confirmDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL[] {cancelListener,confirmListener});
						// confirmListener reads this entry through checkRefresh.
						pendingDeleteItem = info;
					}
				}
				break;
			}
			default:
				break;
		}
	}
	
	private com.flyco.dialog.listener.OnBtnClickL cancelListener = new com.flyco.dialog.listener.OnBtnClickL(){

		@Override
		public void onBtnClick() {
			confirmDialog.dismiss();
			pendingDeleteItem = null;
			Log.i("delete_debug", "cancel");
		}
		
	};
	
	private com.flyco.dialog.listener.OnBtnClickL confirmListener = new com.flyco.dialog.listener.OnBtnClickL(){

		@Override
		public void onBtnClick() {
			// Sends the delete request for pendingDeleteItem.
			checkRefresh();
		}
		
	};

	private void checkRefresh(){
		// The delete URL is the API prefix followed by the entry's newsId, sent as GET, unlike the
		// feed requests.
		String requestString = AppManager.getInstance().getApiUrls()
				.getUrlById(RequestId.deleteFeeds_id) + pendingDeleteItem.newsId;
		
        // The returned id is compared in both HTTP callbacks to recognise the delete response.
        deleteRequestId = YzCommonNative.getCommon().httpGetRequest(requestString, this);       
        confirmDialog.dismiss();
        progressDialog.setLoadingText("正在删除...");
		progressDialog.show();
	}
	
	/**
	 * Should be called before onCreateView, because the adapter copies the type when it is built
	 * there. Later calls change only the request URL.
	 */
	public void setUserEventsType(UserEventsType type){
		userEventsType = type;
	}
	
	private UserEventsType userEventsType = UserEventsType.userEventsType_hot;
	private TextView retryText = null;
	private GifView loadingView = null;
	private RelativeLayout loadingLayout = null;
	private XListView listView = null;
	private UserEventsAdapter adapter = null;
	
	private View rootView = null;
	/**
	 * Used only in userEventsType_user URLs.
	 */
	private long userId = -1;
	/**
	 * Paging cursor: 0 on refresh, then the newsId of the last parsed entry.
	 */
	private long offset = 0;
	/**
	 * Also the threshold that decides whether load-more stays enabled.
	 */
	private long pageSize = 20;
	private long pageIndex = 1;
	/**
	 * -1 means no feed request is in flight. tryRefresh and onLoadMore both refuse to start
	 * another one otherwise.
	 */
	private long pendingRequestId = -1;
	/**
	 * Decides whether parseFeeds clears the list, and which indicator the callbacks stop.
	 */
	private boolean isRefreshing = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("UserEventsFragment", "creat:" + userEventsType);
		// rootView is cached, so later calls return the same view and keep the adapter, dialogs
		// and list state.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.user_events_fragment_layout,
					container, false);
			
			listView = (XListView) rootView.findViewById(R.id.userevents_detail_listview);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				listView.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
			}
			
			listView.setOnItemClickListener(this);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(this);
			
			adapter = new UserEventsAdapter(getActivity(), listView, userEventsType, this);
			listView.setAdapter(adapter);
			retryText = (TextView)rootView.findViewById(R.id.xdloadingretry);	
			loadingView = (GifView)rootView.findViewById(R.id.gif_loading);
			loadingView.setOnClickListener(this);
			loadingView.setClickable(false);
			loadingLayout = (RelativeLayout)rootView.findViewById(R.id.xdloadinglayout);		
	        
			retryText.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			retryText.setOnClickListener(this);	
			retryText.setClickable(false);
			loadingLayout.setOnClickListener(this);
			loadingLayout.setClickable(false);
			// The hot feed is never paged, and parseFeeds also keeps load-more off for it.
			if(userEventsType == UserEventsType.userEventsType_hot)
				listView.setPullLoadEnable(false);
			confirmDialog = new com.flyco.dialog.widget.NormalDialog(getActivity());
			progressDialog = new LoadingDialog(getActivity());
		}
		return rootView;
	}
	
	@Override
	public void setPageActive(boolean isActive) {
		Log.i("UserEventsFragment", "show:" + userEventsType);
		onVisibilityChanged(isActive);
	}

	@Override
	protected boolean tryRefresh() {
		Log.i("UserEventsFragment", "refresh:" + userEventsType);
		if (listView != null && pendingRequestId == -1) {
			return listView.startRefresh();
		} else {
			return false;
		}
	}
	
	public void setUserId(long uId){
		userId = uId;
	}
	
	private String buildRequestUrl() {	
        String requestString = null;
		// The hot URL has no paging parts. Other modes append offset and pageSize, for example
		// "0/20"; user mode puts userId and a slash before them. A type not matched here leaves
		// the URL null.
		if(userEventsType == UserEventsType.userEventsType_hot){
			requestString = AppManager.getInstance().getApiUrls()
					.getUrlById(RequestId.getUserEventsHot_id);
		}else if(userEventsType == UserEventsType.userEventsType_myfriends){
			requestString = AppManager.getInstance().getApiUrls()
					.getUrlById(RequestId.getUserEventsMyFriends_id)
					+ offset
					+ "/"
					+ pageSize;
		}else if(userEventsType == UserEventsType.userEventsType_new){
			requestString = AppManager.getInstance().getApiUrls().
					getUrlById(RequestId.getUserEventsNew_id)
					+ offset
					+ "/"
					+ pageSize;
		}else if(userEventsType == UserEventsType.userEventsType_mine){
			requestString = AppManager.getInstance().getApiUrls().
					getUrlById(RequestId.getUserEventsMine_id)
					+ offset
					+ "/"
					+ pageSize;
		}else if(userEventsType == UserEventsType.userEventsType_user){
			requestString = AppManager.getInstance().getApiUrls().
					getUrlById(RequestId.getUserEventsUser_id)
					+ userId
					+ "/"
					+ offset
					+ "/"
					+ pageSize;
		}
        
		return requestString;
	}
	
	@Override
	public void onRefresh() {
		Log.i("UserEventsFragment", "onfresh:" + userEventsType);
		isRefreshing = true;
		// Resetting offset to 0 requests the first page again.
		offset = 0;
		String requestString = buildRequestUrl();
        // All feed requests are POSTs with an empty JSON array body, and the id is kept to match
        // the response.
        pendingRequestId = YzCommonNative.getCommon().httpPostRequest(requestString, "[]", this, false);
	}

	@Override
	public void onLoadMore() {
		// With a request outstanding, load-more only stops its indicator instead of queueing a
		// second request.
		if(pendingRequestId != -1){
			listView.stopLoadMore();
		}
		else{
			isRefreshing = false;
			String requestString = buildRequestUrl();
	        pendingRequestId = YzCommonNative.getCommon().httpPostRequest(requestString, "[]", this, false);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FeedsDetailActivity.class);
		Bundle bundle = new Bundle();
		// position comes straight from the list and includes the header. The adapter accessors
		// subtract one.
		bundle.putString("feedsid", String.valueOf(adapter.getFeedId(position)));
		bundle.putString("feedsusername", String.valueOf(adapter.getUserName(position)));
		bundle.putString("feedsuserimage", String.valueOf(adapter.getUserImage(position)));
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	@Override
	public void OnNativeDownError(long requestId, int errNum) {
	}
	
	@Override
	public void OnNativeDownCompleted(long requestId) {
	}
	
	@Override
	public void OnNativeHttpRequestError(long requestId, int errNum,
	        String errMsg) {
		Log.i("UserEventsFragment", "error:" + userEventsType);
		// A failed delete only resets the delete state and leaves the list unchanged.
		if(requestId == deleteRequestId){
			Log.i("delete_debug", "do delete failed");
			progressDialog.dismiss();
			deleteRequestId = -1;
			pendingDeleteItem = null;
		}
		else if(requestId == pendingRequestId){
			pendingRequestId = -1;
			// Stops whichever indicator the failed request started.
			if(isRefreshing)
				listView.stopRefresh();
			else
				listView.stopLoadMore();
			Log.i(TAG, "OnNativeHttpRequestError code:" + errNum);
			// loadingLayout is nulled after the first completed feed response, so later errors
			// show a toast instead of the retry gif.
			if (loadingLayout != null)
			{
		        loadingView.setClickable(true);
		        loadingView.setMovieResource(R.drawable.xd_retrying_image);
			}
			else Toast.makeText(getActivity(),"网络不给力",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void OnNativeHttpRequestCompleted(long requestId, String resultString) {
		// The result is replaced by whatever CommonFunction.identity returns before it is logged
		// and parsed.
		resultString = CommonFunction.identity(resultString);
		Log.i(TAG, "OnNativeHttpRequestCompleted:" + resultString);
		Log.i("UserEventsFragment", "completed:" + userEventsType);
		if(requestId == deleteRequestId){
			Log.i("delete_debug", "do delete completed");
			// notifyDataSetChanged raises the adapter's refreshCount, so pending image callbacks
			// for the shifted positions are dropped.
			adapter.removeItem(pendingDeleteItem);
			progressDialog.dismiss();
			pendingDeleteItem = null;
			adapter.notifyDataSetChanged();
			deleteRequestId = -1;
		}
		else if(requestId == pendingRequestId){
			// Runs once: the overlay is hidden and its references are nulled, even if parsing
			// below fails.
			if (loadingLayout != null)
			{
				Log.i(TAG, "OnNativeHttpRequestCompleted: close loading");
				loadingLayout.setVisibility(View.GONE);
				retryText.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				loadingView.setPaused(true);;
				loadingLayout = null;
				retryText = null;
				loadingView = null;
				
			}
			// A parse failure is handled as an error with code 0, which clears pendingRequestId
			// and stops the active indicator.
			if(parseFeeds(resultString)){
				pendingRequestId = -1;
				lastRefreshTime = System.currentTimeMillis();
				if(isRefreshing){
					listView.stopRefresh();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
					String time = dateFormat.format(new Date(System.currentTimeMillis()));
					listView.setRefreshTime(time);
				}
				else
					listView.stopLoadMore();
			}
			else {
				OnNativeHttpRequestError(requestId, 0, null);
			}
		}
	}
	
	private boolean parseFeeds(String feedsStr){
		boolean ret = true;
		
		// The list is cleared before parsing so a refresh replaces all rows. Entries added before
		// a parse exception stay in the list.
		if(isRefreshing)
			adapter.clear();
		
		try {
			JSONArray ja = new JSONArray(feedsStr);
			for(int i = 0;i < ja.length();++i){
				JSONObject jo = (JSONObject)ja.get(i);
				FeedsDetailInfo info = new FeedsDetailInfo();
				// Numeric fields arrive as strings. A NumberFormatException, like a JSONException,
				// makes the whole parse return false.
				info.newsId = Long.parseLong(jo.getString("id"));
				info.title = jo.getString("content");
				info.content = jo.getString("image");
				info.type = Integer.parseInt(jo.getString("praise_count"));
				info.count = Integer.parseInt(jo.getString("follow_count"));
				info.time = Long.parseLong(jo.getString("created_at"));
				JSONObject uInfoJo = jo.getJSONObject("uinfo");
				info.ownerId = Long.parseLong(uInfoJo.getString("id"));
				info.thumbUrl = uInfoJo.getString("name");
				info.picUrl = uInfoJo.getString("head_img");
				info.firstName = jo.getString("post_province");
				info.middleName = jo.getString("post_city");
				info.lastName = jo.getString("post_location");
				info.coverUrl = jo.getString("cover");
				adapter.addItem(info);
				// When the loop ends, offset holds the last entry's newsId, which becomes the
				// cursor for the next load-more.
				offset = info.newsId;
			}
			// The toast appears only when the friends feed is empty after this response.
			if(adapter.getCount() == 0 && userEventsType == UserEventsType.userEventsType_myfriends){
				Toast.makeText(getActivity(), "没有更多动态，可以尝试关注更多的人",Toast.LENGTH_SHORT).show();
			}
			
			adapter.notifyDataSetChanged();
			// A full page, for example 20 entries with pageSize 20, keeps load-more enabled. A
			// shorter page, or the hot feed, disables it.
			if(ja.length() >= pageSize && userEventsType != UserEventsType.userEventsType_hot)
				listView.setPullLoadEnable(true);
			else
				listView.setPullLoadEnable(false);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
}
