/*
 * Shows a ranking list of users who praised a given user, loaded from an HTTP endpoint keyed by
 * the "userid" string in the starting intent's "bundle" extra. onCreate builds the shared fans
 * list and starts the first GET request. Pulling the list down sends the same request again. Both
 * replies arrive in OnNativeHttpRequestCompleted, which compares the callback's id with the two
 * stored request ids: the first-load reply appends rows, and the refresh reply replaces them.
 * After either reply the adapter is set on the list view again so it redraws.
 */
package com.fenvotro.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.rendafen.yuezan.R;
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

public class MyfansRankActivity extends BaseStatusBarActivity implements YzCommonEvent, XListView.IXListViewListener
{
    ListAdapter adapter = null;
    /**
     * Shared with FansRankAdapter, which wraps this same list object, so rows are appended or
     * cleared in place and then shown by resetting the adapter on the list view.
     */
    List<FanItem> fans;

    private String userId = null;
    /**
     * Ids returned by httpGetRequest; the callbacks compare against them to tell the first load
     * from a pull-to-refresh. Both are -1 until their request is sent.
     */
    private long fansRequestId = -1;
    private long refreshRequestId = -1;

    private Button backButton = null;

    XListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_myfans_rank);

        Intent currentIntent = getIntent();
        Bundle currentBundle = currentIntent.getBundleExtra("bundle");
        // Throws if the starting intent has no "bundle" extra; the id is appended to the request
        // URL as given.
        userId = currentBundle.getString("userid");

        listView = (XListView)findViewById(R.id.xListView);
        listView.setXListViewListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // initFans must run before the adapter is built, because it creates the list the adapter
        // wraps; it also sends the first request.
        initFans();
        adapter = new FansRankAdapter(this, fans);
        listView.setAdapter(adapter);
        // Only pull-to-refresh is used; pull-up paging is off, so onLoadMore is never needed.
        listView.setPullLoadEnable(false);

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    public void loadFans()
    {
        String url = "http://api.sample-app.example/rank/getUserPraiseRank/" + userId;
        fansRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }

    public void initFans()
    {
        fans = new ArrayList<FanItem>();
        loadFans();
    }

    @Override
    public void OnNativeHttpRequestCompleted(long l, String s)
    {
        JSONArray jsonArray;
        // First-load reply: each element needs a "uinfo" object with id, sex, name and head_img
        // plus a top-level "pc". A missing key throws, the loop stops and the rows already
        // appended stay in the list.
        if(l == fansRequestId)
        {
            try
            {
                Log.i("MyfansRankActivity", "get fans:" + s);
                jsonArray = new JSONArray(s);
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject uinfo = jsonObject.getJSONObject("uinfo");
                    String id = uinfo.getString("id");
                    String sex = uinfo.getString("sex");
                    String name = uinfo.getString("name");
                    name = CommonFunction.identity(name);
                    String head_img = uinfo.getString("head_img");
                    String pc = jsonObject.getString("pc");

                    fans.add(new FanItem(id, name, sex, head_img, pc));
                }
                listView.setAdapter(adapter);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                return;
            }
        }

        // Refresh reply clears the list before parsing, so a parse error leaves only the rows read
        // before the failure. The catch still stops the refresh header.
        if(refreshRequestId == l)
        {
            fans.clear();
            try
            {
                Log.i("MyfansRankActivity", "get fans:" + s);
                jsonArray = new JSONArray(s);
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject uinfo = jsonObject.getJSONObject("uinfo");
                    String id = uinfo.getString("id");
                    String sex = uinfo.getString("sex");
                    String name = uinfo.getString("name");
                    name = CommonFunction.identity(name);
                    String head_img = uinfo.getString("head_img");
                    String pc = jsonObject.getString("pc");

                    fans.add(new FanItem(id, name, sex, head_img, pc));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listView.setAdapter(adapter);
                listView.stopRefresh();
                return;
            }
            listView.setAdapter(adapter);
            // Last-refresh text for the list header: the current time as year, month and day with
            // Chinese unit characters, then hours:minutes.
            String nowTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new java.util.Date(System.currentTimeMillis()));
            listView.stopRefresh();
            listView.setRefreshTime(nowTime);
        }
    }

    @Override
    public void OnNativeHttpRequestError(long l, int i, String s)
    {
        Log.i("MyFansRankActivity", "error:" + i);
        // Uses the same id matching as the success path; only a failed refresh also has to stop
        // the header animation.
        if(fansRequestId == l)
        {
            Toast.makeText(this, "网络不给力啊~", Toast.LENGTH_SHORT).show();
        }

        if(refreshRequestId == l)
        {
            listView.stopRefresh();
            Toast.makeText(this, "网络不给力啊~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnNativeDownCompleted(long l)
    {
        Log.i("MyFansRankActivity", "OnNativeDownCompleted:" + l);
    }

    @Override
    public void OnNativeDownError(long l, int i)
    {
        Log.i("MyFansRankActivity", "OnNativeDownError:taskid:" + l +" errorcode:" + i);
    }

    @Override
    public void onRefresh()
    {
        Log.d("HotTopicActivity", "刷新了");
        String url = "http://api.sample-app.example/rank/getUserPraiseRank/" + userId;
        // Same endpoint as loadFans; storing the new id sends the reply to the replacing branch of
        // OnNativeHttpRequestCompleted.
        refreshRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }

    @Override
    public void onLoadMore()
    {
        // Only logs, because pull-up loading is disabled in onCreate.
        Log.d("HotTopicActivity", "我点击了加载更多");
    }

}
