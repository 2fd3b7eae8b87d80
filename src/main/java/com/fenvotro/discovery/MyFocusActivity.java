/*
 * Shows the users the signed-in user follows, reusing the fans layout, FanEntry and
 * FansListAdapter with its own title text. Requests go through YzCommonNative to the focus URL:
 * the first load from onCreate, a full reload from onRefresh and a next page from onLoadMore, each
 * tracked by its own task id so OnNativeHttpRequestCompleted can route the response. Every branch
 * parses a JSON array into FanEntry objects appended to focusList, the list the adapter wraps, and
 * sets lastFocusId from the last entry for the next page. Pages of 50 or more entries enable
 * load-more; shorter ones disable it.
 */
package com.fenvotro.discovery;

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

public class MyFocusActivity extends BaseStatusBarActivity implements YzCommonEvent, XListView.IXListViewListener {

	XListView listView = null;
	ListAdapter adapter = null;
	/**
	 * The adapter wraps this list, so it is filled and cleared in place; initList is the only
	 * place it is assigned.
	 */
	List<FanEntry> focusList;
	private TextView titleText = null;
	/**
	 * Each id starts at -1 and is compared with every callback's task id until the same kind of
	 * request is started again.
	 */
	private long loadRequestId = -1;//首次加载的请求id
	private long refreshRequestId = -1;//下拉刷新的请求id
	private long moreRequestId = -1;//加载更多的请求id
	private String lastFocusId = null;//在加载更多的时候需要获得上个关注的id
	private Button backButton = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the fans screen; only the title text set below differs.
		setContentView(R.layout.content_my_fans);//加载布局文件
		//初始化资源
		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//禁止Listview上下拉时的边框
		initList();
		adapter = new FansListAdapter(MyFocusActivity.this, focusList);
		listView.setAdapter(adapter);
		// Looked up after setContentView, so user_title_text must exist in this layout.
		titleText = (TextView) findViewById(R.id.user_title_text);
		titleText.setText("我关注的人");
		// The first page is the focus URL followed by the user id; onLoadMore appends '/' and
		// lastFocusId to it.
		String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().focusUrl)+AppManager.getInstance().getUserDbHelper().userId;
		loadRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calls finish as defined by the superclass, so any override of finish in this
				// activity is not run.
				MyFocusActivity.super.finish();
			}
		});
	}

	/**
	 * Routes a finished request by comparing its task id with the stored ids in order; an
	 * unmatched id is ignored. A non-array result, or an entry missing id, uid, created_at, rel or
	 * uinfo, throws JSONException and abandons the rest of that response.
	 */
	@Override
	public void OnNativeHttpRequestCompleted(long taskid, String result) {
		if(loadRequestId == taskid){
			try{
				Log.i("MyfocusActivity","get fans:" + result);
				JSONArray fans = new JSONArray(result);
				if(fans.length() == 0){
					Toast.makeText(MyFocusActivity.this, "您还没有关注任何人", Toast.LENGTH_SHORT).show();
				}

				// 返回满50条时才允许加载更多
				if(fans.length()>= 50 ){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}

				for(int i=0; i<fans.length(); i++) {
					JSONObject o = (JSONObject) fans.get(i);

					String fanid = o.getString("id");
					String fanuid = o.getString("uid");
					// The value is discarded, but a missing field still throws; FanEntry receives
					// the literal "time".
					o.getString("created_at");
					String rel = o.getString("rel");

					// Overwritten on each entry, so after the loop it holds the last entry's id,
					// e.g. 7, 8, 9 leave "9".
					lastFocusId = fanid;

					JSONObject uinfo = (JSONObject) o.get("uinfo");
					String fanname = CommonFunction.identity(uinfo.getString("name"));
					String headimg = CommonFunction.identity(uinfo.getString("head_img"));
					String sig = CommonFunction.identity(uinfo.getString("sig"));
					String sex = CommonFunction.identity(uinfo.getString("sex"));
					ArrayList<String> labelList = new ArrayList();
					try{
						// A null or empty-string tags value gives an empty label list; any other
						// non-array value throws from getJSONArray.
						if(!uinfo.isNull("tags")&&!uinfo.getString("tags").equals("")) {
							JSONArray tags_JSON = uinfo.getJSONArray("tags");
							for (int j = 0; j < tags_JSON.length(); j++) {
								Log.i("MyfocusActivity", "tags:" + CommonFunction.identity(tags_JSON.get(j).toString()));
								labelList.add(CommonFunction.identity(tags_JSON.get(j).toString()));
							}
						}
						if("".equals(sig)){
							sig = "暂无个性签名";
						}
					}catch (JSONException e){
						// An entry whose tags cannot be read is skipped and parsing goes on with
						// the next one.
						e.printStackTrace();
						continue;
					}

					Resources res = getResources();
					Drawable rel_resDrawable = null;
					Boolean ifHasFocused = null;
					// "T" picks the mutual icon with followed=true, "N" the add-follow icon with
					// followed=false; every other value falls to the third icon with
					// followed=true.
					if(rel.equals("T")){
						rel_resDrawable = res.getDrawable(R.drawable.eachother_focused);
						ifHasFocused = true;
					}else if(rel.equals("N")){
						rel_resDrawable = res.getDrawable(R.drawable.addfocus);
						ifHasFocused = false;
					}else {
						rel_resDrawable = res.getDrawable(R.drawable.focused_icon);
						ifHasFocused = true;
					}

					focusList.add(new FanEntry(fanuid, fanname, sex, sig, "time", headimg, ifHasFocused,
							rel, rel_resDrawable, labelList));
				}

				// Re-setting the same adapter makes the list redraw with the appended rows.
				listView.setAdapter(adapter);

			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
		else if(refreshRequestId == taskid){
			try {
				Log.i("MyfansActivity", "get fans:" + result);
				JSONArray fans = new JSONArray(result);
				// The list is cleared only after the result parses as an array, so invalid JSON
				// keeps the old entries; a failure inside the loop leaves a partly filled list.
				focusList.clear();
				if (fans.length() == 0) {
					Toast.makeText(MyFocusActivity.this, "您还没有关注任何人", Toast.LENGTH_SHORT).show();
				}
				if(fans.length() >= 50){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}

				for (int i = 0; i < fans.length(); i++) {
					JSONObject o = (JSONObject) fans.get(i);

					String fanid = o.getString("id");
					String fanuid = o.getString("uid");
					o.getString("created_at");
					String rel = o.getString("rel");

					lastFocusId = fanid;

					JSONObject uinfo = (JSONObject) o.get("uinfo");
					String fanname = CommonFunction.identity(uinfo.getString("name"));
					String headimg = CommonFunction.identity(uinfo.getString("head_img"));
					String sig = CommonFunction.identity(uinfo.getString("sig"));
					String sex = CommonFunction.identity(uinfo.getString("sex"));
					ArrayList<String> labelList = new ArrayList();
					try{
						if(!uinfo.isNull("tags") && !uinfo.getString("tags").equals("")) {
							JSONArray tags_JSON = uinfo.getJSONArray("tags");
							for (int j = 0; j < tags_JSON.length(); j++) {
								Log.i("MyfocusActivity", "tags:" + CommonFunction.identity(tags_JSON.get(j).toString()));
								labelList.add(CommonFunction.identity(tags_JSON.get(j).toString()));
							}
						}
						if("".equals(sig)){
							sig = "暂无个性签名";
						}
					}catch (JSONException e){
						e.printStackTrace();
						// A tag error skips only this entry, as in the first load.
						continue;
					}

					Resources res = getResources();
					Drawable rel_resDrawable = null;
					Boolean ifHasFocused = null;
					if(rel.equals("T")){
						rel_resDrawable = res.getDrawable(R.drawable.eachother_focused);
						ifHasFocused = true;
					}else if(rel.equals("N")){
						rel_resDrawable = res.getDrawable(R.drawable.addfocus);
						ifHasFocused = false;
					}else {
						rel_resDrawable = res.getDrawable(R.drawable.focused_icon);
						ifHasFocused = true;
					}

					focusList.add(new FanEntry(fanuid, fanname, sex, sig, "time", headimg, ifHasFocused,
							rel, rel_resDrawable, labelList));
				}
				listView.setAdapter(adapter);
				// The refresh label shows the local time at which this response arrived.
				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				String date = format.format(new Date(System.currentTimeMillis()));
				listView.stopRefresh();
				listView.setRefreshTime(date);

			} catch (JSONException e) {
				// On failure only the header is closed; the adapter is not re-set here.
				e.printStackTrace();
				listView.stopRefresh();
			}
		}
		else if(moreRequestId == taskid){
			try {

				// The footer is closed before parsing, so it closes even if the result is not
				// valid JSON.
				listView.stopLoadMore();
				Log.i("MyfocusActivity", "get fans:" + result);
				JSONArray fans = new JSONArray(result);
				if(fans.length() == 0){
					Toast.makeText(MyFocusActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
				}

				if(fans.length()>= 50 ){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}

				for (int i = 0; i < fans.length(); i++) {
					JSONObject o = (JSONObject) fans.get(i);

					String fanid = o.getString("id");
					String fanuid = o.getString("uid");
					o.getString("created_at");
					String rel = o.getString("rel");


					// Advances the cursor; the next onLoadMore puts this id in its URL.
					lastFocusId = fanid;

					JSONObject uinfo = (JSONObject) o.get("uinfo");
					String fanname = CommonFunction.identity(uinfo.getString("name"));
					String headimg = CommonFunction.identity(uinfo.getString("head_img"));
					String sig = CommonFunction.identity(uinfo.getString("sig"));
					String sex = CommonFunction.identity(uinfo.getString("sex"));
					ArrayList<String> labelList = new ArrayList();
					try{
						if(!uinfo.isNull("tags")&& !uinfo.getString("tags").equals("")) {
							JSONArray tags_JSON = uinfo.getJSONArray("tags");
							for (int j = 0; j < tags_JSON.length(); j++) {
								Log.i("MyfocusActivity", "tags:" + CommonFunction.identity(tags_JSON.get(j).toString()));
								labelList.add(CommonFunction.identity(tags_JSON.get(j).toString()));
							}
						}
						if("".equals(sig)){
							sig = "暂无个性签名";
						}
					}catch (JSONException e){
						e.printStackTrace();
						// A tag error ends the method: earlier entries of this page stay appended,
						// but the setAdapter call and scroll restore below are not reached.
						return;
					}

					Resources res = getResources();
					Drawable rel_resDrawable = null;
					Boolean ifHasFocused = null;
					if(rel.equals("T")){
						rel_resDrawable = res.getDrawable(R.drawable.eachother_focused);
						ifHasFocused = true;
					}else if(rel.equals("N")){
						rel_resDrawable = res.getDrawable(R.drawable.addfocus);
						ifHasFocused = false;
					}else {
						rel_resDrawable = res.getDrawable(R.drawable.focused_icon);
						ifHasFocused = true;
					}

					focusList.add(new FanEntry(fanuid, fanname, sex, sig, "time", headimg, ifHasFocused,
							rel, rel_resDrawable, labelList));
				}
				// Position and top offset of the first visible row are saved around setAdapter so
				// the scroll does not jump to the top; with no visible child the offset is 0.
				int firstVisible = listView.getFirstVisiblePosition();
				View firstChild = listView.getChildAt(0);
				int firstTop = firstChild == null ? 0 : firstChild.getTop();
				listView.setAdapter(adapter);
				listView.setSelectionFromTop(firstVisible, firstTop);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}



	@Override
	public void onRefresh() {
		//下拉刷新之后执行的代码
		String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().focusUrl)+AppManager.getInstance().getUserDbHelper().userId;
		// Only records the new task id; clearing the list waits for the response.
		refreshRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
		Log.d("MyFansActivity", "刷新了");
	}

	@Override
	public void onLoadMore() {
		//加载更多  滚动到底部加载更多的数据
		Log.d("MyFansActivity", "我点击了加载更多");
		String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().focusUrl)+AppManager.getInstance().getUserDbHelper().userId+"/"+lastFocusId;
		// A new request replaces moreRequestId, so a late response to an earlier load-more no
		// longer matches.
		moreRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
	}

	/**
	 * Each matching id shows the same network toast; refresh and load-more also close their header
	 * or footer. The separate ifs let an id equal to several fields be handled for each.
	 */
	@Override
	public void OnNativeHttpRequestError(long taskid, int statuscode, String errorinformation) {
		Log.i("MyFansActivity", "error:"+statuscode);
		if(loadRequestId == taskid){
			Toast.makeText(MyFocusActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
		if(refreshRequestId == taskid){
			listView.stopRefresh();
			Toast.makeText(MyFocusActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
		if(moreRequestId == taskid){
			listView.stopLoadMore();
			Toast.makeText(MyFocusActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Download callbacks are only logged.
	 */
	@Override
	public void OnNativeDownError(long taskid, int statuscode) {
		Log.i("MyFansActivity", "OnNativeDownError:taskid:"+taskid+" errorcode:"+statuscode);
	}

	@Override
	public void OnNativeDownCompleted(long taskid) {
		Log.i("HotTopicActivity", "OnNativeDownCompleted:" + taskid);
	}


	// 初始化数据
	public void initList() {

		// Called once from onCreate, before the adapter is created over this same list.
		focusList = new ArrayList<FanEntry>();
	}

}
