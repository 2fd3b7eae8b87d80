/*
 * Shows the signed-in user's fans in a pull-to-refresh XListView, fetched through YzCommonNative
 * by three kinds of request: the first load from onCreate, a full reload from onRefresh and a next
 * page from onLoadMore. Each request's task id is kept in its own field so that
 * OnNativeHttpRequestCompleted and OnNativeHttpRequestError can tell which one finished. Every
 * branch parses a JSON array into FanEntry objects appended to fansList, the list the adapter was
 * built over. lastFanId, taken from the last parsed entry, is the cursor for the next page. A page
 * of 50 or more entries turns load-more on; a shorter one turns it off.
 */
package com.fenvotro.discovery;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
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

/**
 *
 我的粉丝列表，根据rel字段的返回值为"T","N", 对加关注的图标做出改变
 */
public class MyFansActivity extends BaseStatusBarActivity implements YzCommonEvent, XListView.IXListViewListener {
    XListView listView = null;
    ListAdapter adapter = null;
    Button backButton = null;
    /**
     * Backing list handed to the adapter in onCreate; it is filled and cleared in place and only
     * assigned in initList, so the adapter always sees the same object.
     */
    List<FanEntry> fansList;
    /**
     * All three ids start at -1 and are compared with every callback's task id; each keeps its
     * last value until the same kind of request is started again.
     */
    private long loadRequestId = -1;//首次加载的请求id
    private long refreshRequestId = -1;//下拉刷新的请求id
    private long moreRequestId = -1;//加载更多的请求id
    /**
     * Overwritten by every parsed entry in all three branches, so a refresh also moves the cursor
     * back to the end of the reloaded page; it stays null until a response with entries arrives.
     */
    private String lastFanId = null;//在加载更多的时候需要获得上个粉丝id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_my_fans);//加载布局文件
        //初始化资源
        listView = (XListView) findViewById(R.id.xListView);
        listView.setXListViewListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//禁止Listview上下拉时的边框
        // initList must run first, because the adapter built on the next line receives fansList by
        // reference.
        initList();
        adapter = new FansListAdapter(MyFansActivity.this, fansList);
        listView.setAdapter(adapter);

        // The first page is the fans URL followed directly by the user id; onRefresh builds the
        // same URL and onLoadMore appends '/' and lastFanId to it.
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().fansUrl)+AppManager.getInstance().getUserDbHelper().userId;
        // The returned task id is stored so the completion callback can route this response to the
        // first-load branch.
        loadRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls finish as defined by the superclass, so any override of finish in this
                // activity is not run.
                MyFansActivity.super.finish();
            }
        });

    }

    /**
     * Routes a finished request by comparing its task id with the stored ids in order; an id
     * matching none is ignored. A result that is not a JSON array, or an entry missing id, uid,
     * created_at, rel or uinfo, throws JSONException and abandons the rest of that response.
     */
    @Override
    public void OnNativeHttpRequestCompleted(long taskid, String result) {
        if(loadRequestId == taskid){
            try{


                Log.i("MyfansActivity","get fans:" + result);
                JSONArray fans = new JSONArray(result);
                // An empty array only shows a toast; the list keeps what it already holds.
                if(fans.length() == 0){
                    Toast.makeText(MyFansActivity.this, "您暂时还没有粉丝", Toast.LENGTH_SHORT).show();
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
                    // The value is discarded, but a missing created_at still throws and ends
                    // parsing of this response; FanEntry receives the literal "time" instead.
                    o.getString("created_at");
                    String rel = o.getString("rel");

                    // Overwritten on each entry, so after the loop it holds the last one, e.g. ids
                    // 101, 102, 103 leave "103".
                    lastFanId = fanid;

                    JSONObject uinfo = (JSONObject) o.get("uinfo");
                    String fanname = CommonFunction.identity(uinfo.getString("name"));
                    String headimg = CommonFunction.identity(uinfo.getString("head_img"));
                    String sig = CommonFunction.identity(uinfo.getString("sig"));
                    String sex = CommonFunction.identity(uinfo.getString("sex"));
                    ArrayList<String> labelList = new ArrayList();
                    try{
                        // A null or empty-string tags value gives an empty label list; any other
                        // non-array value makes getJSONArray throw, caught below.
                        if(!uinfo.isNull("tags")&&!uinfo.getString("tags").equals("")) {
                            JSONArray tags_JSON = uinfo.getJSONArray("tags");
                            for (int j = 0; j < tags_JSON.length(); j++) {
                                Log.i("MyfocusActivity", "tags:" + CommonFunction.identity(tags_JSON.get(j).toString()));
                                labelList.add(CommonFunction.identity(tags_JSON.get(j).toString()));
                            }
                        }
                    }catch (JSONException e){
                        // The fan is kept without labels and parsing goes on with the next entry.
                        e.printStackTrace();
                    }
                    // An empty signature is replaced by placeholder text before the entry is
                    // built.
                    if("".equals(sig)){
                        sig = "暂无个性签名";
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

                    fansList.add(new FanEntry(fanuid, fanname, sex, sig, "time", headimg, ifHasFocused,
                            rel, rel_resDrawable, labelList));
                }

                // Setting the same adapter again makes the list view redraw with the appended
                // rows.
                listView.setAdapter(adapter);

            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
        else if(refreshRequestId == taskid){
            try {
                // The list is cleared before the result is parsed, so a result that fails to parse
                // leaves it empty, and the catch block re-sets the adapter to show that.
                fansList.clear();
                Log.i("MyfansActivity", "get fans:" + result);
                JSONArray fans = new JSONArray(result);
                if (fans.length() == 0) {
                    Toast.makeText(MyFansActivity.this, "您暂时还没有粉丝", Toast.LENGTH_SHORT).show();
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

                    // A refresh starts again from the first page, so the cursor now points at the
                    // last entry of this page.
                    lastFanId = fanid;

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
                    }catch (JSONException e){
                        // As in the first load, a tag error keeps the entry with no labels.
                        e.printStackTrace();
                    }
                    if("".equals(sig)){
                        sig = "暂无个性签名";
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

                    fansList.add(new FanEntry(fanuid, fanname, sex, sig, "time", headimg, ifHasFocused,
                            rel, rel_resDrawable, labelList));
                }
                listView.setAdapter(adapter);

                // The refresh label shows the local time at which this response arrived, in the
                // pattern given here.
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String date = format.format(new Date(System.currentTimeMillis()));
                listView.stopRefresh();
                listView.setRefreshTime(date);


            } catch (JSONException e) {
                // The header is closed and the adapter re-set even when parsing fails, so the pull
                // header does not stay open.
                e.printStackTrace();
                listView.setAdapter(adapter);
                listView.stopRefresh();
            }
        }
        else if(moreRequestId == taskid){
            try {

                // The footer is closed before parsing, so it closes even if the result is not
                // valid JSON.
                listView.stopLoadMore();
                Log.i("MyfansActivity", "get fans:" + result);
                JSONArray fans = new JSONArray(result);
                // An empty page only shows the no-more toast; since 0 is below 50, load-more is
                // then switched off by the next check.
                if(fans.length() == 0){
                    Toast.makeText(MyFansActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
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
                    lastFanId = fanid;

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
                        // Here the placeholder check sits inside the try, so it is not reached
                        // when the tags fail to parse.
                        if("".equals(sig)){
                            sig = "暂无个性签名";
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        // A tag error ends the whole method: entries already appended stay in
                        // fansList, but the setAdapter call and scroll restore below are not
                        // reached.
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

                    fansList.add(new FanEntry(fanuid, fanname, sex, sig, "time", headimg, ifHasFocused,
                            rel, rel_resDrawable, labelList));
                }
                // The first visible position and its child's top offset are saved before
                // setAdapter and restored after it, so re-attaching the adapter keeps the scroll
                // where it was instead of jumping to the top; with no visible child the offset is
                // 0.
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


    /**
     * Only records the new task id; the list is cleared when the response arrives, not here.
     */
    @Override
    public void onRefresh() {
        //下拉刷新之后执行的代码
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().fansUrl)+AppManager.getInstance().getUserDbHelper().userId;
        refreshRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
        Log.d("MyFansActivity", "刷新了");
    }

    @Override
    public void onLoadMore() {
        //加载更多  滚动到底部加载更多的数据
        String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().fansUrl)+AppManager.getInstance().getUserDbHelper().userId+"/"+lastFanId;
        // Starting a new request replaces moreRequestId, so a late response to an earlier
        // load-more no longer matches any branch.
        moreRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }

    /**
     * Each matching id gets the same network toast; refresh and load-more also close their header
     * or footer so the list does not stay in a loading state. The checks are separate ifs, so an
     * id equal to more than one field is handled once for each.
     */
    @Override
    public void OnNativeHttpRequestError(long taskid, int statuscode, String errorinformation) {
        Log.i("MyFansActivity", "error:"+statuscode);
        if(loadRequestId == taskid){
            Toast.makeText(MyFansActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
        }
        if(refreshRequestId == taskid){
            listView.stopRefresh();
            Toast.makeText(MyFansActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
        }
        if(moreRequestId == taskid){
            listView.stopLoadMore();
            Toast.makeText(MyFansActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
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
        fansList = new ArrayList<FanEntry>();
    }
}
