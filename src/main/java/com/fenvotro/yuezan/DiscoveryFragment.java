/*
 * Fetches a JSON array of discovery sections over HTTP, turns each section into a model chosen by
 * its "type" field, and appends one view per section to a vertical LinearLayout inside a
 * pull-to-refresh scroll view. tryRefresh sends a request only when none is pending, which
 * requestId tracks. The native HTTP callbacks reset requestId; on error they show the retry text,
 * and on success they tear down the loading overlay and call renderDiscoveryJson.
 * renderDiscoveryJson posts each section's add method 30 ms after the previous one, then posts a
 * runnable that starts the guide queue, which the ItemLoader listener onClick walks. The last
 * rendered JSON is kept so the views can be released on pause and rebuilt on resume.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rendafen.yuezan.R;
import com.fenvotro.common.BannerController;
import com.fenvotro.common.ButtonItem;
import com.fenvotro.common.ButtonItem2;
import com.fenvotro.common.ButtonItemList;
import com.fenvotro.common.ButtonsModel;
import com.fenvotro.common.FocusItemList;
import com.fenvotro.common.FocusViewItemInfo;
import com.fenvotro.common.ItemViews;
import com.fenvotro.common.RollItem;
import com.fenvotro.common.RollsModel;
import com.fenvotro.common.ShowItem;
import com.fenvotro.common.ShowsHolder;
import com.fenvotro.common.ShowsModel;
import com.fenvotro.common.TitledItem;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.GuideManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import cuneyt.example.com.gifview.Utils.GifView;

import guide.view.highlight.ItemLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the discovery page from a server JSON array of sections. Section views are added later on
 * the main looper. Guide overlays for some sections are queued and shown one at a time through
 * onClick. Pull-to-refresh stays off until the first successful response.
 */
public class DiscoveryFragment extends RefreshablePageFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView>, YzCommonEvent, ItemLoader.LoaderListener {
    /**
     * Log tag for the parsing and section-creation messages below.
     */
    public static final String TAG = DiscoveryFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Holds one child per section, plus a divider before each rolls section; emptied before every
     * render and by the delayed task in releaseViews.
     */
    private LinearLayout container = null;
    /**
     * Starts in mode DISABLED and is switched to PULL_FROM_START only by the first successful
     * response.
     */
    private PullToRefreshScrollView refreshLayout = null;
    /**
     * retryText, loadingView and loadingLayout form the first-load overlay; all three become null
     * after the first success, so loadingLayout != null also means the first load has not
     * succeeded yet.
     */
    private TextView retryText = null;
    private GifView loadingView = null;
    private RelativeLayout loadingLayout = null;
    /**
     * Last string given to renderDiscoveryJson, kept so restoreViews can rebuild the page without
     * a new request; null until the first render.
     */
    private String lastJson = null;
    // never set to true here, so the resume/pause handling below stays inactive
    private boolean visible = false;

    /**
     * Inflates the layout and looks up its views; if inflation gives no view, every field stays
     * null and tryRefresh keeps returning false.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sns_discovery_fragment_layout, container, false);

        if (view != null) {
            refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.sns_discovery_scrollview);
            this.container = (LinearLayout) view.findViewById(R.id.sns_discovery_layout);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                /** 禁止ScrollView过度滚动，Android 2.3以上才支持**/
                refreshLayout.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            refreshLayout.setOnRefreshListener(this);
            // Pulling stays off while the first-load overlay is up; OnNativeHttpRequestCompleted
            // turns it on.
            refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);

            retryText = (TextView) view.findViewById(R.id.xdloadingretry);
            loadingView = (GifView)view.findViewById(R.id.gif_loading);
            loadingLayout = (RelativeLayout)view.findViewById(R.id.xdloadinglayout);

            // Initial overlay state is spinner shown and retry hidden; OnNativeHttpRequestError
            // shows the retry text and onClick(View) hides it again.
            retryText.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // Retry taps are routed to onClick(View), which checks the view id.
            retryText.setOnClickListener(this);
            retryText.setClickable(true);
        }

        return view;
    }

    /**
     * Forwards activation to the inherited onVisibilityChanged; the visible field is not changed
     * here.
     */
    @Override
    public void setPageActive(boolean bActive)
    {
        onVisibilityChanged(bActive);
        Log.i("xdd_mem_test", "fragment show:" + bActive);
    }

    /**
     * Starts the analytics page "SNSDiscovery" before rebuilding views; onPause ends the same page
     * name, so the two strings must stay equal.
     */
    @Override
    public void onResume() {
        Log.i("xdd_mem_test", "resume");
        super.onResume();
        MobclickAgent.onPageStart("SNSDiscovery");
        restoreViews();
    }

    /**
     * Ends the analytics page and then releases the section views.
     */
    @Override
    public void onPause() {
        Log.i("xdd_mem_test", "pause");
        super.onPause();
        MobclickAgent.onPageEnd("SNSDiscovery");
        this.releaseViews();
    }

    /**
     * Undoes releaseViews by re-rendering lastJson and reattaching the refresh listener; it guards
     * on the same visible and mode == 1 test so the two act as a pair.
     */
    private void restoreViews() {
        if (!visible || AppManager.getInstance().mode != 1) {
            return;
        }

        // With no JSON rendered yet there is nothing to rebuild, and only the listener is
        // restored.
        if (lastJson != null) {
            Log.i("xdd_mem_test", "resume add");
            renderDiscoveryJson(lastJson);
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Frees the section views on pause: stops the banner held in focusView's tag, clears the show
     * items held in beautyView's tag, detaches the refresh listener and empties the container
     * after a delay.
     */
    private void releaseViews() {
        if (!visible || AppManager.getInstance().mode != 1) {
            return;
        }

        // focusView's tag is expected to be a BannerController; its auto-scroll is stopped before
        // the tag and the reference are dropped.
        if (focusView != null) {
            BannerController bc = (BannerController)focusView.getTag();
            if (bc != null) {
                bc.stopAutoScroll();
            }
            focusView.setTag(null);
            focusView = null;
        }

        // beautyView's tag is expected to be a ShowsHolder, whose item list is cleared before the
        // tag and the reference are dropped.
        if (beautyView != null) {
            ShowsHolder sh = (ShowsHolder)beautyView.getTag();
            if (sh != null) {
                sh.items.clear();
            }
            beautyView.setTag(null);
            beautyView = null;
        }

        if (refreshLayout != null) {
            // A pull while paused cannot start a request because the listener is gone;
            // restoreViews sets it back.
            refreshLayout.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ScrollView>)null);

            // The container is emptied 200 ms later on a Handler of the calling thread, followed
            // by a System.gc() request, which the runtime may ignore.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    container.removeAllViews();
                    System.gc();
                    Log.i("xdd_mem_test", "pause delete");
                }
            }, 200);
        }
    }

    private String buildMockJson()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        sb.append("{focus:");
        sb.append("[{\"id\":\"14\",\"title\":\"\\u6e90\\u8ba1\\u5212\\u76ae\\u80a4\\u6b63\\u5f0f\\u767b\\u5f55\\u56fd\\u670d \\u9177\\u70ab\\u5f00\\u9ed1\\u9635\\u5bb9\\u63a8\\u83501\",\"snapshot\":\"http:\\/\\/ww2.sinaimg.cn\\/large\\/005DfRVpjw1ewfaxl3r4jj30k00a0tby.jpg\",\"uri\":\"http:\\/\\/api.app.example\\/news\\/view\\/128\"},{\"id\":\"12\",\"title\":\"\\u5927\\u5496\\u59b9\\u5b50\\u79c0\\u7b2c24\\u671f\\uff1a\\u6c14\\u8d28\\u53e4\\u98ce\\u7f8e\\u5973Mona\",\"snapshot\":\"http:\\/\\/ww2.sinaimg.cn\\/large\\/005DfRVpjw1ewbcklo5dwj30jv09ydgt.jpg\",\"uri\":\"http:\\/\\/api.app.example\\/news\\/view\\/51\"},{\"id\":\"3\",\"title\":\"\\u5916\\u5a92\\u4e13\\u8bbfFaker\\uff1a\\u97e9\\u56fd\\u4ecd\\u6700\\u5f3a \\u60f3\\u548c\\u5382\\u957f\\u5f53\\u961f\\u53cb\",\"snapshot\":\"http:\\/\\/ww1.sinaimg.cn\\/large\\/005DfRVpjw1ewfb52lhr6j30k00a0go6.jpg\",\"uri\":\"http:\\/\\/api.app.example\\/news\\/view\\/130\"},{\"id\":\"2\",\"title\":\"\\u5927\\u5496\\u5927\\u795e\\u79c0\\u7b2c6\\u671f\\uff1a\\u56fd\\u670d\\u7b2c\\u4e00\\u5361\\u724c\\u829c\\u6e56\\u795e\",\"snapshot\":\"http:\\/\\/ww1.sinaimg.cn\\/large\\/005DfRVpjw1ewbj2bp1c3j30k00a0q6c.jpg\",\"uri\":\"http:\\/\\/api.app.example\\/news\\/view\\/108\"},{\"id\":\"1\",\"title\":\"\\u4e9a\\u7d22\\u9510\\u96ef\\u8086\\u8650\\u6392\\u4f4d\\uff1f\\u6559\\u4f60\\u540a\\u6253\\u70ed\\u95e8\\u82f1\\u96c4\",\"snapshot\":\"http:\\/\\/ww3.sinaimg.cn\\/large\\/005DfRVpjw1ewbjhe22lrj30k00a00v8.jpg\",\"uri\":\"http:\\/\\/api.app.example\\/news\\/view\\/64\"}]");
        sb.append("},");

        sb.append("{buttons:");
        sb.append("[]");
        sb.append("},");

        sb.append("{list:");
        sb.append("[{\"id\":\"27\",\"name\":\"\\u5bb6\\u5ead\\u6559\\u5e08\",\"intro\":\"\\u5bb6\\u5ead\\u6559\\u5e08\",\"snapshot\":\"http:\\/\\/m.tiebaimg.com\\/timg?wapp&quality=80&size=b150_150&subsize=20480&cut_x=0&cut_w=0&cut_y=0&cut_h=0&sec=1369815402&srctrace&di=6202c44b02f77260cf560ca99fa34369&wh_rate=null&src=http%3A%2F%2Fimgsrc.baidu.com%2Fforum%2Fabpic%2Fitem%2Fcc11d12a6059252dbce8e653359b033b59b5b9d6.jpg\",\"banner\":\"http:\\/\\/imgsrc.baidu.com\\/forum\\/pic\\/item\\/73f082025aafa40fb9c80183ad64034f78f01966.jpg\",\"mode\":\"0\",\"feeds_count\":\"0\",\"created_at\":1447862400,\"deleted_at\":null},{\"id\":\"26\",\"name\":\"\\u67ef\\u5357\",\"intro\":\"\\u67ef\\u5357\",\"snapshot\":\"http:\\/\\/m.tiebaimg.com\\/timg?wapp&quality=80&size=b150_150&subsize=20480&cut_x=0&cut_w=0&cut_y=0&cut_h=0&sec=1369815402&srctrace&di=94a8af9c8d37ff411876a94915690128&wh_rate=null&src=http%3A%2F%2Fimgsrc.baidu.com%2Fforum%2Fpic%2Fitem%2F377adab44aed2e73623992448101a18b86d6fa82.jpg\",\"banner\":\"http:\\/\\/imgsrc.baidu.com\\/forum\\/pic\\/item\\/513d269759ee3d6d65aa4d1b45166d224e4adef6.jpg\",\"mode\":\"0\",\"feeds_count\":\"0\",\"created_at\":1447862400,\"deleted_at\":null},{\"id\":\"25\",\"name\":\"\\u96f6\\u6b21\\u5143tcg\",\"intro\":\"\\u96f6\\u6b21\\u5143tcg\",\"snapshot\":\"http:\\/\\/m.tiebaimg.com\\/timg?wapp&quality=80&size=b150_150&subsize=20480&cut_x=0&cut_w=0&cut_y=0&cut_h=0&sec=1369815402&srctrace&di=bc9e13bced3aff530979acea2461cf1d&wh_rate=null&src=http%3A%2F%2Fimgsrc.baidu.com%2Fforum%2Fpic%2Fitem%2F96dda144ad345982a90382c50df431adcaef84df.jpg\",\"banner\":\"http:\\/\\/tb1.bdstatic.com\\/tb\\/cms\\/frs\\/bg\\/default_head20141014.jpg\",\"mode\":\"0\",\"feeds_count\":\"0\",\"created_at\":1447862400,\"deleted_at\":null}]");
        sb.append("},");

        sb.append("{shows:");
        sb.append("[{\"id\":99876,\"open_id\":\"open-id-user01\",\"game_id\":\"player01\",\"server\":\"\\u5de8\\u9f99\\u4e4b\\u5de2\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451630443.jpg\",\"word\":\"\\u5de8\\u9f99\\u4e4b\\u5de2id player01\",\"praise_count\":5,\"created_at\":1451630442,\"wx_nickname\":\"nickname01\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user01\\/0\"},{\"id\":99875,\"open_id\":\"open-id-user02\",\"game_id\":\"player02\",\"server\":\"\\u5de8\\u795e\\u5cf0\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451630221.jpg\",\"word\":\"lol\\u5de8\\u795e\\u5cf0 player02\",\"praise_count\":2,\"created_at\":1451630221,\"wx_nickname\":\"nickname02\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user02\\/0\"},{\"id\":99873,\"open_id\":\"open-id-user01\",\"game_id\":\"player01\",\"server\":\"\\u5de8\\u9f99\\u4e4b\\u5de2\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451630086.jpg\",\"word\":\"\\u5de8\\u9f99\\u6218\\u4e94\\u6e23 \\u6c42\\u5e26\\u6c42\\u5e26(~o~)zZ\",\"praise_count\":4,\"created_at\":1451630085,\"wx_nickname\":\"nickname01\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user01\\/0\"},{\"id\":99871,\"open_id\":\"open-id-user03\",\"game_id\":\"player03\",\"server\":\"\\u5fb7\\u739b\\u897f\\u4e9a\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451629003.jpg\",\"word\":\"player03 \\u4e00\\u8d77\\u5f00\\u9ed1\\u5339\\u914d\\u554a\\/::P\",\"praise_count\":2,\"created_at\":1451629002,\"wx_nickname\":\"nickname03\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user03\\/0\"},{\"id\":99870,\"open_id\":\"open-id-user04\",\"game_id\":\"player04\",\"server\":\"\\u6218\\u4e89\\u5b66\\u9662\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451628997.jpg\",\"word\":\"\\u65b0\\u5e74\\u5feb\\u4e50\\uff01\\uff01\\u597d\\u4e45\\u6ca1\\u64b8\\u5566\\u65b0\\u7684\\u4e00\\u5e74\\u8981\\u8eba\\u8d62\\u4e0a\\u94bb\\u5c31\\u597d\\u5566\\u563b\\u563b\\u563b\\u563b\",\"praise_count\":1,\"created_at\":1451628996,\"wx_nickname\":\"nickname04\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user04\\/0\"},{\"id\":99869,\"open_id\":\"open-id-user05\",\"game_id\":\"player05\",\"server\":\"\\u8bfa\\u514b\\u8428\\u65af\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451628453.jpg\",\"word\":\"\\u627e\\u5e08\\u5085\\uff0c\\u840c\\u840c\\u54d2\",\"praise_count\":2,\"created_at\":1451628452,\"wx_nickname\":\"nickname05\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user05\\/0\"},{\"id\":99868,\"open_id\":\"open-id-user06\",\"game_id\":\"player06\",\"server\":\"\\u73ed\\u5fb7\\u5c14\\u57ce\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451628043.jpg\",\"word\":\"\\u70b9\\u4e2a\\u8d5e\\u5566\\uff0c\\u4e48\\u4e48\\u54d2~\",\"praise_count\":0,\"created_at\":1451628042,\"wx_nickname\":\"nickname06\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user06\\/0\"},{\"id\":99856,\"open_id\":\"open-id-user07\",\"game_id\":\"player07\",\"server\":\"\\u5fb7\\u739b\\u897f\\u4e9a\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451623141.jpg\",\"word\":\"\\u7f51\\u4e8cid player07 \\u8fd8\\u6ca1\\u6ee130T^T\\u6709\\u4eba\\u5e26\\u6211\\u98de\\u5417\",\"praise_count\":1,\"created_at\":1451623140,\"wx_nickname\":\"nickname07\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user07\\/0\"},{\"id\":99851,\"open_id\":\"open-id-user08\",\"game_id\":\"player08\",\"server\":\"\\u6bd4\\u5c14\\u5409\\u6c83\\u7279\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451619889.jpg\",\"word\":\"\\u6bd4\\u5c14\\u7684\\u5c0f\\u5751\\uff0c\\u7ed9\\u5b9d\\u5b9d\\u4e00\\u4e2a\\u8d5e\\u597d\\u5417\\/::)\",\"praise_count\":3,\"created_at\":1451619889,\"wx_nickname\":\"nickname08\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user08\\/0\"},{\"id\":99849,\"open_id\":\"open-id-user09\",\"game_id\":\"player09\",\"server\":\"\\u5fb7\\u739b\\u897f\\u4e9a\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451615543.jpg\",\"word\":\"\\u5fb7\\u739b\\u4e00\\u8d77\\u73a9\\u5417\\u3002\\u6211\\u6765carry\\u4f60\\u3002\\uff1f\",\"praise_count\":0,\"created_at\":1451615543,\"wx_nickname\":\"nickname09\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user09\\/0\"},{\"id\":99847,\"open_id\":\"open-id-user10\",\"game_id\":\"player10\",\"server\":\"\\u6697\\u5f71\\u5c9b\",\"photo_url\":\"http:\\/\\/photos.example\\/2016-01-01\\/1451614310.jpg\",\"word\":\"\\u7535\\u4fe1\\u5341\\u4e00\\u6697\\u5f71\\u5c9b\\uff0cid player10\\uff0c\\u5927\\u5751\\/:X-)\",\"praise_count\":3,\"created_at\":1451614309,\"wx_nickname\":\"nickname10\",\"wx_head_img\":\"http:\\/\\/avatars.example\\/user10\\/0\"}]");
        sb.append("}");

        sb.append("]");

        return sb.toString();
    }

    /**
     * Returns false only until onCreateView has found both views. It returns true even when a
     * request is pending, because then requestId is not -1 and no second request is sent.
     */
    @Override
    protected boolean tryRefresh() {
        if (container == null || refreshLayout == null) {
            return false;
        }

        // requestId is -1 only when idle; both HTTP callbacks set it back, so at most one
        // discovery request is outstanding.
        if (requestId == -1) {
            requestDiscoveryData();
        }

        return true;
    }

    /**
     * Looks up the discovery URL in the app's ApiUrls and sends a GET with this fragment as the
     * YzCommonEvent callback. The returned id marks the request as pending.
     */
    private void requestDiscoveryData() {
        ApiUrls urls = AppManager.getInstance().getApiUrls();
        String url = urls.getUrlById(ApiUrls.RequestId.discoveryInfo_id);
        requestId = YzCommonNative.getCommon().httpGetRequest(url, this);
    }

    /**
     * -1 when no request is pending; otherwise the value httpGetRequest returned.
     */
    private long requestId = -1;

    /**
     * Each section object needs a string "type", a string "tpl", a boolean "rand" and a "data"
     * value. "data" is an array for list sections and a single object for link_title and line.
     * Unknown types are skipped without a view.
     */
    private void renderDiscoveryJson(String json) {
        // Stored before parsing, so restoreViews re-renders this string even if it fails to parse.
        lastJson = json;

        // Stays 0 when the text is not a JSON array, and the guide-start runnable is then posted
        // with no delay.
        int sectionCount = 0;
        try {
            JSONArray array = new JSONArray(json);
            sectionCount = array.length();
            // Views and queued guides from the previous render are cleared so a re-render does not
            // stack sections or replay old guides.
            container.removeAllViews();
            pendingLoaders.clear();

            for (int i = 0; i < array.length(); ++i) {
                final JSONObject obj = array.getJSONObject(i);
                // getString and getBoolean throw JSONException on a missing key, which ends the
                // loop. Sections already posted still appear, and the later ones do not.
                final String type = obj.getString("type");
                final String tpl = obj.getString("tpl");
                final boolean rand = obj.getBoolean("rand");

                Log.i(TAG, "start to create item:" + type);
                // Views are appended in the order the runnables run, and that follows i because
                // the delays grow with i.
                final int index = i;
                Log.i(TAG, "start to create index:" + index);

                // each section view is created a little later than the previous one
                if (type.equals("focus")) {
                    // Each focus entry gives its "id" as a string parsed with Long.parseLong. A
                    // NumberFormatException from it is not a JSONException, so the catch below
                    // does not handle it.
                    final FocusItemList il = new FocusItemList();
                    il.items.clear();
                    il.shuffle = rand;
                    il.setTemplate(tpl);

                    JSONArray data = obj.getJSONArray("data");
                    for (int j = 0; j < data.length(); ++j) {
                        JSONObject it = data.getJSONObject(j);

                        FocusViewItemInfo info = new FocusViewItemInfo();
                        info.activity = getActivity();
                        info.itemId = Long.parseLong(it.getString("id"));
                        info.label = it.getString("title");
                        info.url = it.getString("snapshot");
                        info.jumpUri = it.getString("uri");
                        il.items.add(info);
                    }

                    // Delay i * 30 ms: sections 0, 1 and 2 are added at 0, 30 and 60 ms, so they
                    // land in array order on this Handler's looper.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            addFocusItem(il, index);
                        }
                    }, i * 30);
                } else if (type.equals("icons")) {
                    // Icon entries map title, image and uri into ButtonItem2; this section queues
                    // no guide.
                    final ButtonItemList il = new ButtonItemList();
                    il.items.clear();
                    il.shuffle = rand;
                    il.setTemplate(tpl);

                    JSONArray data = obj.getJSONArray("data");
                    for (int j = 0; j < data.length(); ++j) {
                        JSONObject it = data.getJSONObject(j);

                        ButtonItem2 info = new ButtonItem2();
                        info.activity = getActivity();
                        info.text = it.getString("title");
                        info.imageUrl = it.getString("image");
                        info.jumpUri = it.getString("uri");
                        il.items.add(info);
                    }

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            addIconsItem(il, index);
                        }
                    }, i * 30);
                } else if (type.equals("rolls")) {
                    // The "title" key fills both title and caption of each roll item.
                    final RollsModel il = new RollsModel();
                    il.items.clear();
                    il.shuffle = rand;
                    il.setTemplate(tpl);

                    JSONArray data = obj.getJSONArray("data");
                    for (int j = 0; j < data.length(); ++j) {
                        JSONObject it = data.getJSONObject(j);

                        RollItem info = new RollItem();
                        info.activity = getActivity();
                        info.title = it.getString("title");
                        info.imageUrl = it.getString("image");
                        info.caption = it.getString("title");
                        info.jumpUri = it.getString("uri");

                        il.items.add(info);
                    }

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            addRollsItem(il, index);
                        }
                    }, i * 30);
                } else if (type.equals("shows")) {
                    // praise_count, follow_count, image_width and image_height arrive as strings
                    // and go through Integer.parseInt, so "5" becomes 5 and a non-numeric value
                    // throws NumberFormatException.
                    final ShowsModel il = new ShowsModel();
                    il.items.clear();
                    il.shuffle = rand;
                    il.setTemplate(tpl);

                    JSONArray data = obj.getJSONArray("data");
                    for (int j = 0; j < data.length(); ++j) {
                        JSONObject it = data.getJSONObject(j);

                        ShowItem info = new ShowItem();
                        info.activity = getActivity();
                        info.id = Long.parseLong(it.getString("id"));
                        info.imageUrl = it.getString("image");
                        info.content = it.getString("content");
                        info.praiseCount = Integer.parseInt(it.getString("praise_count"));
                        info.followCount = Integer.parseInt(it.getString("follow_count"));
                        info.imageWidth = Integer.parseInt(it.getString("image_width"));
                        info.imageHeight = Integer.parseInt(it.getString("image_height"));
                        info.jumpUri = it.getString("uri");
                        il.items.add(info);
                    }

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            addShowsItem(il, index);
                        }
                    }, i * 30);
                } else if (type.equals("buttons")) {
                    // Button entries also carry an "intro". addButtonsItem builds its view from
                    // the items as given, without shuffling.
                    final ButtonsModel il = new ButtonsModel();
                    il.items.clear();
                    il.shuffle = rand;
                    il.setTemplate(tpl);

                    JSONArray data = obj.getJSONArray("data");
                    for (int j = 0; j < data.length(); ++j) {
                        JSONObject it = data.getJSONObject(j);

                        ButtonItem info = new ButtonItem();
                        info.activity = getActivity();
                        info.title = it.getString("title");
                        info.imageUrl = it.getString("image");
                        info.jumpUri = it.getString("uri");
                        info.intro = it.getString("intro");
                        il.items.add(info);
                    }

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            addButtonsItem(il, index);
                        }
                    }, i * 30);
                } else if (type.equals("link_title")) {
                    // Here "data" is one object rather than an array; getJSONObject throws
                    // JSONException if it is anything else.
                    final TitledItem info = new TitledItem();

                    JSONObject it = obj.getJSONObject("data");
                    info.activity = getActivity();
                    info.title = it.getString("title");
                    info.linkText = it.getString("link_text");
                    info.jumpUri = it.getString("uri");

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            addLinkTitleItem(info, index);
                        }
                    }, i * 30);
                } else if (type.equals("line")) {
                    // margin and height arrive as strings, are parsed as floats and are passed
                    // unchanged to ItemViews.createLineView.
                    JSONObject it = obj.getJSONObject("data");
                    final float margin = Float.parseFloat(it.getString("margin"));
                    final float height = Float.parseFloat(it.getString("height"));

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            addLineItem(margin, height, index);
                        }
                    }, i * 30);
                }
            }
        } catch (JSONException e) {
            // A parse error is only logged; sections posted before it stay scheduled and the
            // guide-start runnable below is still posted.
            Log.i(TAG, "analyseDiscoveryDetailJson failed:");
            e.printStackTrace();
        }

        // Posted after the last section runnable, so the guides queued by the sections are present.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // Delay sectionCount * 30 is one step after the last section. With 4 sections the
                // last add runs at 90 ms and this runs at 120 ms, so every guide queued by the add
                // methods is present.
                if (pendingLoaders.size() > 0) {
                    // Starts the queue at its first guide; each later guide is shown by onClick.
                    loaderIndex = 0;
                    pendingLoaders.get(loaderIndex).show();
                }
            }
        }, sectionCount * 30);
    }

    /**
     * Banner view, passed to createFocusView as its prior-view argument and read by releaseViews
     * for its BannerController tag.
     */
    private View focusView = null;
    /**
     * Shows view, whose tag holds a ShowsHolder; addShowsItem sets it back to null after each use.
     */
    private View beautyView = null;
    /**
     * Guides queued by the focus, buttons and shows sections in the order those sections were
     * added; they are shown one at a time.
     */
    private ArrayList<ItemLoader> pendingLoaders = new ArrayList<ItemLoader>();
    /**
     * Guide for the first show item, held back until pendingLoaders is used up; nulled when shown
     * so it appears at most once.
     */
    private ItemLoader guideLoader = null;
    /**
     * -1 before any guide is shown; afterwards the index of the queued guide shown last.
     */
    private int loaderIndex = -1;

    // shows the pending guides one after another, the shows item guide last
    @Override
    public void onClick()
    {
        // Each queued loader calls this through setLoaderListener. With 2 queued guides, one call
        // moves the index from 0 to 1 and shows the second guide. The next call moves it to 2 and
        // falls through to guideLoader.
        loaderIndex++;
        if (loaderIndex < pendingLoaders.size()) {
            pendingLoaders.get(loaderIndex).show();
        }
        else
        {
            if (guideLoader != null) {
                guideLoader.show();
                guideLoader = null;
            }
        }
    }
    
    /**
     * Shuffles the items when rand was set, builds the banner with the previous focusView passed
     * in, and appends it. showTip may return null, and then no focus guide is queued.
     */
    private void addFocusItem(FocusItemList il, int index) {
        Log.i(TAG, "start to create focus item");
        if (il.shuffle) {
            il.items = ItemViews.shuffleFocusItems(il.items);
        }

        focusView = ItemViews.createFocusView(getActivity(), focusView, il.items, il.template);
        container.addView(focusView);

        // The discovery_force guide is anchored on the banner view and only queued here; it is
        // shown from the queue, not at once.
        ItemLoader loader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.discovery_force, getActivity(), focusView);
        if (loader != null) {
            loader.setLoaderListener(this);
            pendingLoaders.add(loader);
        }
    }

    /**
     * Shuffles the icon items when rand was set and appends the icon view; no prior view is passed
     * and no guide is queued.
     */
    private void addIconsItem(ButtonItemList il, int index) {
        Log.i(TAG, "start to create buttons item");
        if (il.shuffle) {
            il.items = ItemViews.shuffleIconItems(il.items);
        }

        View view = ItemViews.createIconsView(getActivity(), null, il.items, il.template);
        container.addView(view);
        view.setTag(null);
    }

    /**
     * Appends a divider built from the parsed margin and height.
     */
    private void addLineItem(float margin, float height, int index) {
        View view = ItemViews.createLineView(getActivity(), null, margin, height);
        container.addView(view);
        view.setTag(null);
    }

    /**
     * Appends a title row with a link text; the TitledItem carries the jump URI.
     */
    private void addLinkTitleItem(TitledItem info, int index) {
        View view = ItemViews.createLinkTitleView(getActivity(), null, info);
        container.addView(view);
        view.setTag(null);
    }

    /**
     * Builds the buttons view and queues the discovery_xdicons guide anchored on it when showTip
     * returns one.
     */
    private void addButtonsItem(ButtonsModel il, int index) {
        Log.i(TAG, "start to create buttons item");
        View view = ItemViews.createButtonsView(getActivity(), null, il.items, il.template);
        container.addView(view);

        ItemLoader loader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.discovery_xdicons, getActivity(), view);
        if (loader != null) {
            loader.setLoaderListener(this);
            pendingLoaders.add(loader);
        }

        view.setTag(null);
    }

    /**
     * Each rolls section adds two children: a full-width divider 1 pixel high in
     * listDivider_color, then the rolls view.
     */
    private void addRollsItem(RollsModel il, int index) {
        Log.i(TAG, "start to create xdlist item");

        View line = new View(getActivity());
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundResource(R.color.listDivider_color);
        container.addView(line);

        if (il.shuffle) {
            il.items = ItemViews.shuffleRollItems(il.items);
        }

        View view = ItemViews.createRollsView(getActivity(), null, il.items, il.template);
        container.addView(view);
        view.setTag(null);
    }

    private void addNearbyLinkTitle() {
        final TitledItem info = new TitledItem();
        info.activity = getActivity();
        info.title = "妹子秀";
        info.linkText = "更多>>";
        info.jumpUri = "app://nearby_users";

        addLinkTitleItem(info, 1);
    }

    /**
     * Builds the shows view, queues the discovery_xdbeauty guide, then prepares a second guide
     * anchored on the first show item.
     */
    private void addShowsItem(ShowsModel il, int index) {
        Log.i(TAG, "start to create xdbeauty item");
        // When the action manager's discoveryXdBeautyItem flag is set, shuffling is forced off and
        // the shows keep server order.
        if (AppManager.getInstance().getActionManager().discoveryXdBeautyItem) {
            il.shuffle = false;
        }
        if (il.shuffle) {
            il.items = ItemViews.shuffleShowItems(il.items);
        }

        // The tag on the returned view must be a ShowsHolder; the block below reads its firstView.
        beautyView = ItemViews.createShowsView(getActivity(), beautyView, il.items, il.template);
        container.addView(beautyView);

        ItemLoader loader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.discovery_xdbeauty, getActivity(), beautyView);
        if (loader != null) {
            loader.setLoaderListener(this);
            pendingLoaders.add(loader);
        }

        // Any exception in this block, such as a null or non-ShowsHolder tag, is caught, and the
        // item guide is then not created.
        try {
            ShowsHolder sh = (ShowsHolder) beautyView.getTag();
            if (sh.firstView != null) {

                Log.i("guide_debug", "firstview not null");

                // Anchored on sh.firstView, the view of the first show item.
                guideLoader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.discovery_xdbeauty_item, getActivity(), sh.firstView);

                // The item guide is shown at once only when nothing is queued, including the shows
                // guide created just above. Otherwise onClick shows it after the last queued
                // guide.
                if (guideLoader != null && pendingLoaders.size() == 0) {
                    guideLoader.show();
                    guideLoader = null;
                }
            }
        } catch (Exception e) {
        }

        // Cleared after every shows section, so a later shows section gets a null prior view.
        beautyView = null;
    }

    @Override
    public void OnNativeDownError(long id, int errorCode) {

    }

    @Override
    public void OnNativeDownCompleted(long id) {

    }

    /**
     * Clears requestId so the next tryRefresh can send again and ends any pull animation. While
     * the overlay exists it shows the retry text and resets the gif to xd_loading_image. After the
     * first success only the first two steps happen.
     */
    @Override
    public void OnNativeHttpRequestError(long id, int errorCode, String errorDesc) {
        requestId = -1;
        refreshLayout.onRefreshComplete();

        if (loadingLayout != null) {
            retryText.setVisibility(View.VISIBLE);
            loadingView.setMovieResource(R.drawable.xd_loading_image);
        }
    }

    /**
     * Clears requestId, records the refresh time in the inherited lastRefreshTime and ends the
     * pull animation. On the first success it also dismantles the overlay, then renders the body.
     */
    @Override
    public void OnNativeHttpRequestCompleted(long id, String response) {
        // The response goes through CommonFunction.identity before it is logged and rendered.
        String body = CommonFunction.identity(response);
        Log.i(TAG, "OnNativeHttpRequestCompleted:" + body);

        requestId = -1;
        lastRefreshTime = System.currentTimeMillis();
        refreshLayout.onRefreshComplete();

        // Runs only on the first success, because loadingLayout is nulled inside it.
        if (loadingLayout != null) {
            retryText.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.setPaused(true);

            this.container.removeAllViews();

            loadingLayout = null;
            retryText = null;
            loadingView = null;

            // Switches the scroll view and container to WRAP_CONTENT and turns off fillViewport,
            // so the page height follows its sections.
            refreshLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            refreshLayout.getRefreshableView().setFillViewport(false);
            this.container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Enables pull-down refresh, which onRefresh routes to tryRefresh.
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        renderDiscoveryJson(body);
    }

    /**
     * The pull gesture reuses tryRefresh; while a request is pending nothing is sent, and the
     * pending response's callback ends the animation.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        tryRefresh();
    }

    /**
     * Handles only the retry text: it re-requests and puts the overlay back into its loading
     * state. The overlay fields are still set here, because the retry text is hidden before they
     * are nulled.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xdloadingretry) {
            tryRefresh();

            retryText.setVisibility(View.INVISIBLE);
            loadingView.setMovieResource(R.drawable.xd_loading_image);
        }
    }
}
