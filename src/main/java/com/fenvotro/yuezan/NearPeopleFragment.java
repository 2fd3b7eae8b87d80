/*
 * Shows a pull-to-refresh list of nearby users, built in three asynchronous stages tracked by
 * loadState. A refresh first asks the shared location client for a fix. It then runs a radar
 * nearby search around that fix, sorted near to far, and posts the found user ids to the
 * users-info URL, merging the returned profiles into the adapter. Load-more repeats the last two
 * stages for the next page around the same center point. loadState, the two request ids and
 * peopleList are shared by these callbacks, and loadState must return to getType_null on every
 * finishing path, or later refresh and load-more gestures are refused.
 */
package com.fenvotro.yuezan;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarNearbySearchSortType;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.rendafen.yuezan.R;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationInfo;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearPeopleFragment extends RefreshablePageFragment implements AdapterView.OnItemClickListener,BDLocationListener,RadarSearchListener,YzCommonEvent,XListView.IXListViewListener{

	/**
	 * Which gesture an in-flight chain belongs to; getType_null means idle, and onRefresh and
	 * onLoadMore both refuse to start while it holds anything else.
	 */
	private enum	LoadState
	{
		getType_null,
		getType_refresh,
		getType_loadmore
	}
	
	private XListView	listView = null;
	private	NearPeopleAdapter adapter = null;
	
	/**
	 * Task id from httpPostRequest for the profile request of page 0; -1 means none pending, and
	 * onLoadMore also waits while it is set.
	 */
	private	long	refreshRequestId = -1;
	private	String	refreshTime = null;
	RadarSearchManager radarSearchManager = null;
	private Activity activity = null;
	
	private	String	nearbyUrl = null;
	/**
	 * Same as refreshRequestId but for pages after the first; recorded in onGetNearbyInfoList when
	 * pageIndex is above 0.
	 */
	private	long	loadMoreRequestId = -1;
	
	private	LocationInfo	locationInfo = new LocationInfo();
	
	/**
	 * Next radar page to ask for, set to pageIndex + 1 after each result, so once page 0 arrives a
	 * load-more asks for page 1; pageCapacity caps rows per page and searchRadius is sent as the
	 * radius on every search.
	 */
	private	int 	currentPage = 0;
	private	int		pageCapacity = 40;
	private	int 	searchRadius = 500000;
	
	/**
	 * Last located point; load-more searches reuse it instead of locating again, so it stays null
	 * until the first successful fix.
	 */
	private	LatLng	centerPoint = null;
	
	private	LoadState	loadState = LoadState.getType_null;
	
	/**
	 * Users from the latest radar page that are waiting for their profiles; filled in
	 * onGetNearbyInfoList and emptied once the profile reply is merged.
	 */
	private	ArrayList<NearPeopleItem>	peopleList = new ArrayList<NearPeopleItem>();

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View mainView = inflater.inflate(R.layout.nearpeopleframe_info_layout, container,false);
		
		

		if(mainView !=null)
		{
			listView = (XListView) mainView.findViewById(R.id.nearpeople_listview);
			adapter = new NearPeopleAdapter(mainView.getContext(),listView);
			
			listView.setAdapter(adapter);
			
			
			//不出现overscroll效果
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
	        {
	            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	        }
					
			autoRefresh = true;
			listView.setOnItemClickListener(this);
			// Load-more stays off until a radar result reports that more pages exist.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(this);
			
			if(refreshTime != null)
			{
				listView.setRefreshTime(refreshTime);
			}
		}
		
		
		// The radar manager is shared; this fragment registers as its listener here, unregisters
		// in onDestroyView, and tags searches with the app user's id.
		radarSearchManager = RadarSearchManager.getInstance();
		radarSearchManager.addNearbyInfoListener(this);
		
		radarSearchManager.setUserID(AppManager.getInstance().getUserDbHelper().userId);
		
		// Profiles for the found ids are posted to this URL.
		nearbyUrl = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getUsersInfo_id);
		
		
		activity = this.getActivity();
		
		
		return mainView;
	}

	@Override
	public void setPageActive(boolean show) {
		Log.i("SNSNearPeopleFragment", "show"+show);
		this.onVisibilityChanged(show);
		// When the page is hidden, a garbage collection is requested.
		if(show == false)
		{
			System.gc();
		}
	}
	@Override
	protected boolean tryRefresh() {
		Log.i("SNSNearPeopleFragment", "startrefresh");
		// Before onCreateView has run the list does not exist, so no refresh can start and false
		// is returned.
		if(listView == null)
		{
			return false;
		}
		else
		{
			return listView.startRefresh();
		}
	
	}


	@Override
	public void onRefresh() {
		
		// A second pull while any chain is running only closes the header; otherwise the chain
		// starts with a location request that is answered in onReceiveLocation.
		if(loadState != LoadState.getType_null)
		{
			listView.stopRefresh();
		}
		else
		{
			loadState = LoadState.getType_refresh;
			AppManager.getInstance().getLocationClient().startLocation(this);
		}
		
	}


	@Override
	public void onLoadMore() {
		// Don't request another page while a refresh, load-more or profile request is still outstanding.
		if(loadState != LoadState.getType_null || loadMoreRequestId != -1 || refreshRequestId != -1)
		{
			listView.stopLoadMore();
			return;
		}
		
		Log.i("SNSNearPeopleFragment", "onLoadMore:"+currentPage);
		
		// Asks for currentPage around the center point from the last refresh.
		RadarNearbySearchOption option = new RadarNearbySearchOption().centerPt(centerPoint)
				.pageNum(currentPage)
				.pageCapacity(pageCapacity)
				.radius(searchRadius)
				.sortType(RadarNearbySearchSortType.distance_from_near_to_far);
		
		loadState = LoadState.getType_loadmore;
		// If the manager refuses the request, no callback will come, so the footer is closed and
		// the state reset here.
		if(!radarSearchManager.nearbyInfoRequest(option))
		{
			Log.i("SNSNearPeopleFragment", "onLoadMore error:"+currentPage);
			listView.stopLoadMore();
			loadState = LoadState.getType_null;
		}
		

		
	}


	@Override
	public void OnNativeDownError(long taskId, int error) {
		
	}


	@Override
	public void OnNativeDownCompleted(long taskId) {
		
	}


	@Override
	public void OnNativeHttpRequestError(long taskId, int httpCode, String errorMsg) {
		// Failures of the profile post land here, as do JSONExceptions from parsing the reply
		// (passed with code 0); the pending id and state of the matching gesture are cleared so
		// that a new one can start.
		listView.stopRefresh();
		Toast.makeText(this.getActivity(), "获取附近信息失败", Toast.LENGTH_SHORT).show();
		if(loadState == LoadState.getType_loadmore)
		{
			listView.stopLoadMore();
			loadMoreRequestId = -1;
			loadState = LoadState.getType_null;
		}
		else if(loadState == LoadState.getType_refresh)
		{
			listView.stopRefresh();
			refreshRequestId = -1;
			loadState = LoadState.getType_null;
		}
		

	}


	@Override
	public void OnNativeHttpRequestCompleted(long taskId, String httpResponse) {
		// The reply must be a JSON object keyed by user id, each value holding name, sex,
		// head_img, sig and tags; a missing key throws and ends in the error path.
		final String content =  CommonFunction.identity(httpResponse);
		
		// A refresh replaces the list, so old rows are dropped only once new data has arrived.
		if(loadState == LoadState.getType_refresh)
		{
			adapter.clearItems();
		}
		
		
		try {
			JSONObject retObject = new JSONObject(content);
			
			// Only users from the pending page that have a profile in the reply are added, in
			// radar order (near to far); ids absent from the reply are dropped.
			for(int i=0;i<peopleList.size();i++)
			{
				NearPeopleItem item = peopleList.get(i);
				if(retObject.has(item.userId) )
				{
					JSONObject profileJson = retObject.getJSONObject(item.userId);
					
					item.name = profileJson.getString("name");
					item.sex= profileJson.getString("sex");
					item.headImageUrl = profileJson.getString("head_img");
					item.signature = profileJson.getString("sig");
					JSONArray	tagsArray = profileJson.getJSONArray("tags");
					
					// An empty tags array leaves item.tags null instead of an empty list.
					if(tagsArray != null && tagsArray.length()>0)
					{
						item.tags = new ArrayList<String>();
						for(int j=0;j<tagsArray.length();j++)
						{
							String tag = tagsArray.getString(j);
							item.tags.add(tag);
						}
					}
					else
					{
						item.tags = null;
					}
					
					adapter.addItem(item);
				}
				
			}
			
			// Cleared so that the next radar page starts from an empty pending list.
			peopleList.clear();
			
			adapter.notifyDataSetChanged();
			
			if(loadState == LoadState.getType_loadmore)
			{
				listView.stopLoadMore();
				loadMoreRequestId = -1;
				loadState = LoadState.getType_null;
			}
			else if(loadState == LoadState.getType_refresh)
			{
				// Only refreshes stamp the header with the current time.
				SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");     
				String   dateStr   =   sdf.format(new   Date(System.currentTimeMillis()));			
				listView.setRefreshTime(dateStr);
				listView.stopRefresh();
				refreshRequestId = -1;
				loadState = LoadState.getType_null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.OnNativeHttpRequestError(taskId, 0, null);
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
         Log.i("SNSNearPeopleFragment", "OnClickItem:"+position);
		
		// Position 0 is the list header, so adapter rows are offset by one: a tap at position 3
		// opens item 2.
		if(position == 0)
		{
			//头部的刷新
			return;
		}
		
		NearPeopleItem	item = adapter.getItemAt(position-1);
		

		
		if(item != null)
		{
			 // The other user's id travels in a nested Bundle stored under key bundle, in the
			 // field userid.
			 Intent	intent = new Intent();
			 intent.setClass(this.getActivity(), OtherUserProfileActivity.class);
			 Bundle bundle1 = new Bundle();
			 bundle1.putString("userid", item.userId);
			 intent.putExtra("bundle", bundle1);
			 startActivity(intent);
		}
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("near_table");
	}


	 @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("near_table");
	}
	 
	 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.i("SNSNearPeopleFragment", "onDestroyView release listener"+this.getActivity() );
		radarSearchManager.removeNearbyInfoListener(this);
	}


	@Override
	public void onReceiveLocation(BDLocation location) {
		
		Log.i("SNSNearPeopleFragment", "onReceiveLocation" );
		
		// The fix is converted by the shared location client, and only a located result is
		// searched around.
		locationInfo = AppManager.getInstance().getLocationClient().toLocationInfo(location);
		
		if(locationInfo.located)
		{
			// Kept so that later load-more pages search around the same point.
			centerPoint = new LatLng(locationInfo.latitude, locationInfo.longitude);
			

			
			// A refresh always asks for page 0, and onGetNearbyInfoList uses pageIndex 0 to treat
			// the result as a refresh.
			RadarNearbySearchOption option = new RadarNearbySearchOption().centerPt(centerPoint)
					.pageNum(0)
					.pageCapacity(pageCapacity)
					.radius(searchRadius)
					.sortType(RadarNearbySearchSortType.distance_from_near_to_far);
			
			
			
			if(!radarSearchManager.nearbyInfoRequest(option))
			{
				listView.stopRefresh();
				loadState = LoadState.getType_null;
			}
			
			
			
		}
		else
		{
			Toast.makeText(this.getActivity(), "获取附近信息失败,请开启定位服务", Toast.LENGTH_SHORT).show();
			
			listView.stopRefresh();
			loadState = LoadState.getType_null;
		}
		
		
		
		Log.i("SNSNearPeopleFragment", "onReceiveLocation1 this.getActivity():"+this.getActivity());
		
		
		
		// Location is stopped after the first callback whatever its result, so each refresh uses a
		// single fix.
		AppManager.getInstance().getLocationClient().stopLocation(this);
		
		Log.i("SNSNearPeopleFragment", "onReceiveLocation1 this.getActivity():"+this.getActivity());
		
	}
	
	@Override
	public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError iError) {
		
		if(iError == RadarSearchError.RADAR_NO_ERROR)
		{
			Log.i("SNSNearPeopleFragment", "onGetNearbyInfoList total count:"+result.totalNum);
			Log.i("SNSNearPeopleFragment", "onGetNearbyInfoList pageNum count:"+result.pageNum);
			Log.i("SNSNearPeopleFragment", "onGetNearbyInfoList pageIndex count:"+result.pageIndex);
			peopleList.clear();
		
			
			// pageNum is compared with pageIndex + 1 to find the last page: with pageNum 3 and
			// pageIndex 2 load-more is turned off, while with pageIndex 1 it stays on.
			if(result.pageNum == (result.pageIndex+1))
			{
				listView.setPullLoadEnable(false);
			}
			else
			{
				listView.setPullLoadEnable(true);
			}
			
			currentPage = result.pageIndex +1;
			
			// Collects the found ids into a JSON array of strings that becomes the body of the
			// profile post.
			JSONArray   array=new JSONArray();
			 
			
			for(int i=0;i<result.infoList.size();i++)
			{
				
				RadarNearbyInfo info = result.infoList.get(i);
		
			
				Log.i("SNSNearPeopleFragment", "userId:"+info.userID);
				Log.i("SNSNearPeopleFragment", "mobileName:"+info.mobileName);
				Log.i("SNSNearPeopleFragment", "distance:"+info.distance);
				Log.i("SNSNearPeopleFragment", "timeStamp:"+info.timeStamp);
				
				NearPeopleItem	item = new NearPeopleItem();
				item.userId = info.userID;
				item.distance = info.distance;
				item.timeStamp = info.timeStamp;
				item.mobileName = info.mobileName;
				item.detailLoaded = true;
				
				peopleList.add(item);
				array.put(info.userID);
			}
					
			// An empty page ends the chain here, because there are no ids to look up.
			if(peopleList.size() == 0)
			{
				//没有搜到数据,不要去网络请求了
				if(loadState == LoadState.getType_refresh)
				{
					listView.stopRefresh();
				}
				else if(loadState == LoadState.getType_loadmore)
				{
					listView.stopLoadMore();
				}
				loadState = LoadState.getType_null;
				return;
			}
			
			// The page index, not loadState, decides which request id is recorded.
			if(result.pageIndex == 0)
			{
				//refresh
				
		        refreshRequestId = YzCommonNative.getCommon().httpPostRequest(nearbyUrl	,
						array.toString(),
		                this,
		                false);
		        
			}
			else
			{
				loadMoreRequestId = YzCommonNative.getCommon().httpPostRequest(nearbyUrl	,
						array.toString(),
		                this,
		                false);
			}
			
			
			
		}
		else
		{
			Toast.makeText(this.getActivity(), "查询附近失败"+iError, Toast.LENGTH_LONG).show();
			// Search errors close whichever list indicator the gesture opened and return to idle.
			if(loadState == LoadState.getType_refresh)
			{
				listView.stopRefresh();
			}
			else if(loadState == LoadState.getType_loadmore)
			{
				listView.stopLoadMore();
			}
			loadState = LoadState.getType_null;
		}
		
	}

	@Override
	public void onGetUploadState(RadarSearchError arg0) {
	}

	@Override
	public void onGetClearInfoState(RadarSearchError arg0) {
	}

	
	

	
}
