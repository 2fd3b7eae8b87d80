/*
 * Shows one topic: its detail record, and a feed list drawn either by a plain list fragment or by
 * a waterfall fragment. It also lets the user start a new feed from a camera shot or a gallery
 * photo. Network calls go through YzCommonNative, which returns a handle per request. The
 * completion and error callbacks match that handle against the two pending-request fields, parse
 * the JSON into the active fragment's adapter and hand over to onRequestFinished. One
 * updateInfoType value records which sequence is running (first load, pull-to-refresh, load-more
 * or list switch), so onRequestFinished knows whether to send the next request or update the
 * views. Feed creation is a chain of activity results: camera or picker, then EditPhotoActivity
 * for cropping, then FeedsCreateActivity, whose returned item goes into the list.
 */
package com.fenvotro.discovery;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.media.utils.MediaUtils;
import com.rendafen.yuezan.R;
import com.fenvotro.common.LoadingDialog;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.PermissionUtil;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import cuneyt.example.com.gifview.Utils.GifView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.EditPhotoActivity;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for its own buttons, for the loading layout and for every
 * network request it starts, so all of these paths meet in the shared fields below.
 */
public class ThemeDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, YzCommonEvent,XListView.IXListViewListener{
    /**
     * Hosts whichever fragment showThemeFragment picks; it is kept INVISIBLE until the first feeds
     * arrive and is hidden again if the first load fails.
     */
    private FrameLayout waterfallContainer = null;
    /**
     * Both fragments exist from construction, but showThemeFragment puts only the one matching
     * themeMode into the container, and the rest of the class picks adapter and list by the same
     * themeMode check.
     */
    private NormalThemeFragment normalFragment = new NormalThemeFragment();
    private BeautyFragment waterfallFragment = new BeautyFragment();
    /**
     * The loading GIF and its layout cover the screen during the first load. On failure they
     * become a retry button, and they are set to null once the first feeds are shown, which is why
     * later code null-checks them.
     */
    private GifView loadingGif = null;
    private RelativeLayout loadingLayout = null;
    /**
     * Opens the create overlay; it is made unclickable while the overlay shows, so only the
     * overlay or the two option buttons react.
     */
    public ImageView createFeedsButton = null;

    private ImageView createFromCameraButton = null;
    private ImageView createFromPhotoButton = null;
    private Button titleBackButton = null;
    private RelativeLayout createFeedsLayout = null;

    /**
     * Read from the "topic_id" int extra with default 1, and appended to both request URLs.
     */
    private long topicId = -1;
    /**
     * Cursor for the newest list: the id of the last feed parsed, sent as the second path segment;
     * 0 asks for the first page.
     */
    private long lastFeedId = 0;
    /**
     * Sent to the server as the page length and compared with the returned count to decide whether
     * load-more stays enabled.
     */
    public int pageSize=20;
    /**
     * Handle of the pending feeds request, and on the next line of the pending detail request; -1
     * means none is pending. Callbacks whose handle no longer matches are ignored, so overwriting
     * or clearing a handle drops that request's result.
     */
    private long feedsRequestId = -1;
    private long detailRequestId = -1;

    /**
     * Base URLs from ApiUrls; the topic id and cursor segments are appended by the two build
     * methods.
     */
    private String feedsUrl = "";
    private String detailUrl = "";
    /**
     * Image path sent to cropping, taken from the picker or from a camera bitmap saved to storage.
     */
    private String selectedPhotoPath = "";
    /**
     * Set when either request fails or its response cannot be parsed; onRequestFinished reads it
     * once both handles are -1, then clears it.
     */
    private boolean requestFailed = false;
    /**
     * Makes the overlay's click listener get attached only once, when the overlay is first opened.
     */
    private boolean overlayClickBound = false;

    /**
     * Filled by parseThemeDetailJson; its name is passed on to FeedsCreateActivity.
     */
    private ThemeDetailInfo themeInfo = new ThemeDetailInfo();
    /**
     * Starts at init and is fixed by the first parsed detail response; later detail responses
     * leave it alone.
     */
    private ThemeMode themeMode = ThemeMode.themeMode_init;

    /**
     * Which request sequence is in flight; updateinfotype_null means idle, and onRefresh and
     * onLoadMore only start work when it is null.
     */
    public UpdateInfoType updateInfoType = UpdateInfoType.updateinfotype_null;
    /**
     * True for the newest list (bare array response, id cursor), false for the hot list (object
     * with "items", page cursor).
     */
    private boolean isNewest = true;

    /**
     * Request codes for the creation chain: with REQUEST_CAMERA at 999 they come to 1001 for the
     * picker, 1000 for the crop and 990 for FeedsCreateActivity, all distinct from the code 1 also
     * handled in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 999;
    private static final int REQUEST_PHOTO = REQUEST_CAMERA + 2;
    private static final int REQUEST_CROP = REQUEST_CAMERA + 1;
    private static final int REQUEST_CREATE_FEEDS = REQUEST_CAMERA - 9;

    /**
     * Shown only while a list switch started by reloadFeeds is loading; it is dismissed and nulled
     * when that request finishes or fails.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Hot-list page cursor: starts at 1, is reset to 0 by refresh and by a list switch, and goes
     * up by one after each parsed hot page.
     */
    private int page = 1;

    /**
     * Stays init until the detail's mode field is seen: 0 gives normal, any other value gives
     * waterfall.
     */
    private enum ThemeMode {
        themeMode_init,
        themeMode_normal,
        themeMode_waterfall,
    }

    /**
     * start and refresh first fetch the detail, then move to startgetfeeds or refreshfeeds to
     * fetch feeds; loadmore and changelist fetch only feeds.
     */
    private enum UpdateInfoType {
        updateinfotype_null,
        updateinfotype_start,
        updateinfotype_startgetfeeds,
        updateinfotype_refresh,
        updateinfotype_refreshfeeds,
        updateinfotype_loadmore,
        updateinfotype_changelist,
    }

    /**
     * 选择图片的路径
     */

    private String chosenFilePath = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same exit path as the hardware back key in onKeyDown.
            case R.id.themedetail_title_back:
                setResult(RESULT_OK, new Intent());
                AppManager.getInstance().getAppRouter().popActivity();
                break;
            // Tapping the dimmed overlay closes it without choosing an option and makes the create
            // button react again.
            case R.id.themedetail_createfeedslayout:
                createFeedsLayout.setBackgroundColor(0x00000000);
                createFeedsLayout.setClickable(false);
                createFeedsButton.setClickable(true);

                createFromCameraButton.setVisibility(View.INVISIBLE);
                createFromPhotoButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.themedetail_createfeeds:
                // The flag makes the overlay listener binding happen only on the first opening.
                if (!overlayClickBound) {
                    overlayClickBound = true;
                    createFeedsLayout.setOnClickListener(this);
                }
                // Dims the screen with translucent black and lets the overlay catch taps, while
                // the create button ignores taps until the overlay is closed.
                createFeedsLayout.setBackgroundColor(0xB0000000);
                createFeedsLayout.setClickable(true);
                createFeedsButton.setClickable(false);

                createFromCameraButton.setVisibility(View.VISIBLE);
                createFromPhotoButton.setVisibility(View.VISIBLE);
                break;
            // Each option first closes the overlay, then launches only if the permission check
            // returns true; otherwise nothing is started here.
            case R.id.themedetail_createfromcamera:
                createFeedsLayout.setBackgroundColor(0x00000000);
                createFeedsLayout.setClickable(false);
                createFeedsButton.setClickable(true);

                createFromCameraButton.setVisibility(View.INVISIBLE);
                createFromPhotoButton.setVisibility(View.INVISIBLE);

                if(PermissionUtil.checkCameraPermission(ThemeDetailActivity.this)){
                    createFeedsFromCamera();
                }

                break;
            case R.id.themedetail_createfromphoto:
                createFeedsLayout.setBackgroundColor(0x00000000);
                createFeedsLayout.setClickable(false);
                createFeedsButton.setClickable(true);

                createFromCameraButton.setVisibility(View.INVISIBLE);
                createFromPhotoButton.setVisibility(View.INVISIBLE);

                if(PermissionUtil.checkStoragePermission(ThemeDetailActivity.this)){
                    createFeedsFromPhotos();
                }

                break;
            // Retry after a failed first load, since the layout is only clickable in that state.
            // The URLs are fetched again and the start sequence restarts from the detail request,
            // with the loading animation restored and further taps blocked.
            case R.id.xdloadinglayout:
                feedsUrl = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getTopicFeeds_id);
                detailUrl = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getTopicDetail_id);
                detailRequestId = YzCommonNative.getCommon().httpGetRequest(buildDetailRequestUrl(), this);
                updateInfoType = UpdateInfoType.updateinfotype_start;
                loadingGif.setMovieResource(R.drawable.xd_loading_image);
                loadingLayout.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Wires the views, then sends the detail request as the first step of the start sequence. The
     * feeds request is sent only after it finishes, from onRequestFinished, because themeMode from
     * the detail decides which adapter receives the feeds.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themedetails_layout);
        waterfallContainer = (FrameLayout) findViewById(R.id.waterfall_fragment_container);

        createFeedsButton = (ImageView) findViewById(R.id.themedetail_createfeeds);
        createFeedsLayout = (RelativeLayout) findViewById(R.id.themedetail_createfeedslayout);
        // The create overlay starts transparent and ignores taps until the create button opens it.
        createFeedsLayout.setBackgroundColor(0x00000000);
        createFeedsLayout.setClickable(false);

        createFeedsButton.setOnClickListener(this);

        ImageLoader.getInstance().displayImage("drawable://2130838296", createFeedsButton);

        normalFragment.setHostActivity(this);
        waterfallFragment.setActivity(this);

        createFromCameraButton = (ImageView) findViewById(R.id.themedetail_createfromcamera);
        ImageLoader.getInstance().displayImage("drawable://2130838238", createFromCameraButton);

        createFromPhotoButton = (ImageView) findViewById(R.id.themedetail_createfromphoto);
        ImageLoader.getInstance().displayImage("drawable://2130838239", createFromPhotoButton);

        createFromCameraButton.setOnClickListener(this);
        createFromCameraButton.setVisibility(View.INVISIBLE);

        createFromPhotoButton.setOnClickListener(this);
        createFromPhotoButton.setVisibility(View.INVISIBLE);

        titleBackButton = (Button) findViewById(R.id.themedetail_title_back);
        titleBackButton.setOnClickListener(this);

        // Content stays hidden behind the loading layout until the first feeds are in.
        waterfallContainer.setVisibility(View.INVISIBLE);

        loadingGif = (GifView) findViewById(R.id.gif_loading);
        loadingLayout = (RelativeLayout) findViewById(R.id.xdloadinglayout);
        loadingGif.setVisibility(View.VISIBLE);
        loadingLayout.setOnClickListener(this);
        // Not clickable until a first-load failure turns it into a retry button.
        loadingLayout.setClickable(false);
        // Read as an int with default 1 and widened to long.
        topicId = getIntent().getIntExtra("topic_id", 1);
        loadFeedsUrl();
        detailUrl = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getTopicDetail_id);

        detailRequestId = YzCommonNative.getCommon().httpGetRequest(buildDetailRequestUrl(), this);
        updateInfoType = UpdateInfoType.updateinfotype_start;

        AppManager.getInstance().getAppRouter().addActivity(this);
    }

    /**
     * Picks the base feeds URL for the current list; it must run before buildFeedsRequestUrl
     * whenever isNewest changes.
     */
    private void loadFeedsUrl() {
        if (isNewest) {
            feedsUrl = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getTopicFeeds_id);
        } else {
            feedsUrl = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.getTopicHotFeeds_id);
        }
    }

    /**
     * Called once themeMode is known; any mode other than normal, including init, shows the
     * waterfall fragment.
     */
    private void showThemeFragment() {
        if (themeMode == ThemeMode.themeMode_normal) {
            getSupportFragmentManager().beginTransaction().replace(R.id.waterfall_fragment_container, normalFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.waterfall_fragment_container, waterfallFragment).commit();
        }
    }

    /**
     * feedsUrl is concatenated directly. With topicId 7 and pageSize 20, the newest list with
     * lastFeedId 0 appends "7/0/20", and the hot list on page 2 appends "7/2/20".
     */
    private String buildFeedsRequestUrl() {
        if (isNewest) {
            return feedsUrl + topicId + "/" + lastFeedId + "/" + pageSize;
        }
        return feedsUrl + topicId + "/" + page + "/" + pageSize;
    }

    /**
     * Needs only the topic id; for example, topicId 7 appends "7".
     */
    private String buildDetailRequestUrl() {
        return detailUrl + topicId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end for the "ThemeDetail" analytics page are paired between onResume and
        // onPause.
        MobclickAgent.onPageStart("ThemeDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaves through the app router with RESULT_OK, like the title back button, and returns
        // true so the default back handling does not also run.
        if (keyCode == event.KEYCODE_BACK) {
            setResult(RESULT_OK, new Intent());
            AppManager.getInstance().getAppRouter().popActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // While any sequence runs, a new pull is not queued: the indicator is only stopped so the
        // list does not keep spinning.
        if (updateInfoType != UpdateInfoType.updateinfotype_null) {
            if (themeMode == ThemeMode.themeMode_normal) {
                String t = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                normalFragment.listView.setRefreshTime(t);
                normalFragment.listView.stopRefresh();
            } else {
                waterfallFragment.refreshList();
            }
        } else {
            updateInfoType = UpdateInfoType.updateinfotype_refresh;
            // Resetting both cursors makes the following feeds request start again from the newest
            // item, or from the first hot page. The detail is fetched first; onRequestFinished then
            // moves to refreshfeeds.
            lastFeedId = 0;
            page = 0;
            detailRequestId = YzCommonNative.getCommon().httpGetRequest(buildDetailRequestUrl(), this);
        }
    }

    /**
     * Keeps both cursors, so the request continues after the last parsed id or at the current hot
     * page. Like onRefresh, it stops the indicator instead of queueing when another sequence is
     * running.
     */
    @Override
    public void onLoadMore() {
        if (updateInfoType != UpdateInfoType.updateinfotype_null) {
            if (themeMode == ThemeMode.themeMode_normal) {
                String t = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                normalFragment.listView.setRefreshTime(t);
                normalFragment.listView.stopLoadMore();
            } else {
                waterfallFragment.stopLoading();
            }
        } else {
            updateInfoType = UpdateInfoType.updateinfotype_loadmore;
            feedsRequestId = YzCommonNative.getCommon().httpGetRequest(buildFeedsRequestUrl(), this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Acts only when a button becomes checked, so a switch that also unchecks the other button
        // reloads once.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_button_new: {
                    Log.i("ThemeDetailActivity", "newest checked:");
                    isNewest = true;

                    loadFeedsUrl();
                    reloadFeeds();
                }
                break;
                case R.id.radio_button_hot: {
                    Log.i("ThemeDetailActivity", "hot checked:");
                    isNewest = false;

                    loadFeedsUrl();
                    reloadFeeds();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches lists. It replaces any loading dialog with a fresh one, restarts both cursors and
     * cancels a pending refresh. It then sends a feeds request whose new handle replaces any
     * pending feeds handle, so only the new list's response is parsed.
     */
    private void reloadFeeds() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText("正在努力加载数据...");
        loadingDialog.show();

        lastFeedId = 0;
        page = 0;

        // A pending refresh or load-more is dropped here, so its indicator is stopped now.
        if (updateInfoType == UpdateInfoType.updateinfotype_refresh
                || updateInfoType == UpdateInfoType.updateinfotype_refreshfeeds) {
            // Clearing the detail handle makes that callback be ignored, so the refresh cannot go
            // on into refreshfeeds after the switch.
            detailRequestId = -1;
        }
        stopUpdateIndicator();

        feedsRequestId = YzCommonNative.getCommon().httpGetRequest(buildFeedsRequestUrl(), this);
        // changelist makes parseFeedsListJson clear the adapter before adding items and makes
        // onRequestFinished close the dialog.
        updateInfoType = UpdateInfoType.updateinfotype_changelist;
    }

    /** Stops the pull-to-refresh or load-more indicator of the pending refresh or load-more, if any. */
    private void stopUpdateIndicator() {
        // Other types have no pull or load-more indicator running, so nothing is stopped for them.
        switch (updateInfoType) {
            case updateinfotype_refresh:
            case updateinfotype_refreshfeeds:
                if (themeMode == ThemeMode.themeMode_normal) {
                    String t = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    normalFragment.listView.setRefreshTime(t);
                    normalFragment.listView.stopRefresh();
                } else {
                    waterfallFragment.refreshList();
                }
                break;
            case updateinfotype_loadmore:
                if (themeMode == ThemeMode.themeMode_normal) {
                    normalFragment.listView.stopLoadMore();
                } else {
                    waterfallFragment.stopLoading();
                }
                break;
            default:
                break;
        }
    }

    // Called when a request ends; once none is pending, starts the next step or updates the views
    private void onRequestFinished() {
        // Both handles must be -1; while one request is still out, the sequence waits for its
        // callback.
        if (feedsRequestId == -1 && detailRequestId == -1) {
            if (!requestFailed) {
                switch (updateInfoType) {
                    // The detail has arrived, so themeMode is known: request feeds and place the
                    // matching fragment. Returning early keeps updateInfoType, so the feeds
                    // callback continues the sequence.
                    case updateinfotype_start:
                        feedsRequestId = YzCommonNative.getCommon().httpGetRequest(buildFeedsRequestUrl(), this);
                        updateInfoType = UpdateInfoType.updateinfotype_startgetfeeds;
                        showThemeFragment();
                        return;
                    case updateinfotype_startgetfeeds:
                        // The first feeds are in: show the content and drop the loading views for
                        // good; nulling them makes the retry branch below skip them.
                        waterfallContainer.setVisibility(View.VISIBLE);
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                            loadingGif.setVisibility(View.INVISIBLE);
                            loadingGif.setPaused(true);
                            loadingLayout = null;
                            loadingGif = null;
                        }
                        if (themeMode == ThemeMode.themeMode_normal) {
                            normalFragment.adapter.notifyDataSetChanged();
                        } else {
                            waterfallFragment.adapter.notifyDataSetChanged();
                        }
                        break;
                    case updateinfotype_refresh:
                        // The refresh first reloaded the detail; now fetch feeds from the reset
                        // cursors.
                        feedsRequestId = YzCommonNative.getCommon().httpGetRequest(buildFeedsRequestUrl(), this);
                        updateInfoType = UpdateInfoType.updateinfotype_refreshfeeds;
                        return;
                    case updateinfotype_refreshfeeds:
                        if (themeMode == ThemeMode.themeMode_normal) {
                            normalFragment.adapter.notifyDataSetChanged();
                            String t = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
                            normalFragment.listView.setRefreshTime(t);
                            normalFragment.listView.stopRefresh();
                        } else {
                            waterfallFragment.adapter.notifyDataSetChanged();
                            waterfallFragment.refreshList();
                        }
                        break;
                    case updateinfotype_loadmore:
                        if (themeMode == ThemeMode.themeMode_normal) {
                            normalFragment.adapter.notifyDataSetChanged();
                            normalFragment.listView.stopLoadMore();
                        } else {
                            waterfallFragment.adapter.notifyDataSetChanged();
                            waterfallFragment.stopLoading();
                        }
                        break;
                    // The list switch is done: redraw and close the dialog that reloadFeeds
                    // opened.
                    case updateinfotype_changelist:
                        if (themeMode == ThemeMode.themeMode_normal) {
                            normalFragment.adapter.notifyDataSetChanged();
                        } else {
                            waterfallFragment.adapter.notifyDataSetChanged();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // The first-load states turn the loading layout into a retry button handled in
                // onClick; the other states only stop their indicator or dialog. Every failure
                // also shows a toast.
                switch (updateInfoType) {
                    case updateinfotype_start:
                    case updateinfotype_startgetfeeds:
                        waterfallContainer.setVisibility(View.INVISIBLE);
                        if (loadingLayout != null) {
                            loadingLayout.setClickable(true);
                            loadingGif.setMovieResource(R.drawable.xd_retrying_image);
                        }
                        break;
                    case updateinfotype_refresh:
                    case updateinfotype_refreshfeeds:
                    case updateinfotype_loadmore:
                        stopUpdateIndicator();
                        break;
                    case updateinfotype_changelist:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    default:
                        break;
                }
                Toast.makeText(getApplicationContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
            }
            // Resets state for the next sequence; only the early returns above skip this and leave
            // a sequence running.
            requestFailed = false;
            updateInfoType = UpdateInfoType.updateinfotype_null;
        }
    }

    @Override
    public void OnNativeDownError(long l, int i) {

    }

    @Override
    public void OnNativeDownCompleted(long l) {

    }

    @Override
    public void OnNativeHttpRequestError(long nativehandle, int errcode, String errmessage) {
        // The handle is checked against both pending requests. Clearing it before calling
        // onRequestFinished is what lets that method see that nothing is pending.
        if (feedsRequestId == nativehandle) {
            Log.i("ThemeDetailActivity", "FeedsList OnNativeHttpRequestError errorcode:" + errcode);
            requestFailed = true;
            feedsRequestId = -1;
            onRequestFinished();
        }
        if (detailRequestId == nativehandle) {
            Log.i("ThemeDetailActivity", "themedetail OnNativeHttpRequestError errorcode:" + errcode);
            requestFailed = true;
            detailRequestId = -1;
            onRequestFinished();
        }
    }

    @Override
    public void OnNativeHttpRequestCompleted(long nativehandle, String response) {
        if (feedsRequestId == nativehandle) {
            Log.i("ThemeDetailActivity", "FeedsList OnNativeHttpRequestCompleted response:" + response);
            // A response that cannot be parsed goes to the error handler with code 0, so it ends
            // the sequence the same way a network failure does.
            if (!parseFeedsListJson(response)) {
                OnNativeHttpRequestError(nativehandle, 0, null);
                return;
            }
            feedsRequestId = -1;
            onRequestFinished();
        }
        if (detailRequestId == nativehandle) {
            Log.i("ThemeDetailActivity", "themedetail OnNativeHttpRequestCompleted response:" + response);
            if (!parseThemeDetailJson(response)) {
                OnNativeHttpRequestError(nativehandle, 0, null);
                return;
            }
            detailRequestId = -1;
            onRequestFinished();
        }
    }

    /**
     * Fills the active adapter from one page. Sequences that show a fresh list (startgetfeeds,
     * refreshfeeds, changelist) clear it first, while loadmore appends. Returns false only on
     * JSONException, which the caller treats as a failed request.
     */
    private boolean parseFeedsListJson(String json) {
        Log.i("ThemeDetailActivity", "analyseFeedsListJson mThemeMode:" + themeMode);
        String jCtrSum = CommonFunction.identity(json);
        if (updateInfoType == UpdateInfoType.updateinfotype_startgetfeeds ||
                updateInfoType == UpdateInfoType.updateinfotype_refreshfeeds ||
                updateInfoType == UpdateInfoType.updateinfotype_changelist) {
            if (themeMode == ThemeMode.themeMode_normal) {
                normalFragment.adapter.clearItems();
            } else {
                waterfallFragment.adapter.clearItems();
            }
        }
        try {
            if (isNewest) {
                // Newest list: the body is a bare array.
                JSONArray jsonArray = new JSONArray(jCtrSum);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jtombject = (JSONObject) jsonArray.get(i);
                    FeedsDetailInfo rst = new FeedsDetailInfo();
                    // The object's fields take JSON keys with other names: the content text goes
                    // into title, the image into content, and the praise and follow counts into
                    // type and count. The poster's name and head image go into thumbUrl and
                    // picUrl, and the location parts into firstName, middleName and lastName.
                    rst.newsId = Long.parseLong(jtombject.getString("id"));
                    rst.title = jtombject.getString("content");
                    rst.content = jtombject.getString("image");
                    rst.type = Integer.parseInt(jtombject.getString("praise_count"));
                    rst.count = Integer.parseInt(jtombject.getString("follow_count"));
                    rst.time = Long.parseLong(jtombject.getString("created_at"));

                    JSONObject jUinfo = jtombject.getJSONObject("uinfo");
                    rst.ownerId = Long.parseLong(jUinfo.getString("id"));
                    rst.thumbUrl = jUinfo.getString("name");
                    rst.picUrl = jUinfo.getString("head_img");

                    rst.firstName = jtombject.getString("post_province");
                    rst.middleName = jtombject.getString("post_city");
                    rst.lastName = jtombject.getString("post_location");
                    rst.coverUrl = jtombject.getString("cover");
                    if (themeMode == ThemeMode.themeMode_normal) {
                        normalFragment.adapter.addItem(rst);
                    } else {
                        waterfallFragment.adapter.addItem(rst);
                    }
                    // After the loop lastFeedId holds the last item's id, the cursor for the next
                    // load-more; an empty page leaves it unchanged.
                    lastFeedId = rst.newsId;
                }
                // A short page is taken as the end: with pageSize 20, a page of 12 items disables
                // load-more and a page of 20 keeps it on.
                if (jsonArray.length() < pageSize) {
                    if (themeMode == ThemeMode.themeMode_normal) {
                        normalFragment.listView.setPullLoadEnable(false);
                    } else {
                        waterfallFragment.listView.setPullLoadEnable(false);
                    }
                } else {
                    if (themeMode == ThemeMode.themeMode_normal) {
                        normalFragment.listView.setPullLoadEnable(true);
                    } else {
                        waterfallFragment.listView.setPullLoadEnable(true);
                    }
                }
            } else {
                // Hot list: the items are under "items" and have no cover field, so the image is
                // also used as the cover.
                JSONObject jsonObject = new JSONObject(jCtrSum);
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jtombject = (JSONObject) jsonArray.get(i);
                    FeedsDetailInfo rst = new FeedsDetailInfo();
                    rst.newsId = Long.parseLong(jtombject.getString("id"));
                    rst.title = jtombject.getString("content");
                    rst.content = jtombject.getString("image");
                    rst.type = Integer.parseInt(jtombject.getString("praise_count"));
                    rst.count = Integer.parseInt(jtombject.getString("follow_count"));
                    rst.time = Long.parseLong(jtombject.getString("created_at"));

                    JSONObject jUinfo = jtombject.getJSONObject("uinfo");
                    rst.ownerId = Long.parseLong(jUinfo.getString("id"));
                    rst.thumbUrl = jUinfo.getString("name");
                    rst.picUrl = jUinfo.getString("head_img");

                    rst.firstName = jtombject.getString("post_province");
                    rst.middleName = jtombject.getString("post_city");
                    rst.lastName = jtombject.getString("post_location");
                    rst.coverUrl = rst.content;

                    if (themeMode == ThemeMode.themeMode_normal) {
                        normalFragment.adapter.addItem(rst);
                    } else {
                        waterfallFragment.adapter.addItem(rst);
                    }
                }
                if (jsonArray.length() < pageSize) {
                    if (themeMode == ThemeMode.themeMode_normal) {
                        normalFragment.listView.setPullLoadEnable(false);
                    } else {
                        waterfallFragment.listView.setPullLoadEnable(false);
                    }
                } else {
                    if (themeMode == ThemeMode.themeMode_normal) {
                        normalFragment.listView.setPullLoadEnable(true);
                    } else {
                        waterfallFragment.listView.setPullLoadEnable(true);
                    }
                }

                // Advanced once per parsed hot page; for example, page 0 after a refresh becomes 1
                // for the next load-more.
                page++;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the detail into themeInfo and fixes themeMode on the first call; only the normal list
     * also takes themeInfo as its header.
     */
    private boolean parseThemeDetailJson(String json) {
        String jCtrSum = CommonFunction.identity(json);
        try {
            JSONObject jsonObject = new JSONObject(jCtrSum);
            themeInfo.id = Long.parseLong(jsonObject.getString("id"));
            themeInfo.name = jsonObject.getString("name");
            themeInfo.intro = jsonObject.getString("intro");
            themeInfo.infoImageUrl = jsonObject.getString("snapshot");
            themeInfo.titleImageUrl = jsonObject.getString("banner");
            themeInfo.mode = Integer.parseInt(jsonObject.getString("mode"));
            themeInfo.feedsCount = Long.parseLong(jsonObject.getString("feeds_count"));
            themeInfo.createdAt = Long.parseLong(jsonObject.getString("created_at"));
            Log.i("ThemeDetailActivity", "analyseThemeDetalJson topicmode:" + themeInfo.mode);
            // Decided only once, so a later refresh cannot switch adapters under data that is
            // already loaded.
            if (themeMode == ThemeMode.themeMode_init) {
                if (themeInfo.mode == 0) {
                    themeMode = ThemeMode.themeMode_normal;
                } else {
                    themeMode = ThemeMode.themeMode_waterfall;
                }
                Log.i("ThemeDetailActivity", "analyseThemeDetalJson mThemeMode:" + themeMode);
            }
            if (themeMode == ThemeMode.themeMode_normal) {
                normalFragment.adapter.setHeader(themeInfo);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void selectPhotos(){
        MediaUtils.selectPhotos(ThemeDetailActivity.this);
    }

    /**
     * Routes results of the creation chain by request code; results other than RESULT_OK are
     * ignored, so a cancelled step ends the chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 1: the file path comes from MediaUtils.getFilePath, and FeedsCreateActivity is
        // started without a result, so on this path no item is added to the list.
        if (resultCode == RESULT_OK && requestCode == 1) {
            chosenFilePath = MediaUtils.getFilePath(data, ThemeDetailActivity.this);
            Log.i("ThemeDetailActivity","choose file:"+chosenFilePath);
            Intent feedsCreateIntent = new Intent();
            feedsCreateIntent.setClass(this, FeedsCreateActivity.class);
            Bundle b = new Bundle();
            b.putString("imgge", chosenFilePath);
            b.putString("themename", themeInfo.name);
            feedsCreateIntent.putExtra("bundle", b);

            startActivity(feedsCreateIntent);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            onCameraResult(data);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CROP) {
            startFeedsCreate(data);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO) {
            onPhotoPickerResult(data);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE_FEEDS) {

            // A created feed is put into the list only while the newest list shows; the normal
            // adapter inserts it at the top, and the hot list is left unchanged.
            if (data.getBooleanExtra("result", false)) {

                FeedsDetailInfo createInfo = (FeedsDetailInfo) data.getSerializableExtra("createinfo");

                if (isNewest) {
                    if (themeMode == ThemeMode.themeMode_normal) {
                        Log.i("debugxdd", "create callback createInfo:" + createInfo);

                        normalFragment.adapter.addItemFirst(createInfo);
                        normalFragment.adapter.notifyDataSetChanged();
                    } else {
                        waterfallFragment.adapter.addItem(createInfo);
                        waterfallFragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * From API 11 on, the in-app CameraActivity is used, and below that the system capture intent;
     * both report under REQUEST_CAMERA and end in onCameraResult.
     */
    private void createFeedsFromCamera() {
        Log.i("ThemeDetailActivity","createFeedsFromCamera");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Intent i = new Intent();
            i.setClass(this, CameraActivity.class);
            startActivityForResult(i, REQUEST_CAMERA);
        } else {
            final Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(i, REQUEST_CAMERA);
        }
    }

    /**
     * The picker is limited to one still photo with no camera tile; its result goes to
     * onPhotoPickerResult.
     */
    private void createFeedsFromPhotos() {
        Log.i("ThemeDetailActivity","createFeedsFromPhotos");
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(1);
        intent.setShowCamera(false);
        intent.setShowGif(false);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * Converts the result URI to a file path and forwards it, with the crop rectangle extras, to
     * FeedsCreateActivity. A missing extra reads as 0.0f, and the "bottom" value is held in height
     * and sent on under "bottom".
     */
    private void startFeedsCreate(Intent data) {
        final Uri croppedImage = data.getData();
        String uri = AppManager.getInstance().getStorageManager().getPathFromUri(this, croppedImage);
        Log.i("ThemeDetailActivity", "startFeedsCreate uri:" + uri);

        float left = data.getFloatExtra("left", 0.0f);
        float top = data.getFloatExtra("top", 0.0f);
        float right = data.getFloatExtra("right", 0.0f);
        float height = data.getFloatExtra("bottom", 0.0f);

        Log.i("imagedebug", "startFeedsCreate left:" + left);
        Log.i("imagedebug", "startFeedsCreate top:" + top);
        Log.i("imagedebug", "startFeedsCreate right:" + right);
        Log.i("imagedebug", "startFeedsCreate height:" + height);

        Intent feedsCreateIntent = new Intent();
        feedsCreateIntent.setClass(this, FeedsCreateActivity.class);
        Bundle b = new Bundle();
        b.putString("imgge", uri);
        b.putString("themename", themeInfo.name);
        b.putFloat("left", left);
        b.putFloat("top", top);
        b.putFloat("right", right);
        b.putFloat("bottom", height);
        feedsCreateIntent.putExtra("bundle", b);
        // Started for a result, so the created feed comes back to onActivityResult under
        // REQUEST_CREATE_FEEDS.
        startActivityForResult(feedsCreateIntent, REQUEST_CREATE_FEEDS);
    }

    /**
     * Only the first selected path is used, matching the picker's count of one; with no selection
     * nothing happens.
     */
    private void onPhotoPickerResult(Intent data){
        if (data == null || data.getExtras() == null) {
            return;
        }
        ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
            selectedPhotoPath = selectedPhotos.get(0);
            startImageCrop(selectedPhotoPath, 200, 200, REQUEST_CROP);
        }
    }

    /**
     * A URI in the result skips cropping and goes straight to creation. Otherwise the bitmap in
     * the "data" extra is saved to a file and sent to cropping; with no bitmap or no saved path,
     * nothing follows.
     */
    private void onCameraResult(Intent data) {
        String uri = null;
        if (data.getData() != null) {
            startFeedsCreate(data);
        } else {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bm = extras.getParcelable("data");
                if (bm != null) {
                    uri = AppManager.getInstance().getStorageManager().saveBitmap(bm);
                    if (uri != null) {
                        Log.i("ThemeDetailActivity", "onFeedsPictureCallBack uri:" + uri);
                    }
                    // The bitmap is recycled once written, since only the saved file is used from
                    // here on.
                    bm.recycle();
                }
                System.gc();
            }

            if (uri != null) {
                selectedPhotoPath = uri;
                startImageCrop(selectedPhotoPath, 200, 200, REQUEST_CROP);
            }
        }
    }

    /**
     * Opens EditPhotoActivity with the image path and a cover height of 20 dp converted to pixels;
     * its result returns under the given request code, which both callers set to REQUEST_CROP.
     */
    private void startImageCrop(String imagePath, int outputX, int outputY, int request) {
        Log.i("ThemeDetailActivity", "cropImageUri:" + imagePath);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("imagepath", imagePath);
        bundle.putInt("coverheight", DisplayUtils.dip2px(this, 20.0F));
        intent.putExtra("bundle", bundle);
        intent.setClass(ThemeDetailActivity.this, EditPhotoActivity.class);
        ThemeDetailActivity.this.startActivityForResult(intent, request);
    }
}
