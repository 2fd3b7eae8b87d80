/*
 * Shows one news category as a pull-to-refresh list and fills it in two stages. First a category
 * list of news ids and versions is parsed into newsItems; then the contents of up to 20 of those
 * entries at a time are requested and passed to the adapter. onCreateView starts from the local
 * cache. onRefresh, the timer-driven refreshIfStale and onLoadMore query the session manager,
 * which either returns items at once or answers later through onLoaded or onError with a task id.
 * updateType, the pending task ids and lastLoadedIndex are shared by all these paths. configure
 * must run before the view is created.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.maxwin.xlistview.XListView;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.NewsCallback;
import com.fenvotro.core.NewsDbHelper.NewsItemResult;
import com.fenvotro.core.NewsDbHelper.QueryResult;
import com.fenvotro.core.NewsIdVersion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends PageFragment implements View.OnClickListener, AdapterView.OnItemClickListener, NewsCallback, XListView.IXListViewListener
{
	private XListView listView = null;
	/**
	 * Created once and reused when the view is rebuilt. The concrete class is chosen by listType,
	 * and the casts to NewsListAdapter or GridListAdapter further down depend on that choice.
	 */
	private NewsListView adapter = null;
	private String category;
	private long lastRefreshTime = 0;
	/**
	 * Staleness threshold in milliseconds: 300000 ms is five minutes.
	 */
	private long refreshInterval = 300000;
	
	private int categoryId = 0;
	/**
	 * 0 selects the list adapter and keeps entries with id 0 in newsItems; any other value selects
	 * the grid adapter and drops id 0 entries.
	 */
	private int listType = 0;
	
	/**
	 * Task id of the outstanding category-list query, or -1 when there is none; onLoaded compares
	 * callbacks against it.
	 */
	private long pendingRefreshId = -1;
	/**
	 * Index in newsItems of the last entry whose contents reached the adapter. -1 means nothing is
	 * loaded yet, which makes addListItems clear the adapter first.
	 */
	private int lastLoadedIndex = -1;
	/**
	 * Task id of the outstanding content query. After a query, -1 means the items came back
	 * synchronously.
	 */
	private long pendingLoadId = -1;
	
	public enum UpdateType
	{
		updateType_none,
		updateType_fresh,
		updateType_load
	}
	
	/**
	 * none while idle, fresh during pull-to-refresh, load during load more; completion and error
	 * paths read it to decide which footer or header to stop.
	 */
	private UpdateType updateType = UpdateType.updateType_none;
	
	private Context context = null;
	/**
	 * Text of the last successful refresh time, reapplied to the header when the view is
	 * recreated.
	 */
	private String refreshTimeText = null;

	private List<NewsItem> newsItems;   //服务器上的新闻列表,有新闻ID和版本号

	public NewsListFragment()
	{
		
	}
	

	/**
	 * category is passed to the adapter and used in analytics page names; id is sent with every
	 * list and content query; listview picks the adapter type.
	 */
	public void configure(String category, int id, int listview)
	{
		this.category = category;
		this.categoryId = id;
		listType = listview;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.newsframe_info_layout, container, false);

		listView = (XListView)view.findViewById(R.id.news_listview);

		Log.i("NewsListItemAdapter", "call onCreateView");

		// Building the adapter only when absent keeps already loaded items across view recreation.
		if (adapter == null)
		{
			if (listType == 0)
				adapter = new NewsListAdapter(view.getContext(), this);
			else
				adapter = new GridListAdapter(view.getContext(), this);
		}

		context = view.getContext();
		
		adapter.openUrl(category);

		// Level 9 is Gingerbread, the first level that has setOverScrollMode.
		if (Build.VERSION.SDK_INT >= 9)
		{
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		adapter.bindListView(listView);

		if (listType == 0)
		{
			listView.setAdapter((NewsListAdapter)adapter);
		}
		else
		{
			listView.setAdapter((GridListAdapter)adapter);
		}
		
		listView.setOnItemClickListener(this);
		
		// Load more stays off until addListItems finds entries that are still unloaded.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		if (refreshTimeText != null)
		{
			listView.setRefreshTime(refreshTimeText);
		}
		
		// Looks up the category list in the local cache. When it is present, the first item's
		// content is parsed with cached=true, so its contents are also read from the cache;
		// otherwise the list stays empty until a refresh.
		ArrayList<NewsIdVersion> listItems = new ArrayList<NewsIdVersion>();
		
		NewsIdVersion item = new NewsIdVersion();
		item.id = categoryId;
		item.version = 0;
		listItems.add(item);
		String url = (AppManager.getInstance().getApiUrls().newsListUrl);
		QueryResult queryResult = AppManager.getInstance().getSessionManager().findCachedItems(url, 0, listItems, this);    //loading list from local cache.
		if(queryResult == null || queryResult.items.size() == 0)
		{
			;
		}
		else
		{
			loadNewsList(queryResult.items.get(0).content, true);
		}
		
		return view;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			// The clicked view's tag holds the list position. A missing tag or a bad position ends
			// in the catch, and no activity is started.
			int position = (Integer) v.getTag();
			Intent newsIntent = new Intent();
			newsIntent.setClass(getActivity(), NewsDetailActivity.class);

			Bundle bd = new Bundle();
			NewsItem newsItem = newsItems.get(position);
			int newsid = newsItem.id;
			NewsListItem listItem = adapter.findItem(position, 0);
			bd.putBoolean("openonlyid", false);
			bd.putString("weburl", listItem.url);
			bd.putString("shareurl", listItem.url);
			bd.putString("shareimage", listItem.snapshot);
			bd.putString("shareinfo", listItem.intro);
			bd.putInt("newsid", newsid);
			bd.putString("newstitle", listItem.title);
			bd.putInt("position", position);
			bd.putInt("relaycount", newsItem.followCount);

			newsIntent.putExtra("bundle", bd);
			// Request code 1 and the "position" extra let onActivityResult apply the returned
			// count changes to the right entry.
			startActivityForResult(newsIntent, 1);
		}
		catch (Exception e)
		{
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is skipped and the rest are shifted by one, so position 1 opens newsItems
		// index 0.
		if (position != 0)
		{
			Intent newsIntent = new Intent();
			newsIntent.setClass(getActivity(), NewsDetailActivity.class);

			Bundle bd = new Bundle();
			{
				NewsItem newsItem = newsItems.get(position - 1);
				int newsid = newsItem.id;
				NewsListItem listItem = adapter.findItem(position - 1, 0);
				bd.putBoolean("openonlyid", false);
				bd.putString("weburl", listItem.url);// 分享地址
				bd.putString("shareurl", listItem.url);
				bd.putString("shareimage", listItem.snapshot);// 分享图片
				bd.putString("shareinfo", listItem.intro);
				bd.putInt("newsid", newsid);
				bd.putString("newstitle", listItem.title);
				bd.putInt("position", position - 1);
				bd.putInt("relaycount", newsItem.followCount);
			}

			newsIntent.putExtra("bundle", bd);
			startActivityForResult(newsIntent, 1);
		}
	}

	@Override
	public void onRefresh()
	{
		// A second pull while a refresh is pending is ignored. A pull during load more is ended at
		// once without a query.
		if (updateType == UpdateType.updateType_fresh)
		{
			
		}
		else if (updateType == UpdateType.updateType_load)
		{
			onRefreshFinished(false);
		}
		else
		{
			updateType = UpdateType.updateType_fresh;
			Log.i("NewsListFragment", "onRefresh");
			ArrayList<NewsIdVersion> listItems = new ArrayList<NewsIdVersion>();
			NewsIdVersion item = new NewsIdVersion();
			item.id = categoryId;
			item.version = 1;
			listItems.add(item);
			String url = (AppManager.getInstance().getApiUrls().newsListUrl);
			// The task id is kept so that onLoaded can tell this list answer apart from content
			// answers.
			QueryResult result = AppManager.getInstance().getSessionManager().queryNewsItems(url, 0, listItems, this);
			if (result != null)
			{
				pendingRefreshId = result.taskId;
			}
		}
	}

	@Override
	public void onLoadMore()
	{
		// Load more during a refresh is stopped immediately; a repeat during a running load is
		// ignored.
		if (updateType == UpdateType.updateType_fresh)
		{
			finishLoadMore();
		}
		else if (updateType == UpdateType.updateType_load)
		{
			
		}
		else
		{
			Log.i("NewsListFragment", "onLoadMore");
			updateType = UpdateType.updateType_load;
			loadMore();
		}
	}
	
	/**
	 * Stops the header animation. On success it records the display text and lastRefreshTime,
	 * which refreshIfStale compares against. updateType is reset either way so the next pull or
	 * load can start.
	 */
	private void onRefreshFinished(boolean isSucceed)
	{
		listView.stopRefresh();
		if (isSucceed)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String refreshTime = sdf.format(new Date(System.currentTimeMillis()));
			listView.setRefreshTime(refreshTime);
			refreshTimeText = refreshTime;
			
			lastRefreshTime = System.currentTimeMillis();
			Log.i("NewsListFragment", "fresh success:" + category + " time:" + lastRefreshTime);
		}
		
		updateType = UpdateType.updateType_none;
	}
	
	private void finishLoadMore()
	{
		listView.stopLoadMore();
		
		updateType = UpdateType.updateType_none;
	}
	
	@Override
	public void setPageActive(boolean isActive) 
	{
		// Becoming active refreshes if the data is stale; becoming inactive stops the retry timer.
		if (isActive)
		{
			refreshIfStale();
		}
		else
		{
			stopTimer();
			System.gc();
		}
	}
	
	/**
	 * Timer ticks run on a background thread, so they are posted here as message 1. refreshIfStale
	 * then runs on the looper thread that created the fragment, where the list view may be
	 * touched.
	 */
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				onTimerTick();
			}

			super.handleMessage(msg);
		}
	};

	public void onTimerTick()
	{
		refreshIfStale();
	}
	
	private Timer refreshTimer = null;
	private TimerTask refreshTimerTask = null;
	
	/**
	 * Keeps at most one timer, which ticks every 1000 ms after a first delay of 1000 ms until
	 * stopTimer cancels it.
	 */
	private void startTimer()
	{
		if (refreshTimer == null)
		{
			refreshTimer = new Timer();

			refreshTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				}
			};

			refreshTimer.schedule(refreshTimerTask, 1000, 1000);
		}
	}

	private void stopTimer()
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (refreshTimerTask != null)
		{
			refreshTimerTask.cancel();
			refreshTimerTask = null;
		}
	}
	
	/**
	 * Example: lastRefreshTime starts at 0, so the first activation exceeds 300000 ms and a
	 * refresh is tried. If the view is missing or startRefresh refuses, the timer retries each
	 * second. Once a refresh starts, the timer stops.
	 */
	private void refreshIfStale()
	{
		if (System.currentTimeMillis() - lastRefreshTime > refreshInterval)
		{
			if (listView != null && listView.startRefresh() == true)
			{
				stopTimer();
			}
			else
			{
				startTimer();
			}
		}
	}
	
	@Override
	public void onLoaded(long taskId, ArrayList<NewsItemResult> list)
	{
		// A non-empty result for the pending refresh is the category list. A result for the
		// pending load, or an empty refresh result, is treated as item contents; others are ignored.
		if (taskId == pendingRefreshId && list.size() != 0)
		{
			pendingRefreshId = -1;//刷新成功
			NewsItemResult result = list.get(0);
			Log.i("NewsListFragment", "OnNewsDataCallBack_getlist,id:" + result.id);
			Log.i("NewsListFragment", "OnNewsDataCallBack_getlist,value:" + result.content);
			loadNewsList(result.content, false);
		}
		else if (taskId == pendingLoadId || taskId == pendingRefreshId)
		{
			pendingLoadId = -1;
			addListItems(list);
		}
	}

	@Override
	public void onError(long taskId, int errorCode)
	{
		// taskId is not checked here. The running refresh or load is ended as unsuccessful, which
		// resets updateType.
		Toast.makeText(context
				,"网络不给力" + errorCode
				, Toast.LENGTH_SHORT).show();
		
		if (updateType == UpdateType.updateType_fresh)
		{
			onRefreshFinished(false);
		}
		else if (updateType == UpdateType.updateType_load)
		{
			finishLoadMore();
		}
	}
	
	/**
	 * One category-list entry. id and version are used to request contents; the counts are shown
	 * in rows and adjusted on return from the detail screen.
	 */
	public class NewsItem
	{
		public NewsItem()
		{
			id = 0;
			version = 0;
			
			followCount = 0;
			praiseCount = 0;
			praised = false;
		}
		
		public int id;
		public int version;
		
		public int followCount;
		public int praiseCount;
		public boolean praised;
	}
	
	/**
	 * Returns 0 before any list is loaded. An index outside newsItems throws from get.
	 */
	public int getFollowCount(int newsIndex)
	{
		if(newsItems != null)
		{
			NewsItem item = newsItems.get(newsIndex);
			if(item != null)
			{
				return item.followCount;
			}
		}
		
		return 0;
	}
	
	public int getPraiseCount(int newsIndex)
	{
		if(newsItems != null)
		{
			NewsItem item = newsItems.get(newsIndex);
			if(item != null)
			{
				return item.praiseCount;
			}
		}
		
		return 0;
	}

	private void loadNewsList(String jsonString, boolean cached)
	{
		// On a parse error the method keeps the previous list, ends a running refresh and requests
		// no contents.
		List<NewsItem> previousItems = newsItems;
		newsItems = null;

		newsItems = new ArrayList<NewsItem>();

		try {
			JSONArray jsonList = new JSONArray(jsonString);

			for (int i = 0; i < jsonList.length(); i++) {

				JSONObject jsonitem = (JSONObject) jsonList.get(i);

			
				NewsItem item = new NewsItem();
				item.id = jsonitem.getInt("id");
				item.version = jsonitem.getInt("ver");

				// Counts are read only for nonzero ids. A missing follow_count or praise_count
				// throws to the outer catch and rejects the whole list, while a missing praise
				// counts as false.
				if(item.id != 0)
				{
					item.followCount = jsonitem.getInt("follow_count");
					item.praiseCount = jsonitem.getInt("praise_count");
					try{
						item.praised = jsonitem.getBoolean("praise");
					} 
					catch (JSONException e)
					{
						item.praised = false;
					}
				}				
				// Keeps the shared praised-news map, keyed by news id, in step with the list.
				if(item.praised){
				    AppManager.getInstance().getUserDbHelper().praisedNewsMap.put(item.id, 1);
				}else{
					AppManager.getInstance().getUserDbHelper().praisedNewsMap.remove(item.id);
				}
				Log.i("NewsListFragment", "item: id:" + item.id + " version:" + item.version);
				Log.i("MapNewsGreateList", "mMapNewsGreateList size:" + AppManager.getInstance().getUserDbHelper().praisedNewsMap.size());
				// 首页新闻ID=0,判断后加到新闻列表
				if(listType == 0 || item.id != 0)
				{
					newsItems.add(item);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
			newsItems = previousItems;
			if (updateType == UpdateType.updateType_fresh)
			{
				onRefreshFinished(false);
			}
			return;
		}

		// Restarts from index 0 and makes addListItems clear the adapter. Example: 35 entries give
		// count 20, requesting indices 0 to 19.
		lastLoadedIndex = -1;
		int count = newsItems.size() > 20 ? 20:newsItems.size();	
		Log.i("NewsListFragment", "update list get size:" + count);
		
		ArrayList<NewsIdVersion> listItems = new ArrayList<NewsIdVersion>();
		int i;
		for(i = 1; i <= count; i++)
		{
			NewsIdVersion item = new NewsIdVersion();
			int rLoadIndex = lastLoadedIndex + i;
			NewsItem listItem = newsItems.get(rLoadIndex);
			item.id = listItem.id;
			item.version = listItem.version;
			listItems.add(item);
			Log.i("NewsListFragment", "get listitem id::" + item.id);
		}
		String url = (AppManager.getInstance().getApiUrls().newsItemsUrl + categoryId);

		// cached reads from the local cache; otherwise the server is queried. In both cases a task
		// id of -1 means the items came back now and are added directly; any other id means they
		// arrive later through onLoaded.
		if(cached == true)
		{
			QueryResult result = AppManager.getInstance().getSessionManager().findCachedItems(url, categoryId, listItems, this);
			if (result != null)
			{
				pendingLoadId = result.taskId;
				if (pendingLoadId == -1)
				{
					addListItems(result.items);
				}
			}
		}
		else
		{
			QueryResult result = AppManager.getInstance().getSessionManager().queryNewsItems(url, categoryId, listItems, this);
			if (result != null)
			{
				pendingLoadId = result.taskId;
				if (pendingLoadId == -1)
				{
					addListItems(result.items);
				}
			}
		}
	}

	/**
	 * Each result advances lastLoadedIndex by one and hands its content to the adapter by id, so
	 * progress follows the number of results returned.
	 */
	public void addListItems(ArrayList<NewsItemResult> list)
	{
		if(lastLoadedIndex == -1)
		{
			adapter.refresh();
		}
		int i;
		for(i = 0; i < list.size(); i++){
			
			lastLoadedIndex++;
			
			Log.i("NewsListFragment", "addListItem,listindex:" + lastLoadedIndex + " id:" + list.get(i).id);
			Log.i("NewsListFragment", "addListItem,value:" + list.get(i).content);
			adapter.updateTitle(list.get(i).id, list.get(i).content);
		}
		
		if (listType == 0)
		{
			((NewsListAdapter)adapter).notifyDataSetChanged();
		}
		else
		{
			((GridListAdapter)adapter).notifyDataSetChanged();
			listView.setDividerHeight(0);
		}
		
		int listSize = newsItems == null ? 0 : newsItems.size();
		Log.i("NewsListFragment", "addListItem,lastindex:" + lastLoadedIndex + " listsize:" + listSize);
		// Example: with 35 entries, after the first batch lastLoadedIndex is 19, below 34, so load
		// more is enabled. A second batch of 15 brings it to 34 and disables it.
		if (lastLoadedIndex >= listSize - 1)
		{
			listView.setPullLoadEnable(false);
		}
		else
		{
			listView.setPullLoadEnable(true);
		}
		
		// A refresh counts as successful only here, once contents have arrived, not when the
		// category list alone parses.
		if (updateType == UpdateType.updateType_fresh)
		{
			onRefreshFinished(true);
		}
		else if (updateType == UpdateType.updateType_load)
		{
			finishLoadMore();
		}
	}
	
	/**
	 * Requests the next batch of at most 20 entries after lastLoadedIndex from the server.
	 * Example: 35 entries with lastLoadedIndex 19 give count 15, indices 20 to 34.
	 */
	public void loadMore()
	{
		int firstLoadIndex = lastLoadedIndex + 1;//最后一条记录的下一条
		int count = newsItems.size() - firstLoadIndex;
		if (count > 0)
		{
			count = count > 20 ? 20 : count;
			Log.i("NewsListFragment", "load more update list get size:" + count);
			ArrayList<NewsIdVersion> listItems = new ArrayList<NewsIdVersion>();
			int i;
			for (i = 1; i <= count; i++)
			{
				NewsIdVersion item = new NewsIdVersion();
				int rLoadIndex = lastLoadedIndex + i;
				NewsItem listItem = newsItems.get(rLoadIndex);
				item.id = listItem.id;
				item.version = listItem.version;
				listItems.add(item);
				Log.i("NewsListFragment", "get listitem id::" + item.id);
			}
			String url = (AppManager.getInstance().getApiUrls().newsItemsUrl + categoryId);

			QueryResult result = AppManager.getInstance().getSessionManager().queryNewsItems(url, 
					categoryId, listItems, this);
			if (result != null)
			{
				pendingLoadId = result.taskId;
				if (pendingLoadId == -1)
				{
					addListItems(result.items);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("UpdateNewsItem", "onActivityResult2");

		// The detail screen returns type "newsitem" with a position and count deltas. The deltas
		// are added to that entry, each count is clamped at zero, and the adapter reloads that
		// page.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle d = data.getExtras();
			if(d != null)
			{
				String bundletype = d.getString("type");
				if(bundletype != null && bundletype.equals("newsitem"))
				{
					int newsid = d.getInt("newsid");
					
					int addrelaycout = d.getInt("addrelaycout");
					int addgreatcount = d.getInt("addgreatecount");
					// A default of -1 marks a missing position and skips the update.
					int position = d.getInt("position", -1);
					if (position >= 0)
					{
						Log.i("UpdateNewsItem", "position:" + position + " " + addrelaycout + " " + addgreatcount);
						NewsItem item = newsItems.get(position);
						item.praiseCount += addgreatcount;
						item.followCount += addrelaycout;
						if(item.praiseCount < 0)
						{
							item.praiseCount = 0;
						}
						if(item.followCount < 0)
						{
							item.followCount = 0;
						}
						
						adapter.loadPage(position);
					}
				}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Page tracking names are a fixed prefix plus the category; onPause ends the same name.
		MobclickAgent.onPageStart("NewsTableItem"+this.category);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("NewsTableItem"+this.category);
	}
	
}
