/*
 * Shows a paged list of the people a given user follows, fetched over HTTP through YzCommonNative
 * for the user id passed in the launching intent. onCreate sends the first request, and onRefresh
 * and onLoadMore send a refresh or next-page request. Each request's id is kept in its own field
 * so OnNativeHttpRequestCompleted can tell the replies apart. Each branch parses a JSON array into
 * FanEntry objects in the shared fans list that the adapter shows: a refresh clears the list
 * first, and a next page appends to it. lastFanId carries the last parsed id into the next-page
 * URL, and listPath() and listTitle() supply the URL path and the title.
 */
package com.fenvotro.discovery;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserFocusActivity extends BaseStatusBarActivity implements YzCommonEvent, XListView.IXListViewListener {
		XListView fansListView = null;
	
	    ListAdapter fansAdapter = null;
	    
	    List<FanEntry> fans;
	    
	    private String userId = null;
	    private TextView titleText = null;
	    /**
	     * Ids of the pending initial, refresh and next-page requests, with -1 meaning none; a
	     * reply runs only the branch whose id equals its taskId.
	     */
	    private long focusRequestId = -1;
	    private long fansRequestId = -1;
	    private long moreRequestId = -1;
	    
	    /**
	     * Id of the last entry parsed from any reply; onLoadMore appends it to the URL as the
	     * paging cursor.
	     */
	    private String lastFanId = null;
	    
	    private Button backButton = null;
	    
	    /** The path of the list this screen shows: the people the user follows. */
	    protected String listPath() {
	        return AppManager.getInstance().getApiUrls().focusUrl;
	    }

	    /**
	     * Header text, set once in onCreate; overridable like listPath().
	     */
	    protected String listTitle() {
	        return "Ta关注的人";
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.content_my_fans);
	        
	        Intent intent = getIntent(); //getIntent将该项目中包含的原始intent检索出来
	        // The user id is read from a Bundle stored under the extra "bundle", not from a
	        // top-level extra.
	        Bundle bundle = intent.getBundleExtra("bundle");
	        userId = bundle.getString("userid");
	        
	        titleText = (TextView) this.findViewById(R.id.user_title_text);
	        titleText.setText(listTitle());
	        
	        fansListView = (XListView) this.findViewById(R.id.xListView);
	        fansListView.setXListViewListener(this);
	        fansListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	        // fans must exist before it is passed to the adapter constructor below.
	        initFansList();
	        //创建适配器
	        fansAdapter = new FansListAdapter(OtherUserFocusActivity.this, fans);
	        //绑定适配器
	        fansListView.setAdapter(fansAdapter);
	        
	        // The user id is concatenated directly onto the resolved path, with no separator added
	        // here.
	        String temp = AppManager.getInstance().getApiUrls().getUrl(listPath()) + userId;
	        
	        focusRequestId = YzCommonNative.getCommon().httpGetRequest(temp, this);
           
	        backButton = (Button) this.findViewById(R.id.btn_back);
	        backButton.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) {
					OtherUserFocusActivity.this.finish();
				}
	        	
	        });
	        
	    }


		@Override
		public void OnNativeHttpRequestCompleted(long taskId, String result) {
			// Initial load: entries are appended without clearing fans, then the adapter is bound
			// again.
			if (focusRequestId == taskId){
				try {
					Log.i("MyfocusActivity", "get fans:" + result);
					JSONArray array = new JSONArray(result);
					
					if (array.length() == 0){
						Toast.makeText(OtherUserFocusActivity.this, "Ta还没有关注任何人", 0).show();
					}
					// Pull-to-load is enabled only when a reply holds at least 50 entries, which
					// is taken as a full page: 50 entries enable it and 49 disable it.
					if (array.length() >= 50){
						fansListView.setPullLoadEnable(true);
					}else{
						fansListView.setPullLoadEnable(false);
					}
					for (int i=0;i<array.length();i++)
					{
						JSONObject obj = (JSONObject) array.get(i);
						String fansId="";
						fansId = obj.getString("id");
						// This local userId shadows the field; it is the listed person's uid and
						// goes into the FanEntry, while the field used in request URLs stays
						// unchanged.
						String userId = obj.getString("uid");
						// created_at is read and discarded, but getString still throws if the key
						// is missing, and the outer catch then aborts the rest of the reply.
						obj.getString("created_at");
						String  rel = obj.getString("rel");
						// lastFanId is set before the tags block, so an entry skipped there still
						// moves the paging cursor.
						lastFanId = fansId;

						JSONObject userInfo = (JSONObject)obj.get("uinfo");									
						String name = CommonFunction.identity(userInfo.getString("name"));
						String id = CommonFunction.identity(userInfo.getString("head_img"));
						String sig = CommonFunction.identity(userInfo.getString("sig"));
						String sex = CommonFunction.identity(userInfo.getString("sex"));
						
						ArrayList<String> arrayList = new ArrayList<String>();
						// Tags are read only when present and not an empty string. A JSONException
						// in this block skips that entry, and the later entries are still read.
						try {
							if ((!userInfo.isNull("tags")) && (!userInfo.getString("tags").equals(""))){
								JSONArray jsonArr = userInfo.getJSONArray("tags");
								for (int i0=0;i0<jsonArr.length();i0++){
									Log.i("MyfocusActivity","tags:" + CommonFunction.identity(jsonArr.get(i0).toString()));
									arrayList.add(CommonFunction.identity(jsonArr.get(i0).toString()));
								}
							}
							if ("".equals(sig)){
								sig="暂无个性签名";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
						Boolean isFocus = true;
						Resources res = getResources();
						Drawable  focusedIcon = null;
						isFocus = true;
						// rel picks the icon and follow flag: "T" gives the mutual icon and true,
						// "N" gives the add icon and false, and any other value gives the followed
						// icon and true.
						if (rel.equals("T")){
							focusedIcon = res.getDrawable(R.drawable.eachother_focused);
							isFocus = true;
						}else if(rel.equals("N")){
							focusedIcon = res.getDrawable(R.drawable.addfocus);
							isFocus = false;
						}else{
							focusedIcon = res.getDrawable(R.drawable.focused_icon);
							isFocus = true;
						}
						
						// The time field gets the literal "time", not the created_at value.
						fans.add(new FanEntry(userId,name,sex,sig,"time",id,isFocus,rel,focusedIcon,arrayList));
					}
					// Binding the adapter again makes the list redraw with the appended entries.
					fansListView.setAdapter(fansAdapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(fansRequestId == taskId){
				try {
					// The list is cleared only once the reply parses as an array.
					Log.i("MyfansActivity", "get fans:" + result);
					JSONArray array = new JSONArray(result);
					fans.clear();
					
					if (array.length() == 0){
						Toast.makeText(OtherUserFocusActivity.this, "Ta还没有关注任何人", 0).show();
					}
					if (array.length() >= 50){
						fansListView.setPullLoadEnable(true);
					}else{
						fansListView.setPullLoadEnable(false);
					}
					for (int i=0;i<array.length();i++)
					{
						JSONObject obj = (JSONObject) array.get(i);
						String fansId="";
						fansId = obj.getString("id");
						String userId = obj.getString("uid");
						obj.getString("created_at");
						String  rel = obj.getString("rel");
						lastFanId = fansId;

						JSONObject userInfo = (JSONObject)obj.get("uinfo");									
						String name = CommonFunction.identity(userInfo.getString("name"));
						String id = CommonFunction.identity(userInfo.getString("head_img"));
						String sig = CommonFunction.identity(userInfo.getString("sig"));
						String sex = CommonFunction.identity(userInfo.getString("sex"));
						
						ArrayList<String> arrayList = new ArrayList<String>();
						try {
							if ((!userInfo.isNull("tags")) && (!userInfo.getString("tags").equals(""))){
								JSONArray jsonArr = userInfo.getJSONArray("tags");
								for (int i0=0;i0<jsonArr.length();i0++){
									Log.i("MyfocusActivity","tags:" + CommonFunction.identity(jsonArr.get(i0).toString()));
									arrayList.add(CommonFunction.identity(jsonArr.get(i0).toString()));
								}
							}
							if ("".equals(sig)){
								sig="暂无个性签名";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
						Boolean isFocus = true;
						Resources res = getResources();
						Drawable  focusedIcon = null;
						isFocus = true;
						if (rel.equals("T")){
							focusedIcon = res.getDrawable(R.drawable.eachother_focused);
							isFocus = true;
						}else if(rel.equals("N")){
							focusedIcon = res.getDrawable(R.drawable.addfocus);
							isFocus = false;
						}else{
							focusedIcon = res.getDrawable(R.drawable.focused_icon);
							isFocus = true;
						}
						
						fans.add(new FanEntry(userId,name,sex,sig,"time",id,isFocus,rel,focusedIcon,arrayList));
					}
					fansListView.setAdapter(fansAdapter);
					
					// The refresh header is stamped with the current local time only after a
					// successful parse; the catch below only stops the refresh.
					SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	                String date = mDateFormat.format(new Date(System.currentTimeMillis()));
	                
	                fansListView.stopRefresh();
	                fansListView.setRefreshTime(date);
					
				} catch (JSONException e) {
					e.printStackTrace();
					fansListView.stopRefresh();
				}
			}else if(moreRequestId == taskId){
				// stopLoadMore runs before parsing, so the footer resets whether or not the reply
				// parses.
				fansListView.stopLoadMore();
				try {
					Log.i("MyfocusActivity", "get fans:" + result);
					JSONArray array = new JSONArray(result);
					
					// The empty toast shows here only if nothing was loaded before, because an
					// empty next page after earlier pages just ends the list.
					if (array.length() == 0 && fans.isEmpty()){
						Toast.makeText(OtherUserFocusActivity.this, "Ta还没有关注任何人", 0).show();
					}
					if (array.length() >= 50){
						fansListView.setPullLoadEnable(true);
					}else{
						fansListView.setPullLoadEnable(false);
					}
					for (int i=0;i<array.length();i++)
					{
						JSONObject obj = (JSONObject) array.get(i);
						String fansId="";
						fansId = obj.getString("id");
						String userId = obj.getString("uid");
						obj.getString("created_at");
						String  rel = obj.getString("rel");
						lastFanId = fansId;

						JSONObject userInfo = (JSONObject)obj.get("uinfo");									
						String name = CommonFunction.identity(userInfo.getString("name"));
						String id = CommonFunction.identity(userInfo.getString("head_img"));
						String sig = CommonFunction.identity(userInfo.getString("sig"));
						String sex = CommonFunction.identity(userInfo.getString("sex"));
						
						ArrayList<String> arrayList = new ArrayList<String>();
						try {
							if ((!userInfo.isNull("tags")) && (!userInfo.getString("tags").equals(""))){
								JSONArray jsonArr = userInfo.getJSONArray("tags");
								for (int i0=0;i0<jsonArr.length();i0++){
									Log.i("MyfocusActivity","tags:" + CommonFunction.identity(jsonArr.get(i0).toString()));
									arrayList.add(CommonFunction.identity(jsonArr.get(i0).toString()));
								}
							}
							if ("".equals(sig)){
								sig="暂无个性签名";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Unlike the other two branches, a tag JSONException here returns from
							// the handler, so the later entries are dropped and the adapter is not
							// bound again.
							return;
						}
						Boolean isFocus = true;
						Resources res = getResources();
						Drawable  focusedIcon = null;
						isFocus = true;
						if (rel.equals("T")){
							focusedIcon = res.getDrawable(R.drawable.eachother_focused);
							isFocus = true;
						}else if(rel.equals("N")){
							focusedIcon = res.getDrawable(R.drawable.addfocus);
							isFocus = false;
						}else{
							focusedIcon = res.getDrawable(R.drawable.focused_icon);
							isFocus = true;
						}
						
						fans.add(new FanEntry(userId,name,sex,sig,"time",id,isFocus,rel,focusedIcon,arrayList));
					}
					// setAdapter scrolls back to the top, so the first visible position and its
					// top offset are saved and restored to keep the user's place; with no child
					// view the offset is 0.
					int firstVisible = fansListView.getFirstVisiblePosition();
					View firstChild = fansListView.getChildAt(0);
					int firstTop = firstChild == null ? 0 : firstChild.getTop();
					fansListView.setAdapter(fansAdapter);
					fansListView.setSelectionFromTop(firstVisible, firstTop);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
	    //刷新数据
	    public void onRefresh() {
			
			// A refresh requests the first-page URL again, with no cursor, under fansRequestId.
			String temp = AppManager.getInstance().getApiUrls().getUrl(listPath()) + userId;
			
			fansRequestId = YzCommonNative.getCommon().httpGetRequest(temp, this);
			// Clearing focusRequestId makes a still-pending initial reply match no branch, so it
			// cannot append to the refreshed list.
			focusRequestId = -1;
			Log.d("MyFansActivity","刷新了");
		}

		@Override
		//加载更多
		public void onLoadMore() {
			Log.d("MyFansActivity","我点击了加载更多");
			
			// The next-page URL adds "/" and lastFanId: for user 42 with last entry id 900 it
			// requests the resolved path followed by 42/900.
			String temp = AppManager.getInstance().getApiUrls().getUrl(listPath()) + userId + "/" + lastFanId;
			
			moreRequestId = YzCommonNative.getCommon().httpGetRequest(temp, this);
		}

		/**
		 * Gives fans a new empty list; onCreate calls it before building the adapter.
		 */
		public void initFansList(){
	        //创建ArrayList对象
			fans = new ArrayList<FanEntry>();
		}

		@Override
		public void OnNativeHttpRequestError(long taskId, int errorCode,
				String result) {
			Log.i("MyFansActivity", "error:" + errorCode);
			// Every request kind gets the same network toast. Refresh and next-page errors also
			// call stopRefresh() or stopLoadMore(), as their success paths do.
			if (focusRequestId == taskId){
				Toast.makeText(OtherUserFocusActivity.this, "网络不给力", 0).show();
			}
			if (fansRequestId == taskId){
				fansListView.stopRefresh();
				Toast.makeText(OtherUserFocusActivity.this, "网络不给力", 0).show();
			}
			if (moreRequestId == taskId){
				fansListView.stopLoadMore();
				Toast.makeText(OtherUserFocusActivity.this, "网络不给力", 0).show();
			}
		}

		@Override
		public void OnNativeDownError(long taskId, int errorCode) {
			// Download callbacks only log.
			Log.i("MyFansActivity", "OnNativeDownError:taskid:" + taskId + " errorcode:" + errorCode);
		}

		@Override
		public void OnNativeDownCompleted(long taskId) {
			Log.i("HotTopicActivity", "OnNativeDownCompleted:" + taskId);
		
		}
	
}
