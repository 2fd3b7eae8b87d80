/*
 * Shows a pull-to-refresh list of hot topics that pages in more as the user scrolls, a strip of
 * four top pictures, and a search box with recommendation tips and up to eight search results.
 * Every request goes out through YzCommonNative.httpGetRequest with this fragment as callback, and
 * the returned id is kept in a field for that kind of request. OnNativeHttpRequestCompleted and
 * OnNativeHttpRequestError compare each incoming id with those fields to pick the part of the
 * screen to update. The topics list is shared by all list paths: checkRefresh resets it, addTopic
 * appends to it, and updateAdapter rebuilds the adapter over it. A successful refresh then
 * requests the top pictures.
 */
package com.fenvotro.yuezan;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.common.DrawableEdittext;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;
import com.fenvotro.discovery.FanRankItem;
import com.fenvotro.discovery.HotTopicActivity;
import com.fenvotro.discovery.ThemeDetailActivity;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTopicFragment extends RefreshablePageFragment
        implements DownloadCallback,YzCommonEvent, XListView.IXListViewListener
{
    /**
     * Only the refresh paths log under this tag; other log calls pass literal tags.
     */
    public static final String logTag = HotTopicFragment.class.getSimpleName();
    /**
     * Every list path changes this list and then calls updateAdapter, so the list view always gets
     * an adapter over the current list.
     */
    List<FanRankItem> topics;
    XListView topicList = null;
    ListAdapter adapter = null;
    /**
     * Each of these fields holds the id of the most recent request of its kind, and -1 means none
     * has been sent. When a newer request of the same kind replaces the id, a late reply to the
     * older one matches no field and is ignored.
     */
    long topicRequestId = -1;
    long topPicRequestId = -1;
    long refreshRequestId = -1;
    long moreRequestId = -1;
    long searchRequestId = -1;
    long recommendRequestId = -1;

    private long pendingRequestId = -1;

    /**
     * Last page asked for by load-more. It is reset to 1 when the view is built and after a
     * successful refresh, and onLoadMore increments it before sending, so the first load-more asks
     * for page 2.
     */
    int pageIndex = 1;
    View rootView = null;
    /**
     * Holds the search box text after each change. The search reply handler looks for this value
     * inside each result name to place the red highlight.
     */
    public String searchKeyword;
    DrawableEdittext searchText;
    /**
     * These are looked up from rootView only when a top-picture reply arrives, so they stay null
     * until then.
     */
    private ImageView topPic1;
    private ImageView topPic2;
    private ImageView topPic3;
    private ImageView topPic4;
    private JSONArray cachedItems;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the list and the search box and wires their listeners. The reply handlers reach their
     * views through rootView and topicList, and both are set only here.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.content_hot_topic, container, false);

        if (rootView != null)
        {
            topicList = (XListView)rootView.findViewById(R.id.xListView);

            // With this fragment as the list listener, pull-down calls onRefresh and pull-up calls
            // onLoadMore.
            topicList.setXListViewListener(this);
            topicList.setPullLoadEnable(true);
            topicList.setPullRefreshEnable(true);

            // setOverScrollMode exists from API 9 on, which matches the TargetApi level on this
            // method; older devices skip the call.
            if (Build.VERSION.SDK_INT >= 9)
            {
                topicList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            // checkRefresh runs before the adapter is built, so the adapter always gets a non-null
            // list that starts with the two fixed entries.
            checkRefresh();
            pageIndex = 1;

            adapter = new HotTopicAdapter(getActivity(),topics);
            topicList.setAdapter(adapter);
            searchText = (DrawableEdittext)rootView.findViewById(R.id.search_text);
            // Each text change sends a new search request, as the watcher below shows.
            searchText.addTextChangedListener(searchTextWatcher);
            // 增加获得焦点设置
            searchText.setFocusable(true);
            searchText.setFocusableInTouchMode(true);
            searchText.setOnKeyListener(backKeyListener);
            // A tap does not search in place. It closes the soft keyboard and opens
            // HotTopicActivity.
            searchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.showSoftInput(rootView,InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    Intent intent = new Intent();
                    intent.setClass(getContext(),HotTopicActivity.class);
                    startActivity( intent);
                }
            });

            // Gaining focus alone also opens HotTopicActivity, so focus that arrives without a
            // click leads to the same screen.
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                   if (hasFocus){
                       Intent intent = new Intent();
                       intent.setClass(getContext(), HotTopicActivity.class);
                       startActivity(intent);
                   }
                }
            });
        }
        return rootView;
    }

    /**
     * TopicPagerAdapter.selectPage calls this with true for the selected page and false for every
     * other page. The flag goes on to the base class's onVisibilityChanged.
     */
    @Override
    public void setPageActive(boolean isActive){
        onVisibilityChanged(isActive);
    }



    /**
     * Returns false while the view does not exist yet. Otherwise it returns what the list reports
     * from startRefresh, which also shows the pull-down header.
     */
    @Override
    protected boolean tryRefresh(){
        if (topicList == null){
            return false;
        }
        else{
            Log.i(logTag, "startRefresh");
            return topicList.startRefresh();
        }
    }

    /**
     * Assigns a new list rather than clearing the old one. The two entries are identical and built
     * from fixed values, with 1 as the last argument where addTopic passes 0.
     */
    public void checkRefresh(){
        topics = new ArrayList<FanRankItem>();
        topics.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 1));
        topics.add(new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 1));
    }

    /**
     * deta is the item's index within its reply page, not its place in the whole list. For
     * example, the first item of page 2 also gets 0. If topics is null, as it is after a search
     * reply, the fixed entries are recreated first.
     */
    public void addTopic(int deta,int topicId, String  name, String intro, String count, String pic)
    {
        if (topics == null) {
            checkRefresh();
        }
        topics.add(new FanRankItem(deta, topicId, name, intro, count, pic, 0));
    }

    /**
     * Needs topicList from onCreateView. A new adapter is made on every call instead of notifying
     * the old one.
     */
    public void updateAdapter(){
         adapter = new HotTopicAdapter(getActivity(), topics);
         topicList.setAdapter(adapter);
    }

    /**
     * The page number is added straight after the hot-topic URL with "/10" behind it, so page 3
     * requests ".../3/10". The reply is added to the list without a reset and without the
     * empty-page check that load-more has.
     */
    public void loadTopicPage(int pageNumber)
    {
        String apiUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().hotTopicPath) + pageNumber+"/10";
        topicRequestId = YzCommonNative.getCommon().httpGetRequest(apiUrl, this);
    }

    /**
     * Builds the same URL as loadTopicPage, for example ".../2/10" for page 2, but the reply is
     * handled under moreRequestId, which turns off pull-up loading when a page comes back empty.
     */
    public void loadMoreTopics(int pageNumber)
    {
        String apiUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().hotTopicPath) + pageNumber +"/10";
        moreRequestId = YzCommonNative.getCommon().httpGetRequest(apiUrl, this);
    }

    /**
     * The keyword is appended URL-encoded, and a search always asks for page 1 with ten results.
     */
    public void searchTopics(String keyword){
        String apiUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().searchTopicPath) + Uri.encode(keyword)+"/1/10";
        searchRequestId = YzCommonNative.getCommon().httpGetRequest(apiUrl, this);
    }

    /**
     * The two fixed entries go in at once. The completion handler resets the list to them again
     * before it adds page 1.
     */
    public void refreshTopics()
    {
            checkRefresh();
            String apiUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().hotTopicPath)+"1/10";
            refreshRequestId = YzCommonNative.getCommon().httpGetRequest(apiUrl,this);
    }

    /**
     * The reply is expected as a bare JSON array, not as an object with an "items" key.
     */
    public void loadTopPics(){
        String apiUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().topTopicPath);
        topPicRequestId = YzCommonNative.getCommon().httpGetRequest(apiUrl, this);
    }

    /**
     * The reply is a bare JSON array. Its first four names fill the tip views, and then the tips
     * panel replaces the list.
     */
    public void loadSearchRecommend(){
        String apiUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().searchRecommendPath);
        recommendRequestId = YzCommonNative.getCommon().httpGetRequest(apiUrl, this);
    }

    /**
     * The topic id travels to the detail screen as the int extra "topic_id".
     */
    public void openTopicDetail(int topiced){
        Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("topic_id", topiced);
        intent.putExtras(bundle);
        startActivity (intent);
    }

    /**
     * Each id comparison is its own if rather than an else-if. A JSONException in any branch
     * returns at once, so later checks are skipped for that reply.
     */
    @Override
    public void OnNativeHttpRequestCompleted(long requestId, String value){
        // Adds a page to the current list without resetting it. Each name is wrapped in # marks,
        // so "music" is shown as "#music#".
        if( topicRequestId == requestId){
            try {
                Log.i("HotTopicActivity", "get topic:"+value);
                JSONObject jsObj = new JSONObject(value);
                // The reply must hold an "items" key. If it is missing, a JSONException ends the
                // branch.
                JSONArray jsArray = (JSONArray) jsObj.get("items");
                for (int i = 0; i < jsArray.length(); i++)
                {
                    JSONObject item = (JSONObject) jsArray.get(i);
                    int  id = item.getInt("id");
                    String name1 = item.getString("name");
                    String name = CommonFunction.identity(name1);
                    String intro1= item.getString("intro");
                    String intro = CommonFunction.identity(intro1);
                    String feedsCount1 = item.getString("feeds_count");
                    String feedsCount = CommonFunction.identity(feedsCount1);
                    name = "#" + name + "#";
                    String snapshot1 = item.getString("snapshot");
                    String snapshot=  CommonFunction.identity(snapshot1);
                    Log.d("HotTopicActivity","获取到的数据" + name);
                    // If a later item lacks a key, the items already added stay in topics, but the
                    // catch returns before updateAdapter runs.
                    addTopic(i,id,name,intro,feedsCount,snapshot);
                }
                updateAdapter();

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // Only the first four array elements fill picture slots. Any further elements are parsed
        // but not shown. With fewer than four, the remaining slots keep whatever they showed
        // before.
        if(topPicRequestId == requestId){
            try {
                Log.i("HotTopicActivity", "get top pic:"+value);
                JSONArray jsArray = new JSONArray(value);
                topPic1 = (ImageView)rootView.findViewById(R.id.pic1);
                topPic2 = (ImageView)rootView.findViewById(R.id.pic2);
                topPic3 = (ImageView)rootView.findViewById(R.id.pic3);
                topPic4 = (ImageView)rootView.findViewById(R.id.pic4);

                TextView picTitle1 = (TextView)rootView.findViewById(R.id.pic_title1);
                TextView picTitle2 = (TextView)rootView.findViewById(R.id.pic_title2);
                TextView picTitle3 = (TextView)rootView.findViewById(R.id.pic_title3);
                TextView picTitle4 = (TextView)rootView.findViewById(R.id.pic_title4);
                for (int i = 0; i < jsArray.length(); i++)
                {
                    JSONObject item = (JSONObject) jsArray.get(i);
                    final int  id = item.getInt("id");
                    String name1 = item.getString("name");
                    final String name = CommonFunction.identity(name1);

                    String snapshot1 = item.getString("snapshot");
                    String snapshot=  CommonFunction.identity(snapshot1);
                    if(i==0){
                        NetFileManager.NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(snapshot, "png", 10, this);
                        if( result.path==null){
                            ImageLoader.getInstance().displayImage(snapshot, topPic1);
                            Log.i("UserActivity", "下载网络图片"+snapshot);
                        }
                        else{
                            String loaderPath = "file://" + result.path;
                            ImageLoader.getInstance().displayImage(loaderPath,topPic1);
                            Log.i("UserActivity", "使用本地图片"+result.path);
                        }

                        // Titles in the picture strip show the bare name, without the # marks used
                        // in the list.
                        picTitle1.setText(name);
                        picTitle1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // id is final and captured by each listener, so each slot opens
                                // its own topic.
                                openTopicDetail(id);
                            }
                        });
                        topPic1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(id);
                            }
                        });
                    }
                    if(i==1){
                        NetFileManager.NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(snapshot, "png", 10, this);
                        if( result.path==null){
                            ImageLoader.getInstance().displayImage(snapshot, topPic2);
                            Log.i("UserActivity", "下载网络图片"+snapshot);
                        }
                        else{
                            String loaderPath = "file://" + result.path;
                            ImageLoader.getInstance().displayImage(loaderPath,topPic2);
                            Log.i("UserActivity", "使用本地图片"+result.path);
                        }
                        picTitle2.setText(name);
                        picTitle2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(id);
                            }
                        });
                        topPic2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               openTopicDetail(id);
                            }
                        });
                    }
                    if(i==2){
                        NetFileManager.NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(snapshot, "png", 10, this);
                        if( result.path==null){
                            ImageLoader.getInstance().displayImage(snapshot, topPic3);
                            Log.i("UserActivity", "下载网络图片"+snapshot);
                        }
                        else{
                            String loaderPath = "file://" + result.path;
                            ImageLoader.getInstance().displayImage(loaderPath,topPic3);
                            Log.i("UserActivity", "使用本地图片"+result.path);
                        }
                        picTitle3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               openTopicDetail(id);
                            }
                        });
                        picTitle3.setText(name);

                        topPic3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               openTopicDetail(id);
                            }
                        });

                    }
                    if(i==3){
                        NetFileManager.NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(snapshot, "png", 10, this);
                        if( result.path==null){
                            ImageLoader.getInstance().displayImage(snapshot, topPic4);
                            Log.i("UserActivity", "下载网络图片"+snapshot);
                        }
                        else{
                            String loaderPath = "file://" + result.path;
                            ImageLoader.getInstance().displayImage(loaderPath,topPic4);
                            Log.i("UserActivity", "使用本地图片"+result.path);
                        }
                        picTitle4.setText(name);
                        picTitle4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               openTopicDetail(id);
                            }
                        });
                        topPic4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               openTopicDetail(id);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                Log.i("RegisterActivity", "json failed");
                e.printStackTrace();
                return;
            }
        }
        // The list goes back to its two fixed entries before parsing. On a JSONException it keeps
        // only those, and the method returns before the time stamp, the paging reset and the
        // top-picture request.
        if(refreshRequestId == requestId){
            // The reset happens again here even though refreshTopics already did it, so entries
            // added between the request and the reply are dropped too.
            checkRefresh();
            try {
                Log.i("HotTopicActivity","get refresh:"+value);
                JSONObject jsObj = new JSONObject(value);
                JSONArray jsArray = (JSONArray) jsObj.get("items");
                for (int i = 0; i < jsArray.length(); i++)
                {
                    JSONObject item = (JSONObject) jsArray.get(i);
                    int  id = item.getInt("id");
                    String name1 = item.getString("name");
                    String name = CommonFunction.identity(name1);
                    String intro1= item.getString("intro");
                    String intro = CommonFunction.identity(intro1);
                    String feedsCount1 = item.getString("feeds_count");
                    String feedsCount = CommonFunction.identity(feedsCount1);
                    name = "#" + name + "#";
                    String snapshot1 = item.getString("snapshot");
                    String snapshot=  CommonFunction.identity(snapshot1);
                    Log.d("HotTopicActivity","获取到的数据" + name);
                    addTopic(i, id, name, intro, feedsCount, snapshot);
                }
                updateAdapter();

                // The label uses SimpleDateFormat with the device's default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String refreshTimeString = dateFormat.format(new java.util.Date(System.currentTimeMillis()));
                topicList.stopRefresh();
                topicList.setRefreshTime(refreshTimeString);
                // The refresh moment is stored in lastRefreshTime, a field from the base class.
                lastRefreshTime = System.currentTimeMillis();

                // Paging starts again after a refresh: the next load-more asks for page 2, pull-up
                // loading comes back if an empty page had turned it off, and the top pictures are
                // fetched again.
                pageIndex = 1;
                topicList.setPullLoadEnable(true);
                loadTopPics();
            }catch (JSONException e) {
                e.printStackTrace();
                topicList.stopRefresh();
                return;
            }
        }
        // Items are appended to topics and the adapter is rebuilt over it.
        if( moreRequestId == requestId){
            try {
                Log.i("HotTopicActivity","get more topic:"+value);
                JSONObject jsObj = new JSONObject(value);
                JSONArray jsArray = (JSONArray) jsObj.get("items");
                // For an empty page the loop does nothing, and the adapter is rebuilt over the
                // unchanged list. pageIndex keeps the value it was raised to.
                if (jsArray.length() == 0)
                {
                    topicList.setPullLoadEnable(false);
                    Toast.makeText(getActivity(),"没有更多话题了",Toast.LENGTH_SHORT).show();
                }

                for (int i = 0; i < jsArray.length(); i++)
                {
                    JSONObject item = (JSONObject) jsArray.get(i);
                    int  id = item.getInt("id");
                    String name1 = item.getString("name");
                    String name = CommonFunction.identity(name1);
                    String intro1= item.getString("intro");
                    String intro = CommonFunction.identity(intro1);
                    String feedsCount1 = item.getString("feeds_count");
                    String feedsCount = CommonFunction.identity(feedsCount1);
                    name = "#" + name + "#";
                    String snapshot1 = item.getString("snapshot");
                    String snapshot=  CommonFunction.identity(snapshot1);
                    Log.d("HotTopicActivity","获取到的数据" + name);
                    addTopic(i, id, name, intro, feedsCount, snapshot);
                }
                updateAdapter();


            }
            catch (JSONException e) {
                // onLoadMore has already raised pageIndex, so after a failed parse the next
                // load-more asks for the page after this one.
                e.printStackTrace();
                return;
            }
        }
        if(searchRequestId == requestId){
             try {
                 Log.i("HotTopicActivity","get search result:"+value);
                 JSONObject jsObj = new JSONObject(value);
                 JSONArray jsArray = (JSONArray)jsObj.get("items");
                 // Once a search reply arrives, topics is null, and addTopic starts a new
                 // list through checkRefresh.
                 topics = null;
                 // The array has ten slots, but only indexes 0 to 7 are filled from the layout,
                 // and the loop below uses only those.
                 TextView topicS[] = new TextView[10];
                 topicS[0] = (TextView)rootView.findViewById(R.id.result1);
                 topicS[1] = (TextView)rootView.findViewById(R.id.result2);
                 topicS[2] = (TextView)rootView.findViewById(R.id.result3);
                 topicS[3] = (TextView)rootView.findViewById(R.id.result4);
                 topicS[4] = (TextView)rootView.findViewById(R.id.result5);
                 topicS[5] = (TextView)rootView.findViewById(R.id.result6);
                 topicS[6] = (TextView)rootView.findViewById(R.id.result7);
                 topicS[7] = (TextView)rootView.findViewById(R.id.result8);
                 // All eight views are hidden first, so views from an earlier search do not stay
                 // on screen when fewer results come back.
                 for ( int  n=0;n<8;n++){
                     topicS[n].setVisibility(View.GONE);
                 }
                 for (int i = 0; i < jsArray.length(); i++)
                 {
                     // only eight result views exist
                     if (i >= 8) {
                         break;
                     }
                     JSONObject item = (JSONObject)jsArray.get(i);
                     final int  topicId = item.getInt("id");
                     String name1 = item.getString("name");
                     String name2 = CommonFunction.identity(name1);
                     String name = "#" + name2 + "#";
                     // The red span starts where the keyword is found and ends just past it, and
                     // the start is never allowed below 1, which keeps the opening # plain. For
                     // "#cat food#" and keyword "food", position is 5 and startSpan is 9, so
                     // "food" turns red. For keyword "#c", position 0 becomes 1 and startSpan is
                     // 2, so only "c" turns red.
                     int position = name.indexOf(searchKeyword);
                     int startSpan = position < 0 ? 0 : position + searchKeyword.length();
                     if(position<1){
                         position = 1;
                     }
                     if(startSpan<position){
                         startSpan = position;
                     }
                     Log.d("HotTopicActivity","position:" + position);
                     Log.d("HotTopicActivity","搜索字符串的length:" + searchKeyword.length());
                     Spannable WordToSpan = new SpannableStringBuilder(name);
                     WordToSpan.setSpan( new ForegroundColorSpan(Color.RED), position,startSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                     topicS[i].setVisibility(View.VISIBLE);
                     topicS[i].setText(WordToSpan);
                     topicS[i].setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                                openTopicDetail(topicId);
                         }
                     });
                     Log.d("HotTopicActivity", "获取到的数据" + name);
                 }
                 // The results panel is shown even when the reply has no items; in that case all
                 // eight views stay hidden.
                 rootView.findViewById(R.id.search_result).setVisibility(View.VISIBLE);
             }
             catch (JSONException e) {
                 e.printStackTrace();
                 return;
             }

        }
        // Tip views are looked up again for every element. Only indexes 0 to 3 set any text.
        // Hiding the list afterwards is what lets backKeyListener act.
        if(recommendRequestId==requestId){
            try {
                Log.i("HotTopicActivity", "search recommnd"+value);
                JSONArray jsArray = new JSONArray(value);
                for (int i = 0; i < jsArray.length(); i++){
                   JSONObject item = (JSONObject)jsArray.get(i);
                   final int  resultId = item.getInt("id");
                   String name1 = item.getString("name");
                   String name2 = CommonFunction.identity(name1);
                   String name = "#" + name2 + "#";
                   TextView resultF1 = (TextView)rootView.findViewById(R.id.tip1);
                   TextView resultF2 = (TextView)rootView.findViewById(R.id.tip2);
                   TextView resultF3 = (TextView)rootView.findViewById(R.id.tip3);
                   TextView resultF4 = (TextView)rootView.findViewById(R.id.tip4);
                   if(i==0){
                       resultF1.setText(name);
                       resultF1.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               openTopicDetail(resultId);
                           }
                       });
                   }
                   if(i==1){
                       resultF2.setText(name);
                       resultF2.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {

                               openTopicDetail(resultId);
                           }
                       });
                   }
                   if(i==2){
                       resultF3.setText(name);
                       resultF3.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {

                               openTopicDetail(resultId);                           }
                       });
                   }
                   if(i==3){
                        resultF4.setText(name);
                        resultF4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(resultId);                           }
                        });
                    }
                }
                rootView.findViewById(R.id.search_tips).setVisibility(View.VISIBLE);
                topicList.setVisibility(View.GONE);
            }catch (JSONException e) {
                Log.i("RegisterActivity", "json failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Only top-picture, refresh, page and load-more failures get a toast. Search and
     * recommendation failures are only logged.
     */
    @Override
    public void OnNativeHttpRequestError(long requestId, int error, String errorInfo){
        Log.i("HotTopicActivity", "error:"+error);

        if(topPicRequestId == requestId){
            Toast.makeText(getContext(), "没找到置顶推荐话题~", Toast.LENGTH_SHORT).show();
        }
        // The refresh header is stopped and pull-up loading is turned back on, because the success
        // path that does this never runs after a failure.
        if(refreshRequestId == requestId){
            topicList.stopRefresh();
            topicList.setPullLoadEnable(true);
            Toast.makeText(getContext(),"网络不给力啊",Toast.LENGTH_SHORT).show();
        }
        if(topicRequestId == requestId){
            Toast.makeText(getContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
        }
        // pageIndex has already been raised and is not lowered here, so the next load-more skips
        // the page that failed.
        if(moreRequestId == requestId){
            Toast.makeText(getContext(), "网络不给力啊", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnNativeDownError(long taskId, int errorCode) {
        Log.i("HotTopicActivity", "OnNativeDownError:taskid:"+taskId+" errorcode:"+errorCode);
    }

    @Override
    public void OnNativeDownCompleted(long taskId) {
        Log.i("HotTopicActivity", "OnNativeDownCompleted:" + taskId);

    }

    // pull-to-refresh callback of the list
    @Override
    public void onRefresh() {
        refreshTopics();
        Log.i(logTag, "onRefresh");
    }

    // load-more callback of the list
    @Override
    public void onLoadMore() {
        Log.d("HotTopicActivity","我点击了加载更多");
        // The page is raised before the request is sent, so the first load-more after a refresh or
        // after opening the view asks for page 2.
        pageIndex ++;
        loadMoreTopics(pageIndex);
        // stopLoadMore() runs as soon as the request is sent, not when its reply arrives.
        topicList.stopLoadMore();
    }

    @Override
    public void onDownloadError (long taskid,String fileName,int reason)
    {

    }

    @Override
    public void onDownloadComplete (long taskid,String filename,String filePath)
    {

    }

    /**
     * Each change sends a search, and the tips panel is hidden on every change. An empty box
     * instead hides both panels and brings the list back.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAG","onTextChanged--------------->");
            // This is read before the emptiness check, so clearing the box leaves searchKeyword as
            // an empty string.
            searchKeyword = searchText.getText().toString();
            if(TextUtils.isEmpty(searchText.getText())){
                Log.d("TAG","搜索栏为空");
                (( LinearLayout)rootView.findViewById(R.id.search_result)).setVisibility(View.GONE);
                rootView.findViewById(R.id.search_tips).setVisibility(View.GONE);
                topicList.setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.search_tips).setVisibility(View.GONE);
                searchTopics(searchKeyword);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Acts only on a Back key press while the list is hidden, which happens after a recommendation
     * reply. It returns false, so the key event is not consumed and normal Back handling still
     * runs.
     */
    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                if(topicList.getVisibility()==View.GONE){
                    rootView.findViewById(R.id.search_result).setVisibility(View.GONE);
                    // Clearing the text also runs searchTextWatcher, which takes its empty-text
                    // path.
                    searchText.setText("");
                    searchText.clearFocus();
                    rootView.findViewById(R.id.search_tips).setVisibility(View.GONE);
                    topicList.setVisibility(View.VISIBLE);
                    Log.i("HotTopicActivity","点击了返回键");
                }
            }
            return false;
        }
    };
}
