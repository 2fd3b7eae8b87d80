/*
 * Shows the tools list. onCreateView connects a ToolsAdapter, sized to the screen width, to an
 * XListView with pull-to-refresh on and load-more off. A pull calls onRefresh, which requests the
 * tools feed from the session manager. onLoaded matches the task id, and parseToolsJson refills
 * the adapter and then calls finishRefresh, which stops the spinner and records the time. When the
 * fragment is shown and five minutes have passed since the last successful refresh, checkRefresh
 * starts a list refresh, retrying each second until startRefresh accepts. Tapping an icon opens
 * CommonWebViewActivity on the tool's URL.
 */
package com.fenvotro.yuezan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.NewsCallback;
import com.fenvotro.core.NewsIdVersion;
import com.fenvotro.core.NewsDbHelper;
import com.maxwin.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, NewsCallback, XListView.IXListViewListener {
	private View rootView = null;
	private XListView listView = null;
	private ToolsAdapter adapter = null;
	private String refreshTime = null;
	private long lastRefreshTime = 0;
	private long refreshInterval = 1000 * 60 * 5;
	/**
	 * updateType_fresh marks a pull refresh in flight. It blocks a second onRefresh and tells the
	 * parse and error paths to end the spinner.
	 */
	public static enum UpdateType{updateType_none, updateType_fresh, updateType_load};
	private UpdateType updateType = UpdateType.updateType_none;
	/**
	 * Task id of the latest feed request. Results from other tasks are ignored, and the id returns
	 * to -1 once its result is used.
	 */
	private long pendingRequestId = -1;
	private Context context = null;
	
	public ToolsFragment() {

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = inflater.inflate(R.layout.tools_frame_layout, container, false);
		context = rootView.getContext();
		
		listView = (XListView)rootView.findViewById(R.id.tools_listview);
		
		DisplayMetrics dm = new DisplayMetrics();    
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full screen width in pixels becomes the adapter's row width, so each icon is one
		// third of it.
		adapter = new ToolsAdapter(rootView.getContext(), dm.widthPixels, this);
		// initItems must run before the list asks the adapter for its count, which happens once
		// the adapter is set.
		adapter.initItems();
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		if(Build.VERSION.SDK_INT >= 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		listView.setOnItemClickListener(this);
		
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		// Restores the last refresh-time label when the view is recreated on a kept fragment
		// instance.
		if(refreshTime != null) {
			listView.setRefreshTime(refreshTime);
		}
		
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Being shown triggers the five-minute check. Being hidden stops the retry timer.
		if(!hidden) {
			checkRefresh();
		}
		else {
			stopTimer();
			System.gc();
	
		}
	}
	
	public void onTimerTick() {
		checkRefresh();
	}
	
	Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	onTimerTick();
            }  
            super.handleMessage(msg);
        }
    };

	private Timer timer = null;
    private TimerTask timerTask = null;
    
    private void startTimer() {
		if(timer == null) {
	        timer = new Timer();
	        timerTask = new TimerTask() {
	            @Override
	            public void run() {
	                Message message = new Message();
	                message.what = 1;
	                timerHandler.sendMessage(message);
	            }
	        };
	        // The first tick comes after 1000 ms, then every 1000 ms. Ticks reach checkRefresh
	        // through timerHandler on its thread.
	        timer.schedule(timerTask, 1000, 1000);
		}
	}
	
	private void stopTimer() {
		if (timer != null) {
        	timer.cancel();
        	timer = null;
        }
        
        if (timerTask != null) {
        	timerTask.cancel();
            timerTask= null;
        }
	}
	
	private void checkRefresh() {
		// lastRefreshTime is set only in finishRefresh(true), so until a refresh succeeds this
		// passes on every tick. The timer stops only when listView.startRefresh() returns true.
		if(System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
			if(listView != null && listView.startRefresh()) {
				stopTimer();
			}
			else
				startTimer();
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("ToolsTable");
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("ToolsTable");
	}

	@Override
	public void onDestroy() {
	    stopTimer();
	    // Drops tick messages already queued, so onTimerTick does not run after destroy.
	    timerHandler.removeMessages(1);
	    super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	//pull to refresh
	@Override
	public void onRefresh() {
		Log.i("ToolsFragment", "start onRefresh");
		// While a pull refresh is in flight, repeated onRefresh calls do nothing until
		// finishRefresh resets updateType.
		if(updateType != UpdateType.updateType_fresh) {
			updateType = UpdateType.updateType_fresh;
			Log.i("NewsListFragment", "onRefresh");		
			
			ArrayList<NewsIdVersion> idVersions = new ArrayList<NewsIdVersion>();
			NewsIdVersion idVersion = new NewsIdVersion();
			// The request carries a single entry with id 0 and version 1. Its meaning is defined
			// by queryNewsItems.
			idVersion.id = 0;
			idVersion.version = 1;
			idVersions.add(idVersion);
			String apiUrl = AppManager.getInstance().getApiUrls().toolsUrl;
			NewsDbHelper.QueryResult result = AppManager.getInstance().getSessionManager().queryNewsItems(apiUrl, 0, idVersions, this);
			// Only a non-null result gives a task id for onLoaded to wait for.
			if(result != null) {
				pendingRequestId = result.taskId;
			}
		}
	}
	//load more
	@Override
	public void onLoadMore() {
		Log.i("ToolsFragment", "onLoadMore error");
	}
	
	private void finishRefresh(boolean success) {
		listView.stopRefresh();
		if(success) {
			// The label uses a year-month-day time pattern with Chinese unit characters.
			SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String time =format.format(new Date(System.currentTimeMillis()));
			listView.setRefreshTime(time);
			refreshTime = time;
			// Only a successful refresh moves lastRefreshTime, which checkRefresh compares with
			// the five-minute interval.
			lastRefreshTime = System.currentTimeMillis();
			Log.i("ToolsFragment", "fresh success: time:" + lastRefreshTime);
		}
		updateType = UpdateType.updateType_none;
	}
	
	@Override
	public void onLoaded(long taskId, ArrayList<NewsDbHelper.NewsItemResult> results) {
		// Results for another task, or an empty result list, are dropped. Only the first result's
		// content is parsed.
		if(taskId == pendingRequestId && results.size() != 0) {
			pendingRequestId = -1;
        	NewsDbHelper.NewsItemResult r = results.get(0);
        	
        	Log.i("ToolsFragment", "OnNewsDataCallBack_getlist,id:" + r.id);
        	Log.i("ToolsFragment", "OnNewsDataCallBack_getlist,value:" + r.content);
        	
        	parseToolsJson(r.content);
        }
	}
	 
	@Override
	public void onError(long taskId, int state) {
		
		// Shows a short network-failure message with the numeric state appended.
		Toast.makeText(context, "网络不给力" + state, Toast.LENGTH_SHORT).show();
		// taskId is not compared here, so an error from any task ends a pull refresh in flight as
		// failed.
		if(updateType == UpdateType.updateType_fresh)
			finishRefresh(false);

	}
	
	private void parseToolsJson(String json) {
        // The list is cleared before parsing. A JSON error returns early, after notifying the
        // adapter and finishing a pull refresh as failed.
        adapter.clearItems();
		try {
			Log.i("tools_debug","sjson:" + json);
            JSONObject jsonobject = new JSONObject(json);

            if(jsonobject.has("banner")) {
            	String bannerUrl = jsonobject.getString("banner");
            	adapter.setBannerUrl(bannerUrl);
            	
            }
            else {
            	// Without a banner key the adapter falls back to its bundled banner image.
            	adapter.setBannerUrl((String)null);
            }
            
            // A missing list key throws JSONException. The catch below then notifies the adapter,
            // leaving the list empty, and finishes any pull refresh as failed.
            JSONArray jsonarray = jsonobject.getJSONArray("list");

            for(int i = 0; i < jsonarray.length(); ++i) {
            	JSONObject toolobj = (JSONObject)jsonarray.get(i);
            	adapter.addTool(toolobj);
            }
			
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            if(updateType == UpdateType.updateType_fresh)
            	finishRefresh(false);
            return;
        }
	
		adapter.notifyDataSetChanged();
		
		if(updateType == UpdateType.updateType_fresh)
			finishRefresh(true);
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the ToolItem that ToolsAdapter.getView put on the icon.
		ToolItem item = (ToolItem)v.getTag();
		Log.i("ToolsFragment", "on click,name:" + item.name + " url:" + item.apiUrl);
				
		Intent intent = new Intent();      
		intent.setClass(getActivity(), CommonWebViewActivity.class);
		
		Bundle bundle = new Bundle();
		String rawGameId = AppManager.getInstance().getUserDbHelper().userGameId;
		String rawServerId = AppManager.getInstance().getUserDbHelper().userGameZone;
		String gameid = "";
		String serverid = "";
		// A null or empty id becomes an empty parameter, giving apiUrl?gameid=&server=. Non-empty
		// ids are URL-encoded with the one-argument URLEncoder.encode, which uses the platform
		// default charset.
		if(rawGameId != null && rawGameId.length() != 0)
			gameid = URLEncoder.encode(AppManager.getInstance().getUserDbHelper().userGameId);
		
		if(rawServerId != null && rawServerId.length() != 0)
			serverid = URLEncoder.encode(AppManager.getInstance().getUserDbHelper().userGameZone);
		Log.i("ToolsFragment", "url:" + item.apiUrl + "?gameid=" + gameid + "&server=" +serverid);
		bundle.putString("weburl", item.apiUrl + "?gameid=" + gameid + "&server=" +serverid);
		bundle.putString("name", "tools_" + item.name);
		// isTools and title are keys that the banner button's bundle in ToolsAdapter does not set.
		bundle.putBoolean("isTools", true);
		bundle.putString("title", item.name);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		
	}
}
