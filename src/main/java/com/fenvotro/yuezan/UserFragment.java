/*
 * Shows the signed-in user's own profile tab: a header with gender, zodiac, last-login text,
 * signature and name, a photo grid, a ProfileCard, and a WebView showing the profile page. The
 * first time the fragment is shown with a token, it loads the page and sends a user-info GET; the
 * JSON reply is written into the user store, the pending photo list is rebuilt from it, and
 * refreshUserView redraws the header and grid from that store. Pull-to-refresh and a return from
 * the edit screen send the same GET under refreshRequestId, and each request id goes back to -1
 * when its reply or error arrives. Adding photos runs a chain: uploadNextPhoto and
 * onUploadComplete upload the picked paths one at a time, then submitPhotoList posts their
 * metadata, and the server ids in the reply add the photos to the store. The progress bar moves on
 * evict callbacks from an entry registered with the location helper, and that entry is removed
 * when a request finishes.
 */
package com.fenvotro.yuezan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.MediaUtils;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rendafen.yuezan.LoldkApplication;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own clicks, upload callbacks, pull refresh, helper evict callbacks and native
 * HTTP replies, so every async result arrives on this one object and is told apart by comparing
 * request ids.
 */
public class UserFragment extends Fragment implements
        View.OnClickListener,
        View.OnLongClickListener,
        UploadListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>,
        com.fenvotro.core.LocationHelper.EvictionCallback,
        SessionStore,
        YzCommonEvent, XListView.IXListViewListener {
    private View rootView = null;
    /** The counts, wealth, tags, game card and top fans, with the rows that open their screens, as on UserActivity. */
    private ProfileCard card = null;
    /**
     * Grid of photo tiles, built once by initTable and rebuilt from scratch by refreshUserView on
     * every redraw.
     */
    private TableLayout photoTable = null;


    /**
     * Loads profileUrl on the first shown-with-token call and is reloaded only when a refresh
     * reply arrives.
     */
    private LoldkWebView webView = null;
    private PullToRefreshScrollView refreshScrollView = null;

    private Button backButton = null;
    private Button shareButton = null;

    private UrlOverrideWebViewClient webViewClient = new UrlOverrideWebViewClient();

    /**
     * Scroll offset of the inner ScrollView, saved when the fragment is hidden or paused and
     * logged on resume.
     */
    private int lastScrollY = 0;
    /**
     * Profile page URL built from the user id on the first shown-with-token call; it is null until
     * then and is what getToken returns.
     */
    private String profileUrl = null;
    private LoldkWebJSClient webJsClient = new LoldkWebJSClient();

    private LinearLayout loggedInFrame = null;
    private RelativeLayout loginHintFrame = null;

    /**
     * Becomes true once the first shown-with-token call has started the page load and the
     * user-info request, so later shows skip them; nothing in this class sets it back to false.
     */
    private boolean profileLoaded = false;

    private ProgressBar progressBar = null;
    /**
     * Id that the location helper's addEntry returned; removeEntry gets it when a user-info reply
     * or error arrives.
     */
    private long progressTaskId = 0;

    private ImageView genderIcon = null;
    private TextView zodiacText = null;
    private TextView loginInfoText = null;
    private TextView signText = null;
    private TextView titleText = null;

    /**
     * Tag of the tile that opens the photo picker: 1 after initTable, and displayCount after
     * refreshUserView. Any other tile tag is that photo's 1-based grid position.
     */
    private int addPhotoTag = 0;

    /**
     * Request codes the picker and the viewer are started with, compared in onActivityResult.
     */
    private int pickPhotoRequestCode = 100;
    private int viewPhotoRequestCode = 101;

    private Dialog uploadDialog = null;
    private TextView uploadDialogText = null;

    private String currentUploadId = null;
    /**
     * Index into selectedPhotoPaths of the photo now uploading, and also that photo's key in
     * uploadedPhotos; only onUploadComplete advances it.
     */
    private int currentUploadIndex = 0;

    /**
     * Local paths returned by the picker, uploaded in list order by uploadNextPhoto.
     */
    private ArrayList<String> selectedPhotoPaths = null;

    /**
     * A value of -1 means no request of that kind is in flight; otherwise it is the id the native
     * HTTP layer returned, matched against aRequestId in the callbacks. A pull refresh starts only
     * while both user-info ids are -1.
     */
    private long userInfoRequestId = -1;
    private long submitRequestId = -1;
    private long refreshRequestId = -1;

    /**
     * Has pull-load enabled; both of its listener methods only log.
     */
    XListView listView = null;

    /**
     * One picked photo as it passes through the upload chain: bounds and byte size are filled
     * before upload, uri after onUploadComplete, and serverId after the submit reply (0 when the
     * reply has no usable id for that uri).
     */
    private class PhotoUpload {
        public int height = 0;
        public int width = 0;
        public long size = 0;
        public String uri = null;
        public String localPath = null;
        public int serverId = 0;
    }

    /**
     * Keyed by upload index 0..n-1, so loops that read get(i) for i below size() walk the photos
     * in upload order; for example, three picks give keys 0, 1 and 2. Cleared at the start of each
     * pick.
     */
    private LongSparseArray<PhotoUpload> uploadedPhotos = new LongSparseArray<PhotoUpload>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflates the layout, fills the header from values already in the user store, builds the
     * one-row placeholder grid, and sets up the WebView and both lists. The logged-out hint stays
     * visible until onHiddenChanged finds a token.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.user_frame_layout, container, false);
        card = new ProfileCard(getActivity(), rootView);

        loginHintFrame = (RelativeLayout) rootView.findViewById(R.id.user_should_login_frame);
        loggedInFrame = (LinearLayout) rootView.findViewById(R.id.user_logined_frame);
        genderIcon = (ImageView) rootView.findViewById(R.id.Imageview_user_level);
        genderIcon.setImageResource(R.drawable.women);
        zodiacText = (TextView) rootView.findViewById(R.id.textview_user_xingzuo);
        String zodiac = AppManager.getInstance().getUserDbHelper().userZodiac;
        // A null store value falls back to a fixed default label; refreshUserView applies the same
        // defaults to the same four fields.
        zodiacText.setText(zodiac != null ? zodiac : "水瓶座");

        loginInfoText = (TextView) rootView.findViewById(R.id.textview_user_login_info);
        String loginInfo = AppManager.getInstance().getUserDbHelper().userLoginInfo;
        loginInfoText.setText(loginInfo != null ? loginInfo : "0km/0分钟前");

        signText = (TextView) rootView.findViewById(R.id.textview_user_signinfo);
        String sign = AppManager.getInstance().getUserDbHelper().userSign;
        signText.setText(sign != null ? sign : "");

        titleText = (TextView) rootView.findViewById(R.id.user_title_text);
        String name = AppManager.getInstance().getUserDbHelper().userName;
        titleText.setText(name != null ? name : "");
        backButton = (Button) rootView.findViewById(R.id.user_detail_titleback);
        backButton.setOnClickListener(this);
        // The share button opens AppSettingActivity in onClick. The back button has no case there
        // and is untagged, so a click on it does nothing.
        shareButton = (Button) rootView.findViewById(R.id.user_detail_tittle_share);
        shareButton.setOnClickListener(this);
        backButton.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_getuserinfo);
        progressBar.setVisibility(View.INVISIBLE);
        // 初始化表格
        photoTable = (TableLayout) rootView.findViewById(R.id.user_photo_table);

        refreshScrollView = (PullToRefreshScrollView) rootView
                .findViewById(R.id.user_scrollview);
        // setOverScrollMode exists from API level 9, hence the guard; OVER_SCROLL_NEVER turns off
        // the edge effect of the inner ScrollView.
        if (Build.VERSION.SDK_INT >= 9) {
            refreshScrollView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        refreshScrollView.setOnRefreshListener(this);

        // Needs photoTable assigned above and an attached activity, because it reads the display
        // metrics.
        initTable();

        // The JS client gets this fragment as its interface before it is exposed to page scripts
        // under the name loldk a few lines below.
        webJsClient.setWebInterface(this);
        webView = (LoldkWebView) rootView.findViewById(R.id.userinfo_detail_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(webViewClient);
        webView.setFocusable(false);
        // The chrome client only passes alerts on to the default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.addJavascriptInterface(webJsClient, "loldk");

        Log.i("UserFrament", "onCreateView done");

        // Starts in the logged-out state; onHiddenChanged switches the frames once it sees a
        // token.
        loginHintFrame.setVisibility(View.VISIBLE);
        loggedInFrame.setVisibility(View.INVISIBLE);


        listView = (XListView) rootView.findViewById(R.id.xListView);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        return rootView;
    }

    /**
     * Builds the placeholder grid before any profile data exists: one row of four square tiles,
     * each a quarter of the screen width (1080 px gives 270 px tiles). Only the first tile is
     * visible. It shows the uploading image and carries tag 1, which is stored as addPhotoTag, so
     * a tap on it opens the picker.
     */
    private void initTable() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）

        int imageWidth = width / 4;
        Log.i("UserFrament", "inittable width:" + imageWidth);

        TableLayout.LayoutParams tableRows = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                imageWidth);

        photoTable.setLayoutParams(tableRows);

        Log.i("UserFrament", "inittable");

        TableRow tableRow = new TableRow(getActivity());
        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth);

        tableRow.setLayoutParams(rowParams);

        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setPadding(8, 8, 8, 8);
            imageView.setImageResource(R.drawable.uploading);
            tableRow.addView(imageView, imageWidth, imageWidth);
            if (i >= 1) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                addPhotoTag = 1;
                imageView.setTag(addPhotoTag);
                imageView.setOnClickListener(this);
            }
        }

        photoTable.addView(tableRow);
    }

    /**
     * When shown, picks the logged-in frame or the hint frame depending on whether a token exists.
     * On the first shown-with-token call it also starts the page load, the progress bar, the
     * user-info GET and card.load. When hidden, it stores the scroll offset and asks for a garbage
     * collection.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            if (AppManager.getInstance().getUserDbHelper().userToken == null) {
                loginHintFrame.setVisibility(View.VISIBLE);
                loggedInFrame.setVisibility(View.INVISIBLE);
            } else {
                loginHintFrame.setVisibility(View.INVISIBLE);
                loggedInFrame.setVisibility(View.VISIBLE);
                // Guards the one-time load, so switching tabs back and forth does not send the
                // request again.
                if (!profileLoaded) {
                    profileUrl = "http://api.socialapp.example/profile/index/"
                            + AppManager.getInstance().getUserDbHelper().userId;

                    Log.i("UserFrament", "profile:" + profileUrl);

                    webView.loadUrl(profileUrl);

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    // Each evict callback from this entry moves the bar 2 points; the entry id is
                    // kept so the reply handlers can remove it.
                    progressTaskId = AppManager.getInstance().getLocationHelper()
                            .addEntry(500, this);

                    String baseUrl = AppManager.getInstance().getApiUrls()
                            .getUrl(AppManager.getInstance().getApiUrls().userInfoApi);
                    // The user id is appended directly to the user-info base URL; onRefresh and
                    // the edit-info result build the same URL.
                    baseUrl += AppManager.getInstance().getUserDbHelper().userId;
                    userInfoRequestId = YzCommonNative.getCommon()
                            .httpGetRequest(baseUrl, this);
                    card.load();

                    // Set however the requests end; after this, new data comes only from
                    // pull-to-refresh or the edit screen result.
                    profileLoaded = true;
                }

                Log.i("UserFrament", "onHiddenChanged not hide lasty:" + lastScrollY);
            }

            return;
        }

        if (refreshScrollView.getRefreshableView() != null) {

            // Records how far the profile was scrolled when the tab is hidden.
            lastScrollY = refreshScrollView.getRefreshableView().getScrollY();
        }

        Log.i("UserFrament", "onHiddenChanged hide lasty:" + lastScrollY);
        System.gc();
    }

    /**
     * onPageStart here pairs with onPageEnd in onPause under the same page name, bracketing the
     * time the tab is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshScrollView.getRefreshableView() != null) {
            Log.i("UserFrament", "onResume lasty:" + lastScrollY);
        }

        MobclickAgent.onPageStart("UserTable");
    }

    @Override
    public void onPause() {
        // Captures the scroll offset before super.onPause runs.
        if (refreshScrollView.getRefreshableView() != null) {
            lastScrollY = refreshScrollView.getRefreshableView().getScrollY();
            Log.i("UserFrament", "onPause lasty:" + lastScrollY);
        }

        super.onPause();
        MobclickAgent.onPageEnd("UserTable");
    }

    /**
     * Returns the profile page URL, which is null before the first shown-with-token call.
     */
    @Override
    public String getToken() {
        return profileUrl;
    }

    /**
     * Shows the given string as a short toast; nothing is stored.
     */
    @Override
    public void setToken(String token) {

        Log.i("UserFrament", "showToast:" + token);

        Toast.makeText(getActivity(), token, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens CommonWebViewActivity with the host string followed directly by userId as the weburl
     * and "show_score" as the name, both inside a nested bundle extra.
     */
    @Override
    public void setUserId(String userId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CommonWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("weburl", "http://api.socialapp.example" + userId);
        bundle.putString("name", "show_score");

        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Returns null for every key and ignores defaultValue.
     */
    @Override
    public String getValue(String key, String defaultValue) {
        return null;
    }

    /**
     * The share button opens settings. Any other view with an integer tag is a grid tile: the add
     * tile opens the picker for up to six photos with camera and GIFs off, and any other tile
     * opens ImageViewActivity on that photo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_detail_tittle_share: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AppSettingActivity.class);
                startActivity(intent);
                break;
            }
            default: {
                if (v.getTag() != null) {
                    // Tile tags are Integers set by initTable or refreshUserView; a tag of any
                    // other type would throw ClassCastException here.
                    int position = (Integer) v.getTag();

                    if (position == addPhotoTag) {
                        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                        intent.setPhotoCount(6);
                        intent.setShowCamera(false);
                        intent.setShowGif(false);
                        // Started from the activity under pickPhotoRequestCode; onActivityResult
                        // below handles that code.
                        getActivity().startActivityForResult(intent, pickPhotoRequestCode);
                        break;
                    }

                    ImageInfo info = new ImageInfo();
                    // Collects the URLs of all pending items in order so the viewer receives the
                    // whole list.
                    int length = AppManager.getInstance().getUserDbHelper().pendingItems.size();

                    for (int i = 0; i < length; i++) {

                        info.imageUrls.add(AppManager.getInstance().getUserDbHelper()
                                .pendingItems.get(i).content);
                    }

                    info.title = AppManager.getInstance().getUserDbHelper().userName;
                    info.imageType = ImageInfo.ImageType.ImageViewActvityInfoType_userImage;
                    // Tags are 1-based grid positions, so position 3 becomes index 2 of imageUrls,
                    // the third pending item.
                    info.position = position - 1;
                    // Receives the numeric user id; parseInt throws NumberFormatException if the
                    // stored id is not an integer string.
                    info.selectedIndex = Integer
                            .parseInt(AppManager.getInstance().getUserDbHelper().userId);
                    info.visited = true;

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImageViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    intent.putExtra("bundle", bundle);
                    // A RESULT_OK reply for this code redraws the grid from the store without a
                    // network call.
                    getActivity().startActivityForResult(intent, viewPhotoRequestCode);
                }
                break;
            }
        }
    }

    /**
     * Returns false so a long press is left to default handling.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Each call adds 2 while the bar reads below 90. Starting from 0, the bar passes through even
     * values and stops at 90 after 45 calls, until a reply hides it.
     */
    @Override
    public void evict() {

        if (progressBar.getProgress() < 90) {
            progressBar.incrementProgressBy(2);
        }

    }

    /**
     * Download callback, ignored here.
     */
    @Override
    public void OnNativeDownError(long pTaskId, int pErrorCode) {

    }

    /**
     * Download completion callback, ignored here.
     */
    @Override
    public void OnNativeDownCompleted(long pTaskId) {
    }

    /**
     * Stops the progress entry and hides the bar for any failed request, then resets whichever id
     * matches. A user-info failure only clears the id, a refresh failure also ends the pull
     * animation, and a submit failure closes the upload dialog and shows the failure toast.
     */
    @Override
    public void OnNativeHttpRequestError(long aRequestId, int aErrorCode, String errorMsg) {
        AppManager.getInstance().getLocationHelper().removeEntry(progressTaskId);
        progressBar.setVisibility(View.GONE);

        if (aRequestId == userInfoRequestId) {
            userInfoRequestId = -1;
        } else if (aRequestId == refreshRequestId) {
            refreshRequestId = -1;
            refreshScrollView.onRefreshComplete();
        } else if (aRequestId == submitRequestId) {
            showUploadFailure("http error");
        }
    }

    /**
     * Handles two kinds of reply. A user-info or refresh reply updates the card, the user store
     * and the pending photos, then redraws. A submit reply assigns server ids to the uploaded
     * photos and finishes the upload chain.
     */
    @Override
    public void OnNativeHttpRequestCompleted(long aRequestId, String anUrlData) {
        if (aRequestId == userInfoRequestId || aRequestId == refreshRequestId) {

            AppManager.getInstance().getLocationHelper().removeEntry(progressTaskId);
            progressBar.setVisibility(View.GONE);

            String result = CommonFunction.identity(anUrlData);

            Log.i("UserFrament", "get userinfo:" + result);

            try {

                JSONObject data = new JSONObject(result);
                // Both "photos" and "base" are required; if either is missing, getJSON throws
                // before anything is stored.
                JSONArray photoInfo = data.getJSONArray("photos");
                JSONObject baseInfo = data.getJSONObject("base");
                card.showBase(baseInfo);
                String zodiac = baseInfo.getString("zodiac");
                // Each base field is saved in turn with setItem. getString throws on a missing key
                // and jumps to the catch, leaving the fields before it saved and the photo list
                // untouched.
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userZodiacKey,
                                zodiac);

                String userId = baseInfo.getString("id");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userIdKey, userId);

                String nickName = baseInfo.getString("name");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userNameKey,
                                nickName);

                String sex = baseInfo.getString("sex");
                // "M" and "F" map to the male and female labels that refreshUserView compares
                // against; any other value stores the third label, which makes refreshUserView
                // hide the gender icon.
                String showSex = "保密";

                if (sex.equals("M")) {
                    showSex = "男";
                } else if (sex.equals("F")) {
                    showSex = "女";
                }
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userSexKey, showSex);

                String birthDay = baseInfo.getString("birthday");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userBirthdayKey,
                                birthDay);

                String headerImgUrl = baseInfo.getString("head_img");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userHeadImgUrlKey,
                                headerImgUrl);

                String gameId = baseInfo.getString("game_role");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userGameIdKey,
                                gameId);

                String gameZoneId = baseInfo.getString("game_zone_id");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userGameZoneIdKey,
                                gameZoneId);

                String userSign = baseInfo.getString("sig");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userSignKey,
                                userSign);

                String loginInfo = baseInfo.getString("last_online_datetime_str");
                AppManager
                        .getInstance()
                        .getUserDbHelper()
                        .setItem(AppManager.getInstance().getUserDbHelper().userLoginInfoKey,
                                loginInfo);

                // Pending items are cleared and rebuilt from the photos array, so the grid follows
                // the server list; a bad entry part way through the loop leaves the list only
                // partly rebuilt.
                AppManager.getInstance().getUserDbHelper().clearPendingItems();

                for (int i = 0; i < photoInfo.length(); i++) {
                    JSONObject object = (JSONObject) photoInfo.get(i);
                    // Height and width come in as strings and are parsed, while id is read
                    // directly with getInt.
                    int height = Integer.parseInt(object.getString("height"));
                    int width = Integer.parseInt(object.getString("width"));
                    String uri = object.getString("uri");
                    int id = object.getInt("id");

                    AppManager.getInstance().getUserDbHelper()
                            .addPendingItem(width, height, uri, id, false);
                }

                // The matched id decides which field is reset and whether the WebView reloads: the
                // first load has just loaded the page, while a refresh reloads it and ends the
                // pull animation.
                if (aRequestId == userInfoRequestId) {
                    userInfoRequestId = -1;
                    refreshUserView(false);
                } else {
                    refreshRequestId = -1;
                    refreshUserView(true);
                    refreshScrollView.onRefreshComplete();
                }

            } catch (JSONException e) {

                // Resets the matching id so a later pull refresh can start again.
                Log.i("UserFrament", "json failed");

                e.printStackTrace();
                if (aRequestId == userInfoRequestId) {
                    userInfoRequestId = -1;
                } else {
                    refreshRequestId = -1;
                    refreshScrollView.onRefreshComplete();
                }

            }
        } else if (aRequestId == submitRequestId) {

            // The submit reply is an object keyed by photo uri. Each uploaded photo gets its
            // server id, or 0 when its key is missing or not an int. Only a reply that cannot be
            // parsed as an object counts as failure.
            try {
                JSONObject data = new JSONObject(anUrlData);

                // The index is a long because LongSparseArray keys are long; the keys are exactly
                // 0..n-1 from the upload chain.
                for (long i = 0; i < uploadedPhotos.size(); i++) {

                    String uri = uploadedPhotos.get(i).uri;
                    try {
                        int serverId = data.getInt(uri);
                        uploadedPhotos.get(i).serverId = serverId;
                    } catch (JSONException ex) {
                        uploadedPhotos.get(i).serverId = 0;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showUploadFailure("json error");
                return;
            }

            // Runs only after every photo has its serverId set, because onAllPhotosUploaded
            // filters on it.
            onAllPhotosUploaded();
        }
    }

    /**
     * Redraws the header and grid from the user store. photoCount is the pending items plus the
     * add tile, capped at two rows of four. Example: 9 items give photoCount 10, rowCount 3 capped
     * to 2 and displayCount 8, so positions 1..7 show items 0..6 and position 8 is the add tile.
     * With 0 items, displayCount is 1 and the add tile is the only visible tile.
     */
    private void refreshUserView(boolean reloadWebview) {

        if (reloadWebview) {
            // Only refresh replies reload the page; other redraws keep the current page.
            webView.reload();
        }

        // Drops the old rows first, since rows are appended below.
        photoTable.removeAllViews();

        // userSex is dereferenced without a null check, so the store must hold a value here; the
        // labels are the ones the reply handler writes.
        if (AppManager.getInstance().getUserDbHelper().userSex.equals("男")) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.men);
        } else if (AppManager.getInstance().getUserDbHelper().userSex.equals("女")) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.women);
        } else {
            genderIcon.setVisibility(View.GONE);
        }

        String zodiac = AppManager.getInstance().getUserDbHelper().userZodiac;
        zodiacText.setText(zodiac != null ? zodiac : "水瓶座");

        String loginInfo = AppManager.getInstance().getUserDbHelper().userLoginInfo;
        loginInfoText.setText(loginInfo != null ? loginInfo : "0km/0分钟前");

        String sign = AppManager.getInstance().getUserDbHelper().userSign;
        signText.setText(sign != null ? sign : "");

        String name = AppManager.getInstance().getUserDbHelper().userName;
        titleText.setText(name != null ? name : "");

        // 初始化表格
        int photoCount = AppManager.getInstance().getUserDbHelper().pendingItems.size() + 1;
        // For a positive count this is ceil(photoCount / 4): 4 gives 1 row, 5 gives 2.
        int rowCount = (photoCount - 1) / 4 + 1;
        if (rowCount > 2)
            rowCount = 2;
        int displayCount = 4 * rowCount;
        // A partly filled row shows only photoCount tiles; for example, 2 items give photoCount 3,
        // so displayCount drops from 4 to 3.
        if (displayCount > photoCount) {
            displayCount = photoCount;
        }

        // The add tile's position becomes the tag that onClick compares against.
        addPhotoTag = displayCount;

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）

        int imageWidth = width / 4;
        Log.i("UserFrament", "inittable width:" + imageWidth);

        TableLayout.LayoutParams tableRows = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                imageWidth * rowCount);

        photoTable.setLayoutParams(tableRows);

        for (int row = 0; row < rowCount; row++) {
            TableRow tableRow = new TableRow(getActivity());
            ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageWidth);

            tableRow.setLayoutParams(rowParams);

            // Columns run 1..4 so that row * 4 + col gives 1-based positions: 1..4 in the first
            // row and 5..8 in the second.
            for (int col = 1; col < 5; col++) {
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setPadding(4, 8, 4, 8);
                NetImageView imageView = new NetImageView(getActivity());
                imageView.setPadding(0, 0, 0, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.addView(imageView);
                tableRow.addView(layout, imageWidth, imageWidth);
                int position = row * 4 + col;

                // position < displayCount <= photoCount keeps position - 1 inside pendingItems.
                if (position < displayCount) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(position);
                    imageView.setOnClickListener(this);

                    String uri = AppManager.getInstance().getUserDbHelper().pendingItems
                            .get(position - 1).content;
                    // A fixed suffix is appended to each stored URL before the image is loaded.
                    imageView.setImageNetResource(uri + "@300h_300w_1e_1c");
                    imageView.setLongClickable(true);
                } else if (position == displayCount) {
                    imageView.setImageResource(R.drawable.uploading);
                    imageView.setTag(position);
                    imageView.setOnClickListener(this);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty cells taking space, so visible
                    // tiles keep their column positions.
                    imageView.setVisibility(View.INVISIBLE);
                }

            }

            photoTable.addView(tableRow);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK; cancelled results do nothing.
        if (resultCode == -1) {

            // Request code 1 resolves a file path through MediaUtils and runs the JPEG compression
            // at quality 80 on it, logging the path before and after.
            if (resultCode == -1 && requestCode == 1) {
                String file = MediaUtils.getFilePath(data, getActivity());
                Log.i("UserFrament", "choose file:" + file);
                CommonFunction.compressImageToJpeg(file, 80);

                Log.i("UserFrament", "choose1 file:" + file);
            }

            if (requestCode == pickPhotoRequestCode) {
                if (data != null && data.getExtras() != null) {
                    // A missing or empty "SELECTED_PHOTOS" list starts nothing.
                    selectedPhotoPaths = data
                            .getStringArrayListExtra("SELECTED_PHOTOS");
                    if (selectedPhotoPaths != null && !selectedPhotoPaths.isEmpty()) {
                        showUploadDialog();

                        // Clears earlier results and starts from the first path before the chain
                        // begins.
                        uploadedPhotos.clear();
                        currentUploadIndex = 0;
                        uploadNextPhoto();
                    }
                }

            } else if (requestCode == viewPhotoRequestCode) {
                // Back from the photo viewer: redraws from the store with no request.
                refreshUserView(false);
            } else if (requestCode == card.requestEditInfo) {
                // Back from the edit screen: fetches the profile again under refreshRequestId, so
                // its reply reloads the WebView and ends the pull state like a pull refresh. No
                // progress entry is added on this path.
                String baseUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userInfoApi);
                refreshRequestId = YzCommonNative.getCommon().httpGetRequest(baseUrl + AppManager.getInstance().getUserDbHelper().userId, this);
            }

        }
    }

    /**
     * Uploads selectedPhotoPaths at currentUploadIndex, or submits the list once the index has
     * passed the end. onUploadComplete calls it again, so uploads run strictly one after another.
     */
    private void uploadNextPhoto() {
        if (currentUploadIndex < selectedPhotoPaths.size()) {
            Log.i("UserFrament", "choose pic index:" + currentUploadIndex + " path:"
                    + selectedPhotoPaths
                    .get(currentUploadIndex));
            String picPath = selectedPhotoPaths.get(currentUploadIndex);
            // Each upload gets a unique alias under the userimage directory.
            String aliasName = "image_" + StringUtils.getUUID();
            // 可以上传到不同的目录下面
            UploadOptions upOptions = new UploadOptions.Builder()
                    .dir("userimage").aliases(aliasName).build();

            MediaService mService = LoldkApplication.mediaService;
            // Without a media service, the chain stops with the failure toast and nothing is added
            // to uploadedPhotos.
            if (mService == null) {
                showUploadFailure("无法上传");
            } else {
                PhotoUpload photo = new PhotoUpload();
                photo.localPath = picPath;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                // allocating pixels.
                opts.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(photo.localPath, opts);

                photo.height = opts.outHeight;
                photo.width = opts.outWidth;

                File imageFile = new File(photo.localPath);

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(imageFile);

                    // available() on a fresh file stream is used as the file's byte size.
                    photo.size = fis.available();

                } catch (FileNotFoundException ex) {
                    showUploadFailure("other error");
                    ex.printStackTrace();
                    return;
                } catch (IOException ex) {
                    showUploadFailure("other error");
                    ex.printStackTrace();
                    return;
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // The compressed bytes are compared with the original size, and the smaller one is
                // sent. For example, a 2048 KB original compressed to 600 KB sends the compressed
                // bytes, while a 300 KB original that compresses to 320 KB is sent as the file
                // itself.
                byte[] newImage = CommonFunction.compressImageToJpeg(picPath, 80);

                Log.i("UserFrament", "compress  olderSize:" + (photo.size / 1024)
                        + " kb    newSize:" + (newImage.length / 1024)
                        + "  kb");

                if (photo.size > newImage.length) {
                    currentUploadId = mService.upload(newImage, aliasName,
                            "yzres", upOptions,
                            this);

                    Log.i("UserFrament", "use new");
                } else {
                    Log.i("UserFrament", "use old");
                    File file = new File(picPath);
                    currentUploadId = mService.upload(file, "yzres", upOptions, this);
                }

                // Stored under the current index, where onUploadComplete looks it up to record the
                // hosted URL.
                uploadedPhotos.put(currentUploadIndex, photo);
            }

        } else {
            // Every path has been uploaded, so their metadata is posted as one request.
            submitPhotoList();
        }
    }

    /**
     * Closes the dialog, shows the success toast, adds only photos with a nonzero serverId to the
     * store, and redraws the grid.
     */
    private void onAllPhotosUploaded() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
            uploadDialogText = null;
        }

        Toast.makeText(getActivity(), "上传图片成功！", Toast.LENGTH_SHORT).show();

        for (int i = 0; i < uploadedPhotos.size(); i++) {
            PhotoUpload photo = uploadedPhotos.get(i);
            if (photo.serverId != 0) {
                AppManager.getInstance().getUserDbHelper()
                        .addPendingItem(photo.width, photo.height, photo.uri, photo.serverId, true);
            }
        }

        refreshUserView(false);
    }

    /**
     * Closes the upload dialog if open and shows a fixed failure toast; message is not displayed.
     * Nothing calls uploadNextPhoto afterwards, so the chain stops.
     */
    private void showUploadFailure(String message) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
            uploadDialogText = null;
        }

        Toast.makeText(getActivity(), "上传图片失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates a new loading dialog each call and keeps its text view; the close paths dismiss it
     * and null both fields.
     */
    public void showUploadDialog() {
        uploadDialog = new Dialog(getActivity(),
                R.style.loadingdialogtheme);

        View viewContent = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_loading_layout, null);

        uploadDialogText = (TextView) viewContent
                .findViewById(R.id.loading_text);
        uploadDialogText.setText("正在上传图片...");

        uploadDialog.setContentView(viewContent);

        uploadDialog.show();

    }

    /**
     * Posts one object per uploaded photo (width, height, size, uri) in key order to the
     * upload-photos API. The reply is handled by the submit branch of the completion callback.
     */
    private void submitPhotoList() {
        JSONArray photoArray = new JSONArray();
        try {
            for (int i = 0; i < uploadedPhotos.size(); i++) {
                PhotoUpload photo = uploadedPhotos.get(i);
                JSONObject tmp = new JSONObject();
                tmp.put("width", photo.width);
                tmp.put("height", photo.height);
                tmp.put("size", photo.size);
                tmp.put("uri", photo.uri);
                photoArray.put(tmp);
            }

            String baseUrl = AppManager.getInstance().getApiUrls()
                    .getUrl(AppManager.getInstance().getApiUrls().uploadPhotosApi);

            submitRequestId = YzCommonNative.getCommon()
                    .httpPostRequest(baseUrl, photoArray.toString(), this, false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the dialog without a toast; the chain does not continue.
     */
    @Override
    public void onUploadCancelled(UploadTask arg0) {
        Log.i("RegisterActivity", "---上传取消---");
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
            uploadDialogText = null;
        }
    }

    /**
     * List refresh callback; it only logs.
     */
    @Override
    public void onRefresh() {
        Log.d("HotTopicActivity", "刷新了");
    }

    /**
     * List load-more callback; it only logs.
     */
    @Override
    public void onLoadMore() {
        Log.d("HotTopicActivity", "我点击了加载更多");
    }


    /**
     * Records the hosted URL on the current photo and moves to the next index. If no entry exists
     * for the index, the chain stops silently.
     */
    @Override
    public void onUploadComplete(UploadTask arg0) {
        Log.i("RegisterActivity", "---上传成功---" + "URL:" + arg0.getResult().url);

        PhotoUpload photo = uploadedPhotos.get(currentUploadIndex);
        if (photo != null) {
            photo.uri = arg0.getResult().url;
            currentUploadIndex++;
            uploadNextPhoto();
        }
    }

    /**
     * Any single failed upload ends the whole chain with the failure toast.
     */
    @Override
    public void onUploadFailed(UploadTask arg0, FailReason arg1) {
        Log.i("UserFrament", "---上传失败---" + ":" + arg1.getMessage());
        showUploadFailure(arg1.getMessage());
    }

    /**
     * Logs the bytes uploaded so far against the total.
     */
    @Override
    public void onUploading(UploadTask arg0) {
        Log.i("RegisterActivity", "---上传中---" + "已上传大小：" + arg0.getCurrent() + " 总文件大小："
                + arg0.getTotal());

    }

    /**
     * Starts a refresh only when neither user-info request is pending; otherwise it ends the pull
     * at once so the spinner does not stay. A started refresh mirrors the first-show load but is
     * tracked by refreshRequestId, so its reply reloads the WebView.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

        if (refreshRequestId == -1 && -1 == userInfoRequestId) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressTaskId = AppManager.getInstance().getLocationHelper().addEntry(500, this);
            String baseUrl = AppManager.getInstance().getApiUrls()
                    .getUrl(AppManager.getInstance().getApiUrls().userInfoApi);
            baseUrl += AppManager.getInstance().getUserDbHelper().userId;
            refreshRequestId = YzCommonNative.getCommon().httpGetRequest(baseUrl, this);
            card.load();
        } else {
            refreshScrollView.onRefreshComplete();

        }

    }


}
