/*
 * Drives a topic discovery screen that sends HTTP GETs through YzCommonNative and handles every
 * reply in one callback. Each reply is routed by comparing its task id with the id saved when that
 * kind of request was sent. Typing in the search box sends a search, and its first eight matches
 * appear in fixed text views with the typed keyword colored red. An empty box hides the results
 * and shows the tip list loaded at startup. The XListView refresh callback rebuilds the topic list
 * and reloads the four top pictures, and every picture, tip or result view opens
 * ThemeDetailActivity with its topic id.
 */
package com.fenvotro.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.HotTopicAdapter;
import com.fenvotro.yuezan.NetImageView;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTopicActivity extends BaseStatusBarActivity implements
        YzCommonEvent, XListView.IXListViewListener {

    ListAdapter adapter = null;
    /**
     * Each of these request ids holds the task id returned by the last request of its kind, and is
     * -1 until one is sent; OnNativeHttpRequestCompleted compares the reply's id against them to
     * pick how the data is parsed.
     */
    long topicRequestId = -1;

    long topPicRequestId = -1;
    long refreshRequestId = -1;
    long moreRequestId = -1;
    long searchRequestId = -1;
    long tipsRequestId = -1;
    private int unusedCount;
    /**
     * Rows handed to HotTopicAdapter; initTopics replaces it with a fresh list holding one fixed
     * item, and addTopic appends parsed rows after it.
     */
    List<FanRankItem> topics;
    int pageNumber = 1;
    Button searchButton;
    EditText searchInput;
    /**
     * Latest text of the search box, updated on every edit. It is sent in the search URL and also
     * looked up again in each result name for highlighting, so a reply is highlighted against
     * whatever is typed when it arrives.
     */
    public String keyword;

    //输入框搜索
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAG", "onTextChanged--------------->");
            keyword =   searchInput.getText().toString();

            // Resetting searchRequestId to -1 makes a search reply still in flight match no
            // branch, so old results cannot reappear after the box is emptied.
            if (TextUtils.isEmpty(searchInput.getText())) {
                Log.d("TAG","搜索栏为空");
                searchRequestId = -1;
                findViewById(R.id.search_result).setVisibility(View.GONE);
                findViewById(R.id.search_tips).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.search_tips).setVisibility(View.GONE);
                // Every edit that leaves text starts a new search; only the reply whose id equals
                // the latest searchRequestId is shown.
                searchTopics(keyword);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic);
        // Must run before any reply reaches addTopic, since addTopic appends to the topics list
        // created here.
        initTopics();
        searchInput = (EditText) findViewById(R.id.search_text);
        searchInput.addTextChangedListener(searchWatcher);

        //输入框获得焦点，弹出键盘
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        // The keyboard request is made on a Timer thread 500 ms later rather than straight after
        // requestFocus.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
        }, 500);

        // Tips are fetched once per creation of the screen; their reply makes the search_tips
        // block visible.
        loadSearchTips();
        // Attached after requestFocus, so that call does not trigger it. Each later focus gain
        // clears the box, which fires onTextChanged with empty text and so hides the results and
        // shows the tips.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    searchInput.setText("");
                }
            }
        });

        Button buttonBack = (Button) this.findViewById(R.id.Topicback);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    public void initTopics() {
        topics = new ArrayList<FanRankItem>();

        // Starts the list with one fixed item whose first argument is 100 and last is 1, unlike
        // parsed rows, which pass their position in the reply and 0.
        FanRankItem item = new FanRankItem(100, 0, "aa", "ss", "tt", "hh", 1);
        topics.add(item);
    }

    /**
     * feeds_count gets "个参与" appended, so "12" becomes "12个参与". The index i is the row's position
     * within its own reply, so it restarts at 0 for every reply.
     */
    public void addTopic(int i, int topicId, String name, String intro, String feeds_count, String snapshot) {
        FanRankItem item = new FanRankItem(i, topicId, name, intro, feeds_count + "个参与", snapshot, 0);
        topics.add(item);

    }

    public void createAdapter() {
        // A new adapter is built over the current topics list on each call rather than reusing the
        // previous one.
        adapter = new HotTopicAdapter(this, topics);
    }

    /**
     * The URL is the search path, then the URI-encoded keyword, then "/1/10". For example "a b"
     * gives the path followed by "a%20b/1/10". The returned task id routes the reply to the search
     * branch.
     */
    public void searchTopics(String s) {
        String url;
        url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().searchTopicPath);
        url += Uri.encode(s);
        url += "/";

        url += "1";
        url += "/";
        url += 10;

        searchRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }

    public void refreshTopics() {
        String url;
        // Same "1/10" suffix as the search, appended directly after the hot topic path.
        url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().hotTopicPath);

        url += "1";
        url += "/";
        url += 10;

        // The list is reset through initTopics before the request, so refreshed rows are appended
        // after the one fixed item instead of after the old rows.
        topics = null;
        this.initTopics();
        refreshRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
        // The top pictures are requested again alongside the list.
        loadTopPics();
    }

    public void loadTopPics() {
        String url;
        url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().topPicPath);

        topPicRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }

    public void loadSearchTips() {
        String url;
        url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().searchTipPath);

        tipsRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);

    }

    /**
     * Passes the id as the "topic_id" extra for ThemeDetailActivity; every picture, tip and result
     * click ends here.
     */
    public void openTopicDetail(int topic_id) {
        Intent intent = new Intent(this, ThemeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("topic_id", topic_id);
        intent.putExtras(bundle);
        startActivity(intent);

    }


    @Override
    public void OnNativeHttpRequestCompleted(long task_id, String data) {
        // Reused by each branch to hold the length of the array it parses.
        int count = 0;

        // The branches are separate ifs, each guarded by an id match. A JSONException in one
        // branch prints its trace and returns from the whole callback, skipping any later branch.
        if (topicRequestId == task_id) {

            try {
                Log.i("HotTopicActivity", "get topic:" + data);
                JSONObject fan_info = new JSONObject(data);
                // List replies are objects whose "items" array holds topics, each with id, name,
                // intro, feeds_count and snapshot.
                JSONArray topicInfos = (JSONArray) fan_info.get("items");
                count = topicInfos.length();

                for (int i = 0; i < count; i++) {
                    JSONObject info = (JSONObject) topicInfos.get(i);
                    int topic_id = info.getInt("id");
                    String name = CommonFunction.identity(info.getString("name"));
                    String intro = CommonFunction.identity(info.getString("intro"));
                    String feeds_count = CommonFunction.identity(info.getString("feeds_count"));
                    String snapshot = CommonFunction.identity(info.getString("snapshot"));

                    Log.d("HotTopicActivity", "获取到的数据" + name);
                    this.addTopic(i, topic_id, name, intro, feeds_count, snapshot);

                }

                // After a page of topics, the top pictures are reloaded and a fresh adapter is
                // built over the grown list.
                this.loadTopPics();

                this.createAdapter();


            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }


        }
        if (topPicRequestId == task_id) {

            try {
                Log.i("HotTopicActivity", "get top pic:" + data);
                // The top-picture reply is a bare JSON array, not wrapped in "items".
                JSONArray topicInfos = new JSONArray(data);
                count = topicInfos.length();
                for (int i = 0; i < count; i++) {
                    JSONObject info = (JSONObject) topicInfos.get(i);
                    // Declared final so the click listener below can capture this entry's id.
                    final int topic_id = info.getInt("id");
                    String name = CommonFunction.identity(info.getString("name"));

                    String snapshot = CommonFunction.identity(info.getString("snapshot"));

                    // Entries 0 to 3 go to pic1 to pic4. Later entries are parsed but shown
                    // nowhere. With fewer than four entries, the remaining pictures keep whatever
                    // they showed before.
                    NetImageView pic1 = (NetImageView) this.findViewById(R.id.pic1);
                    NetImageView pic2 = (NetImageView) this.findViewById(R.id.pic2);
                    NetImageView pic3 = (NetImageView) this.findViewById(R.id.pic3);
                    NetImageView pic4 = (NetImageView) this.findViewById(R.id.pic4);
                    if (i == 0) {
                        pic1.setImageNetResource(snapshot);
                        pic1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
                            }
                        });

                    }
                    if (i == 1) {
                        pic2.setImageNetResource(snapshot);
                        pic2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
                            }
                        });

                    }
                    if (i == 2) {
                        pic3.setImageNetResource(snapshot);
                        pic3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
                            }
                        });

                    }
                    if (i == 3) {
                        pic4.setImageNetResource(snapshot);
                        pic4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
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
        if (refreshRequestId == task_id) {

            try {
                Log.i("HotTopicActivity", "get refresh:" + data);
                JSONObject fan_info = new JSONObject(data);
                JSONArray topicInfos = (JSONArray) fan_info.get("items");
                count = topicInfos.length();

                for (int i = 0; i < count; i++) {
                    JSONObject info = (JSONObject) topicInfos.get(i);
                    int topic_id = info.getInt("id");
                    String name = CommonFunction.identity(info.getString("name"));
                    String intro = CommonFunction.identity(info.getString("intro"));
                    String feeds_count = CommonFunction.identity(info.getString("feeds_count"));
                    String snapshot = CommonFunction.identity(info.getString("snapshot"));


                    Log.d("HotTopicActivity", "获取到的数据" + name);
                    // Rows are appended after the fixed item that refreshTopics put back, and the
                    // adapter is rebuilt once the loop ends.
                    this.addTopic(i, topic_id, name, intro, feeds_count, snapshot);

                }
                this.createAdapter();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }


        }

        if (moreRequestId == task_id) {

            try {
                Log.i("HotTopicActivity", "get more topic:" + data);
                JSONObject fan_info = new JSONObject(data);
                JSONArray topicInfos = (JSONArray) fan_info.get("items");
                count = topicInfos.length();
                // An empty page only shows a toast; the loop below then adds nothing.
                if (count == 0) {
                    Toast.makeText(this.getApplicationContext(), "没有更多话题了", Toast.LENGTH_SHORT).show();
                }

                for (int i = 0; i < count; i++) {
                    JSONObject info = (JSONObject) topicInfos.get(i);
                    int topic_id = info.getInt("id");
                    String name = CommonFunction.identity(info.getString("name"));
                    String intro = CommonFunction.identity(info.getString("intro"));
                    String feeds_count = CommonFunction.identity(info.getString("feeds_count"));
                    String snapshot = CommonFunction.identity(info.getString("snapshot"));

                    Log.d("HotTopicActivity", "获取到的数据" + name);
                    this.addTopic(i, topic_id, name, intro, feeds_count, snapshot);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }


        }

        if (searchRequestId == task_id) {
            try {
                Log.i("HotTopicActivity", "get search result:" + data);
                JSONObject fan_info = new JSONObject(data);
                JSONArray topicInfos = (JSONArray) fan_info.get("items");
                count = topicInfos.length();
                // Search output goes to fixed text views rather than the topic list, and topics
                // becomes null; refreshTopics rebuilds it through initTopics before appending.
                this.topics = null;
                TextView result_text[] = {
                        (TextView) this.findViewById(R.id.result1),
                        (TextView) this.findViewById(R.id.result2),
                        (TextView) this.findViewById(R.id.result3),
                        (TextView) this.findViewById(R.id.result4),
                        (TextView) this.findViewById(R.id.result5),
                        (TextView) this.findViewById(R.id.result6),
                        (TextView) this.findViewById(R.id.result7),
                        (TextView) this.findViewById(R.id.result8),
                };

                // All eight views are hidden first, so entries from an earlier, longer result list
                // do not linger.
                for (int i = 0; i < 8; i++) {
                    result_text[i].setVisibility(View.GONE);
                }
                // only as many results as there are result views are shown
                for (int i = 0; i < count && i < result_text.length; i++) {
                    JSONObject info = (JSONObject) topicInfos.get(i);
                    final int topic_id = info.getInt("id");
                    String name = CommonFunction.identity(info.getString("name"));
                    name = "#" + name;
                    name = name + "#";

                    // The name is wrapped as "#name#" and the keyword is located inside it. For
                    // name "xabc" and keyword "ab", "#xabc#" gives position 2 and end 4, coloring
                    // "ab". An absent keyword gives -1 and 0, which the clamps turn into 1 and 1,
                    // an empty span. Raising position to at least 1 keeps the leading "#"
                    // uncolored.
                    int position = name.indexOf(keyword);
                    int length = keyword.length();
                    int end = position < 0 ? 0 : position + length;
                    if(position<1){
                        position = 1;
                    }
                    if(end < position){
                        end = position;
                    }

                    Log.d("HotTopicActivity", "position:"+position);
                    Log.d("HotTopicActivity","搜索字符串的length:" + keyword.length());
                    SpannableStringBuilder builder = new SpannableStringBuilder(name);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(redSpan,position ,end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    result_text[i].setVisibility(View.VISIBLE);
                    result_text[i].setText(builder);
                    // topic_id is final so each view's listener opens the topic it displays.
                    result_text[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTopicDetail(topic_id);
                        }
                    });

                    Log.d("HotTopicActivity", "获取到的数据" + name);

                }

                // The results block is revealed even when count is 0, which leaves all eight views
                // hidden.
                findViewById(R.id.search_result).setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        if (tipsRequestId == task_id) {
            try {
                Log.i("HotTopicActivity", "search recommnd" + data);
                // The tips reply is also a bare array. Entries 0 to 3 fill tip1 to tip4 as
                // "#name#", each made visible, and further entries are ignored.
                JSONArray topicInfos = new JSONArray(data);
                count = topicInfos.length();
                for (int i = 0; i < count; i++) {
                    JSONObject info = (JSONObject) topicInfos.get(i);
                    final int topic_id = info.getInt("id");
                    String name = CommonFunction.identity(info.getString("name"));
                    name = "#" + name;
                    name = name + "#";

                    TextView tips1 = (TextView) this.findViewById(R.id.tip1);
                    TextView tips2 = (TextView) this.findViewById(R.id.tip2);
                    TextView tips3 = (TextView) this.findViewById(R.id.tip3);
                    TextView tips4 = (TextView) this.findViewById(R.id.tip4);
                    if (i == 0) {
                        tips1.setVisibility(View.VISIBLE);
                        tips1.setText(name);
                        tips1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
                            }
                        });

                    }
                    if (i == 1) {
                        tips2.setVisibility(View.VISIBLE);
                        tips2.setText(name);
                        tips2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
                            }
                        });
                    }
                    if (i == 2) {
                        tips3.setVisibility(View.VISIBLE);
                        tips3.setText(name);
                        tips3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
                            }
                        });

                    }
                    if (i == 3) {
                        tips4.setVisibility(View.VISIBLE);
                        tips4.setText(name);
                        tips4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTopicDetail(topic_id);
                            }
                        });


                    }


                }
                // The tips block is made visible once the tips have been filled in.
                findViewById(R.id.search_tips).setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                Log.i("RegisterActivity", "json failed");
                e.printStackTrace();
            }

        }
    }

    @Override
    public void OnNativeHttpRequestError(long task_id, int errorcode, String errormessage) {
        // Request errors are only logged, whichever request failed; no request id is reset and no
        // message is shown.
        Log.i("HotTopicActivity", "error:" + errorcode);
    }

    @Override
    public void OnNativeDownError(long task_id, int errorcode) {
        Log.i("HotTopicActivity", "OnNativeDownError:taskid:" + task_id + " errorcode:" + errorcode);
    }

    @Override
    public void OnNativeDownCompleted(long task_id) {
        Log.i("HotTopicActivity", "OnNativeDownCompleted:" + task_id);

    }

    /**
     * The XListView refresh callback reloads the topic list and the top pictures.
     */
    @Override
    public void onRefresh() {
        this.refreshTopics();
        Log.d("HotTopicActivity", "刷新了");
    }

    @Override
    public void onLoadMore() {
        // Load-more only logs; it sends no request.
        Log.d("HotTopicActivity", "我点击了加载更多");
    }
}
