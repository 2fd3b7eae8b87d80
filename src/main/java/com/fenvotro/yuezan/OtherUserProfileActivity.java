/*
 * Shows a user profile screen, either another user's or one's own. onCreate reads the user id from
 * the launching bundle, builds a one-cell photo grid and starts the album, game-role and
 * praise-rank requests; the main profile request waits for the first resume. Every HTTP result
 * comes back through OnNativeHttpRequestCompleted, which tells responses apart by comparing the
 * returned id with the stored request-id fields, then fills the labels, tag rows, photo grid and
 * follow/block buttons. On one's own profile, picked photos are uploaded one at a time through
 * MediaService and their URIs are then posted in one save request; the ids that come back decide
 * which photos are prepended to the grid. Pull-to-refresh re-enters the same paths, and the back
 * key returns the follow state and helloIndex to the caller.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rendafen.yuezan.LoldkApplication;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.LocationHelper;
import com.fenvotro.core.NetFileManager;
import com.fenvotro.discovery.MyfansRankActivity;
import com.fenvotro.discovery.OtherUserFansActivity;
import com.fenvotro.discovery.OtherUserFocusActivity;
import com.fenvotro.discovery.UserEventsActivity;
import com.fenvotro.imdefine.HelloDialog;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener and callback interfaces itself, so each view click, upload event,
 * refresh, progress tick and native HTTP response for this screen arrives at this one object and
 * is dispatched by view id or request id.
 */
public class OtherUserProfileActivity extends BaseStatusBarActivity
        implements View.OnClickListener, UploadListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>, LocationHelper.EvictionCallback, DownloadCallback, SessionStore, YzCommonEvent {
    private TableLayout photoTable = null;

    private LoldkWebView webView = null;

    private PullToRefreshScrollView scrollView = null;

    private Button backButton = null;
    private Button shareButton = null;


    private UrlOverrideWebViewClient webViewClient = new UrlOverrideWebViewClient();

    /**
     * Scroll offset of the inner ScrollView, saved on pause and when hiding; elsewhere it is only
     * written to log lines.
     */
    private int lastScrollY = 0;

    /**
     * Set when the game card is tapped and returned by getToken, so it stays null until that tap.
     */
    private String gameInfoUrl = null;

    private LoldkWebJSClient webJsClient = new LoldkWebJSClient();

    private LinearLayout loggedInFrame = null;
    private RelativeLayout loginHintFrame = null;
    /**
     * Guards handleHiddenChange so the profile info request is sent only on the first resume that
     * finds a user token; later reloads go through onRefresh.
     */
    private boolean isInfoRequested = false;

    private ProgressBar progressBar = null;
    /**
     * Handle returned by LocationHelper.addEntry for the ticker that drives evict(); it is removed
     * when the info or refresh response arrives or when any request fails.
     */
    private long progressTaskId = 0;

    /**
     * Each request-id field holds the id returned by the native HTTP layer, with -1 meaning
     * nothing is outstanding; the response dispatcher compares incoming ids against these fields.
     */
    private long photoRequestId = -1;
    /**
     * Scratch URL reused by onCreate and loadPraiseRank for consecutive requests, so only the
     * latest value remains.
     */
    private String requestUrl = null;

    private TextView worthText = null;
    private ImageView photo1 = null;
    private ImageView photo2 = null;
    private ImageView photo3 = null;
    private LinearLayout gameInfoLayout = null;
    private LinearLayout fansLayout = null;
    private LinearLayout focusLayout = null;
    private LinearLayout feedsLayout = null;
    private RelativeLayout sexBackground = null;
    private boolean isSelfFlag = true;

    final int photoPageSize = 20;
    final int photoPageSizeAlt = 20;

    private ViewGroup photoContainer = null;
    private LinearLayout tagContainer = null;
    /**
     * Tag strings from the last profile response; cleared and refilled before showTags lays them
     * out.
     */
    public ArrayList<String> tags = new ArrayList<String>();

    private TextView zodiacText = null;

    private TextView loginInfoText = null;

    private TextView signText = null;
    private TextView titleText = null;
    private TextView fansCountText = null;
    /**
     * Tag value of the last visible grid cell, which is the upload slot on one's own profile and
     * the "more" slot on others; onClick compares a tapped tag against it.
     */
    private int photoCountMax = 0;
    /**
     * Request codes for startActivityForResult that separate the photo picker result from the
     * image viewer result in onActivityResult.
     */
    private int pickPhotoRequestCode = 100;
    private int imageViewRequestCode = 101;

    private ImageView levelImage = null;

    private TextView followCountText = null;
    private TextView praiseCountText = null;
    private TextView feedsCountText = null;

    private boolean isFollowed = false;
    private boolean isBlacked = false;

    Button focusButton = null;
    Button blockButton = null;
    Button talkButton = null;

    private long followRequestId = -1;
    private long unfollowRequestId = -1;
    private long blockRequestId = -1;
    private long unblockRequestId = -1;

    private Button titleBackButton = null;

    private ImageView gameAvatar = null;
    private TextView gameRoleText = null;
    private TextView gameZoneText = null;
    private TextView gameRankText = null;
    private TextView gameZdlText = null;
    private LinearLayout gameInfoAll = null;
    private LinearLayout gameInfoTips = null;
    private LinearLayout tagsLayout = null;
    private LinearLayout gameCard = null;
    private BootstrapCircleThumbnail fansPic1 = null;
    private BootstrapCircleThumbnail fansPic2 = null;
    private BootstrapCircleThumbnail fansPic3 = null;
    private BootstrapCircleThumbnail fansPic4 = null;
    private RelativeLayout fansRankLayout = null;
    private RelativeLayout fansRankBackground = null;

    /**
     * Numeric form of the viewed user id, passed to UserEventsActivity; onCreate parses it and
     * throws if the id string is not a long.
     */
    private long userIdLong = 0;


    /**
     * Profile fields filled from the info response; they stay at their defaults until then, and
     * refreshPhotoTable falls back to placeholder text when zodiac, last online or name is null.
     */
    class UserProfileData {
        public String name = null;
        public String school = null;
        public String birthday = null;
        public String sex = null;
        public String qq = null;
        public String gameRole = null;
        public String remark = null;
        public String headImg = null;
        public int zoneId = 0;
        public String lastLocation = null;
        public String userId = null;
        public String zodiac = null;
        public String signature = null;
        public String lastOnline = null;
        public int followsCount = 0;
        public int fansCount = 0;
        public int score = 0;
        /**
         * Results of CommonFunction.checkHelloKey and checkMsgKey; messageState opens chat
         * directly, and otherwise helloState is passed to the HelloDialog.
         */
        public boolean helloState = false;
        public boolean messageState = false;
    }


    private UserProfileData userInfo = new UserProfileData();

    /**
     * True when the viewed id equals the logged-in user's id; it turns on the upload slot, the
     * mirroring of photos into the user DB helper's pending items, and the selectedIndex given to
     * the image viewer.
     */
    private boolean isSelf = false;

    private Dialog uploadDialog = null;
    private TextView uploadDialogText = null;
    /**
     * Upload state: selectedPhotoPaths is the picker's list, and uploadIndex is both the position
     * being uploaded and the key into uploadPhotos.
     */
    private String uploadTaskId = null;
    private int uploadIndex = 0;
    private ArrayList<String> selectedPhotoPaths = null;

    private long infoRequestId = -1;

    private long uploadSaveRequestId = -1;
    private View signLine = null;
    private long refreshRequestId = -1;
    private long gameRequestId = -1;
    private long praiseRankRequestId = -1;

    /**
     * Read from the launching bundle (0 if absent) and handed back unchanged in the result intent
     * on back.
     */
    private int helloIndex = -1;

    /**
     * One grid photo; id is the server image id, left at 0 for photos added after an upload.
     */
    private class PhotoInfo {
        public int height = 0;
        public int width = 0;
        public String uri = null;
        public int id = 0;
    }

    /**
     * Local file data for one picked image; onUploadComplete fills uri and the save response fills
     * imageId, where 0 means the server returned no id for that uri.
     */
    private class UploadImageInfo {
        public int height = 0;
        public int width = 0;
        public long size = 0;
        public String uri = null;
        public String filePath = null;
        public int imageId = 0;
    }


    /**
     * Ordered photos behind the grid; the photo at position i is shown in the cell tagged i+1.
     * Uploads are added at the front with addFirst.
     */
    private LinkedList<PhotoInfo> photos = new LinkedList<PhotoInfo>();
    /**
     * Keyed by upload index 0..n-1, so loops that call get(i) for each i below size() visit the
     * entries in pick order.
     */
    private LongSparseArray<UploadImageInfo> uploadPhotos = new LongSparseArray<UploadImageInfo>();

    private HelloDialog photoDialog = null;

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(9)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_frame_layout);
        findViewById(R.id.otherpeopleinfo).setVisibility(View.VISIBLE);


        loginHintFrame = (RelativeLayout) findViewById(R.id.user_should_login_frame);
        loggedInFrame = (LinearLayout) findViewById(R.id.user_logined_frame);
        sexBackground = (RelativeLayout) findViewById(R.id.user_card_sex);
        levelImage = (ImageView) findViewById(R.id.Imageview_user_level);
        signLine = findViewById(R.id.sign_line);
        photoContainer = (LinearLayout) findViewById(R.id.container);

        tagContainer = (LinearLayout) findViewById(R.id.container2);

        zodiacText = (TextView) findViewById(R.id.textview_user_xingzuo);
        // userInfo is freshly built, so zodiac, lastLocation, signature and name are all null and
        // each label gets its placeholder; refreshPhotoTable writes the real values later.
        zodiacText.setText(userInfo.zodiac == null ? "水瓶座" : null);

        loginInfoText = (TextView) findViewById(R.id.textview_user_login_info);
        loginInfoText.setText(userInfo.lastLocation == null ? "0km/0分钟前" : null);

        signText = (TextView) findViewById(R.id.textview_user_signinfo);
        signText.setText(userInfo.signature == null ? "这个人很懒，还没留下签名" : null);

        titleText = (TextView) findViewById(R.id.user_title_text);
        titleText.setText(userInfo.name == null ? "" : null);


        fansCountText = (TextView) findViewById(R.id.fans_count);
        followCountText = (TextView) findViewById(R.id.follow_count);
        praiseCountText = (TextView) findViewById(R.id.praise_count);
        tagsLayout = (LinearLayout) findViewById(R.id.user_tags);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        userInfo.userId = bundle.getString("userid");
        helloIndex = bundle.getInt("helloIndex");
        userIdLong = Long.parseLong(bundle.getString("userid"));
        gameInfoLayout = (LinearLayout) findViewById(R.id.game_info);
        gameInfoLayout.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.user_detail_titleback);
        backButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.user_detail_tittle_share);
        shareButton.setOnClickListener(this);
        feedsCountText = (TextView) findViewById(R.id.feeds_count);
        worthText = (TextView) findViewById(R.id.worth);
        fansPic1 = (BootstrapCircleThumbnail) findViewById(R.id.fans_pic1);
        fansPic2 = (BootstrapCircleThumbnail) findViewById(R.id.fans_pic2);
        fansPic3 = (BootstrapCircleThumbnail) findViewById(R.id.fans_pic3);
        fansPic4 = (BootstrapCircleThumbnail) findViewById(R.id.fans_pic4);

        fansRankLayout = (RelativeLayout) findViewById(R.id.fans_rank);
        fansRankBackground = (RelativeLayout) findViewById(R.id.fans_rank_bg);
        fansRankLayout.setOnClickListener(this);

        gameInfoAll = (LinearLayout) findViewById(R.id.game_info_all);
        gameInfoTips = (LinearLayout) findViewById(R.id.game_info_tips);
        gameRankText = (TextView) findViewById(R.id.game_rank);
        gameZdlText = (TextView) findViewById(R.id.game_zdl);
        gameRoleText = (TextView) findViewById(R.id.game_role);
        gameZoneText = (TextView) findViewById(R.id.game_zone);
        gameAvatar = (ImageView) findViewById(R.id.game_avatar);
        gameCard = (LinearLayout) findViewById(R.id.game_card);
        focusButton = (Button) findViewById(R.id.get_focus);
        focusButton.setOnClickListener(this);
        blockButton = (Button) findViewById(R.id.get_block);
        blockButton.setOnClickListener(this);

        talkButton = (Button) findViewById(R.id.talk_with);
        talkButton.setOnClickListener(this);


        fansLayout = (LinearLayout) findViewById(R.id.fans_layout);
        fansLayout.setOnClickListener(this);

        focusLayout = (LinearLayout) findViewById(R.id.focus_layout);
        focusLayout.setOnClickListener(this);

        titleBackButton = (Button) findViewById(R.id.user_detail_titleback);
        titleBackButton.setOnClickListener(this);
        feedsLayout = (LinearLayout) findViewById(R.id.user_feeds);
        feedsLayout.setOnClickListener(this);

        // Comparing with the logged-in user's id decides isSelf; for another user the share button
        // is hidden and the isothereople view is shown.
        if (!userInfo.userId.equals(AppManager.getInstance().getUserDbHelper().userId)) {

            //另一个人的信息
            shareButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.isothereople).setVisibility(View.VISIBLE);
            isSelf = false;

        } else {
            //自己的info
            isSelf = true;
        }
        backButton.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progress_getuserinfo);
        progressBar.setVisibility(View.INVISIBLE);


        photoTable = (TableLayout) findViewById(R.id.user_photo_table);


        scrollView = (PullToRefreshScrollView) (PullToRefreshScrollView) findViewById(R.id.user_scrollview);
        // OVER_SCROLL_NEVER needs API level 9, which is the reason for the version check and the
        // @TargetApi(9) annotation.
        if (Build.VERSION.SDK_INT >= 9) {
            scrollView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        scrollView.setOnRefreshListener(this);


        // Must run after photoTable has been found, because it adds the placeholder row to that
        // table.
        initPhotoTable();


        webJsClient.setWebInterface(this);

        webView = (LoldkWebView) (LoldkWebView) findViewById(R.id.userinfo_detail_webView);

        Log.i("UserFrament", "onCreateView done");
        // Starts in the logged-out layout; handleHiddenChange switches to the profile layout on
        // resume when a token exists.
        loginHintFrame.setVisibility(View.VISIBLE);
        loggedInFrame.setVisibility(View.INVISIBLE);

        // The album and game-role requests start at once; their responses fill the feed thumbnails
        // and the game card.
        requestUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userAlbumApi) + userInfo.userId;
        photoRequestId = YzCommonNative.getCommon().httpGetRequest(requestUrl, this);

        requestUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().gameRoleApi) + userInfo.userId;
        gameRequestId = YzCommonNative.getCommon().httpGetRequest(requestUrl, this);
        loadPraiseRank();
        // Registers with the app router, whose popActivity is what the back button and back key
        // use to leave this screen.
        AppManager.getInstance().getAppRouter().addActivity(this);
    }

    /**
     * Builds a temporary single row of four square cells, each a quarter of the screen width (for
     * example 270 px each on a 1080 px screen). Only the first cell is visible and tagged 1, so
     * photoCountMax becomes 1; onClick ignores that cell until a profile name has loaded.
     */
    private void initPhotoTable() {

        DisplayMetrics metric = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels/4;

        Log.i("UserFrament", "inittable width:" + width);


        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, width);

        photoTable.setLayoutParams(params);

        Log.i("UserFrament", "inittable");
        TableRow row = new TableRow(this);
        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);

        row.setLayoutParams(rowParams);
        for (int i = 0; i < 4; i++) {

            ImageView im = new ImageView(this);
            im.setPadding(8, 8, 8, 8);
            im.setImageResource(R.drawable.uploading);

            row.addView(im, width, width);
            if (i >= 1) {
                im.setVisibility(View.INVISIBLE);

            } else {
                photoCountMax = 1;
                im.setTag(photoCountMax);
                im.setOnClickListener(this);
            }
        }

        photoTable.addView(row);
    }

    /**
     * Starts the praise-rank request for the viewed user; onCreate and onRefresh call it, and the
     * praiseRankRequestId branch handles the response.
     */
    public void loadPraiseRank() {
        requestUrl = "http://api.appserver.example/rank/getUserPraiseRank/" + userInfo.userId;
        praiseRankRequestId = YzCommonNative.getCommon().httpGetRequest(requestUrl, this);
    }

    /**
     * Called with true from onPause and with false from onResume. Hiding saves the scroll offset;
     * showing picks the login or profile layout depending on whether a user token exists, and the
     * first time only it starts the progress ticker and the profile info request.
     */
    private void handleHiddenChange(boolean hidden) {

        if (hidden) {
            if (scrollView.getRefreshableView() != null) {
                lastScrollY = scrollView.getRefreshableView().getScrollY();
            }
            Log.i("UserFrament", "onHiddenChanged hide lasty:" + lastScrollY);
        } else {
            if (AppManager.getInstance().getUserDbHelper().userToken == null) {
                loginHintFrame.setVisibility(View.VISIBLE);
                loggedInFrame.setVisibility(View.INVISIBLE);
            } else {
                loginHintFrame.setVisibility(View.INVISIBLE);
                loggedInFrame.setVisibility(View.VISIBLE);
                if (!isInfoRequested) {

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    // Registers this activity with LocationHelper.addEntry, passing 500; each
                    // evict() callback then advances the bar.
                    progressTaskId = AppManager.getInstance().getLocationHelper().addEntry(500, this);

                    String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userInfoApi) + userInfo.userId;
                    infoRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);

                    isInfoRequested = true;

                }
            }
            Log.i("UserFrament", "onHiddenChanged not hide lasty:" + lastScrollY);
        }
    }

    /**
     * Lays the tags out in rows by greedy wrapping. Each tag's width is its padded text measured
     * at the item's text size, plus the item's compound padding. A tag goes on the current row
     * while it fits the remaining width; otherwise a new row with a 20 px top margin starts. Each
     * placed tag then uses up its width plus the 20 px right margin.
     */
    private void showTags() {
        tagContainer.removeAllViews();
        // Uses the container's measured width; before the container has been measured this value
        // is 0, and every tag then starts a new row.
        int containerWidth = tagContainer.getMeasuredWidth() - tagContainer.getPaddingRight() - tagContainer.getPaddingLeft();

        LayoutInflater lf = getLayoutInflater();

        Paint paint = new Paint();
        TextView tvTemp = (TextView) lf.inflate(R.layout.item_textview, null);
        int wp = tvTemp.getCompoundPaddingLeft() + tvTemp.getCompoundPaddingRight();
        LinearLayout.LayoutParams lpItem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpItem.setMargins(0, 0, 20, 0);
        paint.setTextSize(tvTemp.getTextSize());
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        tagContainer.addView(layout);
        LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLayout.setMargins(0, 20, 0, 0);
        // Example: with a 600 px width, a 150 px tag leaves (int)(600-150+0.5)-20 = 430. A
        // following 200 px tag fits and leaves 210. A 250 px tag after that opens a new row and
        // leaves 600-250-20 = 330.
        int left = containerWidth;
        // With no tags, the tag block and the divider under the signature are hidden.
        if (tags.size() == 0) {
            tagsLayout.setVisibility(View.GONE);
            signLine.setVisibility(View.GONE);
        } else {
            tagsLayout.setVisibility(View.VISIBLE);
            signLine.setVisibility(View.VISIBLE);
            for (int i = 0; i < tags.size(); i++) {
                String text = " " + tags.get(i) + " ";
                float textWidth = paint.measureText(text) + wp;

                if (left > textWidth) {
                    addTagView(lf, layout, lpItem, text);

                } else {
                    layout = new LinearLayout(this);
                    layout.setLayoutParams(lpLayout);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    addTagView(lf, layout, lpItem, text);
                    tagContainer.addView(layout);
                    left = containerWidth;
                }
                left = (int) (left - textWidth + 0.5f) - 20;
            }
        }

    }

    private void fixLastTagLayout(ViewGroup layout) {
        TextView tv = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
    }

    /**
     * Inflates a fresh item_textview for each tag and adds it with the shared params, so every tag
     * gets the same 20 px right margin.
     */
    private void addTagView(LayoutInflater lf, ViewGroup layout, LinearLayout.LayoutParams lp, String word) {
        TextView tv = (TextView) lf.inflate(R.layout.item_textview, null);
        tv.setText(word);
        layout.addView(tv, lp);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (scrollView.getRefreshableView() != null) {
            Log.i("UserFrament", "onResume lasty:" + lastScrollY);
        }
        MobclickAgent.onPageStart("OtherUserTable");

        handleHiddenChange(false);
    }

    @Override
    public void onPause() {
        if (scrollView.getRefreshableView() != null) {
            lastScrollY = scrollView.getRefreshableView().getScrollY();
            Log.i("UserFrament", "onPause lasty:" + lastScrollY);
        }
        handleHiddenChange(true);
        super.onPause();
        MobclickAgent.onPageEnd("OtherUserTable");
    }

    @Override
    public String getValue(String key, String url) {
        return null;
    }

    @Override
    public String getToken() {
        return gameInfoUrl;
    }

    @Override
    public void setToken(String token) {
        Log.i("UserFrament", "showToast:" + token);
        Toast.makeText(this, token, Toast.LENGTH_SHORT).show();


    }

    @Override
    public void setUserId(String url) {

        Intent intent = new Intent();
        intent.setClass(this, CommonWebViewActivity.class);
        Bundle bundle = new Bundle();


        bundle.putString("weburl", "http://api.appserver.example" + url);
        bundle.putString("name", "show_score");
        intent.putExtra("bundle", bundle);
        startActivity(intent);

    }

    /**
     * Opens a HelloDialog for the given IM key, with this activity attached and b copied into its
     * helloState.
     */
    private void showPhotoPicker(String sessionId, boolean b) {
        photoDialog = new HelloDialog(this);
        photoDialog.setActivity(this);
        photoDialog.userId = sessionId;
        photoDialog.helloState = b;
        photoDialog.show();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.user_detail_tittle_share) {
            Intent intent = new Intent();
            intent.setClass(this, AppSettingActivity.class);
            startActivity(intent);
            return;
        } else if (view.getId() == R.id.user_detail_titleback) {
            // Returns the current follow state and helloIndex as the result before popping, the
            // same result the back key sends.
            Intent intent = new Intent();
            intent.putExtra("is_focus", isFollowed);
            intent.putExtra("helloIndex", helloIndex);
            setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
            return;
        } else if (view.getId() == R.id.game_info) {
            Intent intent = new Intent();
            intent.setClass(this, CommonWebViewActivity.class);
            Bundle bundle = new Bundle();


            // Stores the game page URL in gameInfoUrl so getToken can return it later.
            gameInfoUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().gameInfoPageApi) + userInfo.userId;

            bundle.putString("weburl", gameInfoUrl);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            return;
        } else if (view.getId() == R.id.get_focus) {

            // Following is sent straight away, while unfollowing asks for confirmation first.
            // Either way the button changes only when the matching response arrives.
            if (!isFollowed) {
                String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().followApi) + userInfo.userId;
                followRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("你确定要取消关注吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().unfollowApi) + userInfo.userId;
                                unfollowRequestId = YzCommonNative.getCommon().httpGetRequest(url, OtherUserProfileActivity.this);
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

            }

        } else if (view.getId() == R.id.get_block) {
            // Blocking needs confirmation and unblocking does not; both URLs carry the logged-in
            // id followed by the viewed id.
            if (!isBlacked) {
                new AlertDialog.Builder(this)
                        .setTitle("你确定要拉黑吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().blockPath) + AppManager.getInstance().getUserDbHelper().userId + "/" + userInfo.userId;
                                blockRequestId = YzCommonNative.getCommon().httpGetRequest(url, OtherUserProfileActivity.this);
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

            } else {
                String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().unblockPath) + AppManager.getInstance().getUserDbHelper().userId + "/" + userInfo.userId;
                unblockRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);

            }

        } else if (view.getId() == R.id.fans_layout) {
            Intent intent = new Intent(this, OtherUserFansActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userid", userInfo.userId);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        } else if (view.getId() == R.id.focus_layout) {
            Intent intent = new Intent(this, OtherUserFocusActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userid", userInfo.userId);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        } else if (view.getId() == R.id.user_detail_titleback) {
            super.finish();
            return;
        } else if (view.getId() == R.id.user_feeds) {
            Intent intent = new Intent();
            intent.setClass(this, UserEventsActivity.class);
            intent.putExtra("userid", userIdLong);
            intent.putExtra("isSelf", false);
            startActivity(intent);
            return;
        } else if (view.getId() == R.id.fans_rank) {

            Intent intent = new Intent(this, MyfansRankActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userid", userInfo.userId);

            intent.putExtra("bundle", bundle);
            startActivity(intent);
        } else if (view.getId() == R.id.talk_with) {

            // When messageState is set, the IM chat opens directly; otherwise a HelloDialog opens
            // with helloState passed through.
            if (userInfo.messageState) {
                String userId = CommonFunction.toXddKey(userInfo.userId);
                startActivity(AppManager.getInstance().getImManager().imKit.getChattingActivityIntent(userId));
            } else if (userInfo.helloState) {

                showPhotoPicker(CommonFunction.toXddKey(userInfo.userId), true);
            } else {

                showPhotoPicker(CommonFunction.toXddKey(userInfo.userId), false);
            }
            return;
        }

        if (view.getTag() == null) {
            return;
        }

        // Photo cells do nothing until the profile name has been loaded and, on another user's
        // profile, at least one photo.
        if (photos.size() == 0 && !isSelf) return;
        if (userInfo.name == null) return;
        // Tags are Integers set by initPhotoTable or refreshPhotoTable, counting from 1.
        int index = (Integer) view.getTag();

        // On one's own profile the last cell is the upload slot. It opens the photo picker limited
        // to 6 photos, without camera or GIFs, and the result returns with pickPhotoRequestCode.
        if ((index == photoCountMax) && isSelf) {
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPhotoCount(6);
            intent.setShowCamera(false);
            intent.setShowGif(false);
            startActivityForResult(intent, pickPhotoRequestCode);
        } else {

            // Every other cell opens the image viewer with all loaded photo URIs in grid order.
            ImageInfo info = new ImageInfo();
            int count = photos.size();
            for (int i = 0; i < count; i++) {


                info.imageUrls.add(photos.get(i).uri);
            }
            info.title = userInfo.name;
            info.imageType = ImageInfo.ImageType.ImageViewActvityInfoType_userImage;
            // Tags are 1-based and the viewer index is 0-based. For others, tapping the "more"
            // slot opens the viewer at that slot's position, e.g. the 8th photo, or at the last
            // photo when fewer are loaded.
            info.position = Math.min(index - 1, count - 1);
            if (isSelf) {

                // On one's own profile the viewer gets the logged-in id as an int; parseInt throws
                // if that id is not numeric.
                info.selectedIndex = Integer.parseInt(AppManager.getInstance().getUserDbHelper().userId);
                info.visited = true;
            }
            Intent intent = new Intent();
            intent.setClass(this, ImageViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtra("bundle", bundle);

            startActivityForResult(intent, imageViewRequestCode);
        }
    }

    @Override
    public void evict() {
        if (progressBar.getProgress() < 90) {
            progressBar.incrementProgressBy(2);
        }
    }


    @Override
    public void onDownloadError(long taskId, String path, int errCode) {
    }

    @Override
    public void onDownloadComplete(long taskId, String path, String tag) {

    }


    @Override
    public void OnNativeDownError(long request, int errCode) {


    }

    @Override
    public void OnNativeDownCompleted(long requestID) {


    }

    @Override
    public void OnNativeHttpRequestError(long request, int errorCode, String message) {
        AppManager.getInstance().getLocationHelper().removeEntry(progressTaskId);
        progressBar.setVisibility(View.GONE);
        if (request == infoRequestId) {
            infoRequestId = -1;
        } else if (request == refreshRequestId) {
            refreshRequestId = -1;
            scrollView.onRefreshComplete();
        } else if (request == uploadSaveRequestId) {
            showUploadError("http error");
        }
    }

    @Override
    public void OnNativeHttpRequestCompleted(long request, String result) {
        // The initial load and pull-to-refresh share one parser and differ only at the end, where
        // a refresh also ends the pull animation.
        if ((request == infoRequestId) || (request == refreshRequestId)) {
            AppManager.getInstance().getLocationHelper().removeEntry(progressTaskId);
            progressBar.setVisibility(View.GONE);
            // Info responses pass through CommonFunction.identity before parsing, as the feed
            // image and game fields do below.
            String decode = CommonFunction.identity(result);
            Log.i("UserFrament", "get userinfo:" + decode);
            try {
                JSONObject jo = new JSONObject(decode);

                JSONArray photos = jo.getJSONArray("photos");
                JSONObject base = jo.getJSONObject("base");
                // Tags are replaced as a whole and laid out before the rest of the profile is
                // read, so a JSON error later still leaves the new tags on screen.
                tags.clear();

                JSONArray tagsList = base.getJSONArray("tags");
                for (int i = 0; i < tagsList.length(); i++) {
                    tags.add(tagsList.get(i).toString());
                }
                showTags();
                JSONObject state = jo.getJSONObject("state");


                userInfo.zodiac = base.getString("zodiac");
                userInfo.name = base.getString("name");
                String sex = base.getString("sex");
                // Maps the sex code M or F to a display label and anything else to a third label;
                // refreshPhotoTable checks these labels to choose the card style.
                if (sex.equals("M")) {
                    userInfo.sex = "男";
                } else if (sex.equals("F")) {
                    userInfo.sex = "女";
                } else {
                    userInfo.sex = "保密";
                }
                userInfo.birthday = base.getString("birthday");
                userInfo.headImg = base.getString("head_img");
                userInfo.gameRole = base.getString("game_role");
                userInfo.zoneId = Integer.parseInt(base.getString("game_zone_id"));
                userInfo.signature = base.getString("sig");
                userInfo.lastOnline = base.getString("last_online_datetime_str");
                userInfo.fansCount = Integer.parseInt(base.getString("fans_count"));
                userInfo.followsCount = Integer.parseInt(base.getString("follows_count"));
                String mfollowNum = base.getString("fans_count");
                fansCountText.setText(mfollowNum);
                String mfeedsNum = base.getString("follows_count");
                followCountText.setText(mfeedsNum);
                JSONObject asset = base.getJSONObject("asset");

                String praiseNum = asset.getString("score");
                double actualMoney = asset.getDouble("money");
                // Whole amounts drop the fraction: a money value of 12.0 shows as 12, while 12.5
                // keeps its decimal.
                if (actualMoney - (int) actualMoney == 0) {
                    worthText.setText("￥ " + Integer.toString((int) actualMoney));
                } else {
                    worthText.setText("￥ " + Double.toString(actualMoney));
                }
                praiseCountText.setText(praiseNum);

                String mPublicEventsNum = base.getString("feeds_count");
                feedsCountText.setText(mPublicEventsNum);

                isFollowed = state.getBoolean("isFollowed");
                isBlacked = state.getBoolean("isBlacked");
                String helloKey = state.getString("hello_key");
                String msgKey = state.getString("msg_key");
                // A non-empty msg_key changes the talk button label; whether a tap opens chat
                // depends on messageState from checkMsgKey.
                if (!msgKey.equals("")) {
                    talkButton.setText(" 聊天");
                }
                userInfo.helloState = CommonFunction.checkHelloKey(AppManager.getInstance().getUserDbHelper().userId, userInfo.userId, helloKey);
                userInfo.messageState = CommonFunction.checkMsgKey(AppManager.getInstance().getUserDbHelper().userId, userInfo.userId, msgKey);

                // Here the buttons change only when the state is true; the other labels are set by
                // the follow and block response branches.
                if (isFollowed) {
                    focusButton.setText(" 已关注");
                    Drawable drawable = getResources().getDrawable(R.drawable.is_followed_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    focusButton.setCompoundDrawables(drawable, null, null, null);
                }
                if (isBlacked) {
                    blockButton.setText(" 取消屏蔽");
                }

                // this.photos is the field, while the local photos is the JSON array. On one's own
                // profile the user DB helper's pending items are cleared and rebuilt in the same
                // order as the grid.
                this.photos.clear();
                if (isSelf) {
                    AppManager.getInstance().getUserDbHelper().clearPendingItems();
                }
                for (int i = 0; i < photos.length(); i++) {
                    JSONObject photo = (JSONObject) photos.get(i);
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.height = Integer.parseInt(photo.getString("height"));
                    photoInfo.width = Integer.parseInt(photo.getString("width"));
                    photoInfo.uri = photo.getString("uri");
                    photoInfo.id = photo.getInt("id");

                    this.photos.add(photoInfo);
                    if (isSelf) {
                        AppManager.getInstance().getUserDbHelper().addPendingItem(photoInfo.width, photoInfo.height, photoInfo.uri, photoInfo.id, false);
                    }
                }
                // Clearing the id lets onRefresh run again; the boolean tells refreshPhotoTable
                // which path produced the data.
                if (request == infoRequestId) {
                    infoRequestId = -1;
                    refreshPhotoTable(false);
                } else {
                    refreshRequestId = -1;
                    refreshPhotoTable(true);
                    scrollView.onRefreshComplete();
                }
            } catch (org.json.JSONException e) {
                Log.i("UserFrament", "json failed");
                e.printStackTrace();
                if (request == infoRequestId) {
                    infoRequestId = -1;
                } else {
                    refreshRequestId = -1;
                    scrollView.onRefreshComplete();
                }
            }
        } else if (request == uploadSaveRequestId) {
            // The save response is an object that maps each uploaded uri to its new image id; a
            // uri missing from it gets id 0 and is later left out of the grid.
            try {
                JSONObject jo = new JSONObject(result);
                int count = uploadPhotos.size();
                // uploadPhotos keys are the upload indices 0..count-1, so get(i) walks the entries
                // in pick order.
                for (long i = 0; i < count; i++) {
                    String uri = uploadPhotos.get(i).uri;
                    try {
                        int id = jo.getInt(uri);
                        uploadPhotos.get(i).imageId = id;
                    } catch (org.json.JSONException exce) {
                        uploadPhotos.get(i).imageId = 0;
                    }
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                showUploadError("json error");
                return;
            }
            // Runs only when the response parsed; a parse failure goes to showUploadError instead.
            onAllPhotosUploaded();
        } else if (request == photoRequestId) {

            // Fills up to three feed thumbnails. An empty list hides the feed row, one or two
            // items hide the unused cells, and three or more show all three using only the first
            // three items.
            try {
                photo1 = (ImageView) findViewById(R.id.pic1);
                photo2 = (ImageView) findViewById(R.id.pic2);
                photo3 = (ImageView) findViewById(R.id.pic3);
                JSONArray jo = new JSONArray(result);
                if (jo.length() == 0) {
                    feedsLayout.setVisibility(View.GONE);
                }
                if (jo.length() == 1) {
                    feedsLayout.setVisibility(View.VISIBLE);
                    photo1.setVisibility(View.VISIBLE);
                    photo2.setVisibility(View.INVISIBLE);
                    photo3.setVisibility(View.INVISIBLE);
                }
                if (jo.length() == 2) {
                    feedsLayout.setVisibility(View.VISIBLE);
                    photo1.setVisibility(View.VISIBLE);
                    photo2.setVisibility(View.VISIBLE);
                    photo3.setVisibility(View.INVISIBLE);
                }
                if (jo.length() >= 3) {
                    feedsLayout.setVisibility(View.VISIBLE);
                    photo1.setVisibility(View.VISIBLE);
                    photo2.setVisibility(View.VISIBLE);
                    photo3.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < jo.length(); i++) {

                    JSONObject photo = (JSONObject) jo.get(i);

                    String imageUrl = CommonFunction.identity(photo.getString("image"));


                    if (i == 0) {
                        // When getNetFile gives a path, the image loads from that file URI; with a
                        // null path the loader fetches the remote URL.
                        NetFileManager.NetFileResult netfile = AppManager.getInstance().getStorageManager().getNetFile(imageUrl, "png", 10, this);
                        if (netfile.path == null) {
                            ImageLoader.getInstance().displayImage(imageUrl, photo1);
                            Log.i("UserActivity", "下载网络图片" + imageUrl);
                        } else {
                            String imueuri = "file://" + netfile.path;
                            ImageLoader.getInstance().displayImage(imueuri, photo1);
                            Log.i("UserActivity", "使用本地图片" + netfile.path);
                        }

                    }
                    if (i == 1) {
                        NetFileManager.NetFileResult netfile = AppManager.getInstance().getStorageManager().getNetFile(imageUrl, "png", 10, this);
                        if (netfile.path == null) {
                            ImageLoader.getInstance().displayImage(imageUrl, photo2);
                            Log.i("UserActivity", "下载网络图片" + imageUrl);
                        } else {
                            String imueuri = "file://" + netfile.path;
                            ImageLoader.getInstance().displayImage(imueuri, photo2);
                            Log.i("UserActivity", "使用本地图片" + netfile.path);
                        }
                    }
                    if (i == 2) {
                        NetFileManager.NetFileResult netfile = AppManager.getInstance().getStorageManager().getNetFile(imageUrl, "png", 10, this);
                        if (netfile.path == null) {
                            ImageLoader.getInstance().displayImage(imageUrl, photo3);
                            Log.i("UserActivity", "下载网络图片" + imageUrl);
                        } else {
                            String imueuri = "file://" + netfile.path;
                            ImageLoader.getInstance().displayImage(imueuri, photo3);
                            Log.i("UserActivity", "使用本地图片" + netfile.path);
                        }
                    }

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else if (request == followRequestId) {
            Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
            focusButton.setText(" 已关注");
            Drawable drawable = getResources().getDrawable(R.drawable.is_followed_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            focusButton.setCompoundDrawables(drawable, null, null, null);
            isFollowed = true;
            // Passes the new follow state to the IM transparent manager under the user's IM key.
            AppManager.getInstance().getImTransparentManager().postFocus(CommonFunction.toXddKey(userInfo.userId), true);
        } else if (request == unfollowRequestId) {
            Toast.makeText(this, "已取消关注", Toast.LENGTH_SHORT).show();
            focusButton.setText(" 关注");
            Drawable drawable = getResources().getDrawable(R.drawable.focus_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            focusButton.setCompoundDrawables(drawable, null, null, null);
            isFollowed = false;
            AppManager.getInstance().getImTransparentManager().postFocus(CommonFunction.toXddKey(userInfo.userId), false);
        } else if (request == blockRequestId) {
            Toast.makeText(this, "已将该用户拉入黑名单", Toast.LENGTH_SHORT).show();
            blockButton.setText(" 取消屏蔽");
            isBlacked = true;
            AppManager.getInstance().getImManager().addBlackUser(CommonFunction.toXddKey(userInfo.userId));
        } else if (request == unblockRequestId) {
            Toast.makeText(this, "已取消对该用户的屏蔽", Toast.LENGTH_SHORT).show();
            blockButton.setText(" 屏蔽");
            isBlacked = false;
            AppManager.getInstance().getImManager().removeBlackUser(CommonFunction.toXddKey(userInfo.userId));
        } else if (gameRequestId == request) {
            try {
                JSONObject jo = new JSONObject(result);

                String role = CommonFunction.identity(jo.getString("name"));
                String zone = CommonFunction.identity(jo.getString("zone"));
                String pic = CommonFunction.identity(jo.getString("head_pic"));
                JSONObject rank = jo.getJSONObject("rank");
                JSONObject cardines = jo.getJSONObject("fight_score");
                String rankLevel = CommonFunction.identity(rank.getString("level"));
                if (rankLevel.equals("")) {
                    rankLevel = "未定级";
                }
                String cardinesLevel = cardines.getString("total");
                gameRankText.setText(rankLevel);
                gameZdlText.setText(cardinesLevel);
                gameRoleText.setText(role);
                gameZoneText.setText(zone);
                NetFileManager.NetFileResult netfile = AppManager.getInstance().getStorageManager().getNetFile(pic, "png", 10, this);
                if (netfile.path == null) {
                    ImageLoader.getInstance().displayImage(pic, gameAvatar);
                    Log.i("UserActivity", "下载网络图片" + pic);
                } else {
                    String imueuri = "file://" + netfile.path;
                    ImageLoader.getInstance().displayImage(imueuri, gameAvatar);
                    Log.i("UserActivity", "使用本地图片" + netfile.path);
                }
                gameInfoAll.setVisibility(View.VISIBLE);
                gameAvatar.setVisibility(View.VISIBLE);
                gameInfoTips.setVisibility(View.GONE);
                gameCard.setVisibility(View.VISIBLE);
            } catch (org.json.JSONException e) {
                gameCard.setVisibility(View.GONE);
                gameInfoAll.setVisibility(View.GONE);
                gameAvatar.setVisibility(View.GONE);
            }

        } else if (praiseRankRequestId == request) {
            try {
                JSONArray ja = new JSONArray(result);
                if (ja.length() == 0) {

                } else if (ja.length() == 1) {
                    JSONObject first = ja.getJSONObject(0);
                    JSONObject uinfo = first.getJSONObject("uinfo");
                    ;
                    String fansPic;
                    fansPic = uinfo.getString("head_img");
                    fansPic4.setVisibility(View.VISIBLE);
                    fansPic4.setNetImage(fansPic);
                } else if (ja.length() == 2) {
                    JSONObject first = ja.getJSONObject(0);
                    JSONObject uinfo = first.getJSONObject("uinfo");
                    ;
                    String fansPic;
                    fansPic = uinfo.getString("head_img");
                    fansPic4.setVisibility(View.VISIBLE);
                    fansPic4.setNetImage(fansPic);

                    JSONObject second = ja.getJSONObject(1);
                    JSONObject uinfo2 = second.getJSONObject("uinfo");
                    ;
                    String fansPic2;
                    fansPic2 = uinfo2.getString("head_img");
                    fansPic3.setVisibility(View.VISIBLE);
                    fansPic3.setNetImage(fansPic2);
                } else if (ja.length() >= 3) {
                    JSONObject first = ja.getJSONObject(0);
                    JSONObject uinfo = first.getJSONObject("uinfo");
                    ;
                    String fansPic;
                    fansPic = uinfo.getString("head_img");
                    fansPic4.setVisibility(View.VISIBLE);
                    fansPic4.setNetImage(fansPic);

                    JSONObject second = ja.getJSONObject(1);
                    JSONObject uinfo2 = second.getJSONObject("uinfo");
                    ;
                    String secondPic;
                    secondPic = uinfo2.getString("head_img");
                    fansPic3.setVisibility(View.VISIBLE);
                    fansPic3.setNetImage(secondPic);

                    JSONObject third = ja.getJSONObject(2);
                    JSONObject uinfo3 = third.getJSONObject("uinfo");
                    ;
                    String thirdPic;
                    thirdPic = uinfo3.getString("head_img");
                    fansPic2.setVisibility(View.VISIBLE);
                    fansPic2.setNetImage(thirdPic);
                }
                if (ja.length() != 0) {
                    fansRankLayout.setVisibility(View.VISIBLE);
                    fansRankBackground.setVisibility(View.VISIBLE);
                }
            } catch (org.json.JSONException e) {
                fansRankLayout.setVisibility(View.GONE);
                fansRankBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the grid from photos plus one extra slot, capped at two rows of four. count is
     * photos+1, rows is ceil(count/4) capped at 2, and realCount is min(rows*4, count). With 5
     * photos: count 6 and rows 2, so cells 1-5 show photos, cell 6 is the extra slot and cells 7-8
     * are invisible. With 10 photos rows is capped at 2 and realCount is 8, so cells 1-7 show
     * photos and cell 8 is the extra slot.
     */
    private void refreshPhotoTable(boolean isPost) {
        photoTable.removeAllViews();

        // Relies on userInfo.sex being set by the info response; the two labels choose the card
        // icon and background, and anything else hides the icon.
        if (userInfo.sex.equals("男")) {
            levelImage.setVisibility(View.VISIBLE);
            levelImage.setImageResource(R.drawable.userinfo_card_male);
            Drawable drawable = this.getBaseContext().getResources().getDrawable(R.drawable.userinfo_card_male_bg);
            sexBackground.setBackgroundDrawable(drawable);

        } else if (userInfo.sex.equals("女")) {
            levelImage.setVisibility(View.VISIBLE);
            levelImage.setImageResource(R.drawable.userinfo_card_female);
            Drawable drawable = this.getBaseContext().getResources().getDrawable(R.drawable.userinfo_card_female_bg);
            sexBackground.setBackgroundDrawable(drawable);
        } else {
            levelImage.setVisibility(View.GONE);
        }
        String zodicalText = userInfo.zodiac;
        zodiacText.setText(zodicalText == null ? "水瓶座" : zodicalText);
        String loginInfo = userInfo.lastOnline;
        loginInfoText.setText(loginInfo == null ? "0km/0分钟前" : loginInfo);
        String signInfo = userInfo.signature;
        // An empty signature becomes a placeholder; signature comes from JSONObject.getString,
        // which never yields null.
        signInfo = signInfo.equals("") ? "这个人很懒，还没留下签名" : signInfo;
        signText.setText(signInfo == null ? "" : signInfo);
        String titleName = userInfo.name;
        titleText.setText(titleName == null ? "" : titleName);
        int count = photos.size() + 1;
        int rows = (count - 1) / 4 + 1;
        if (rows > 2) {
            rows = 2;
        }
        int realCount = rows * 4;
        if (realCount > count) {
            realCount = count;
        }

        photoCountMax = realCount;


        DisplayMetrics metric = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels/4;
        Log.i("UserFrament", "inittable width:" + width);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, width * rows);

        photoTable.setLayoutParams(params);
        for (int j = 0; j < rows; j++) {
            TableRow row = new TableRow(this);
            ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, width);

            row.setLayoutParams(rowParams);
            for (int i = 1; i < 5; i++) {

                LinearLayout linear = new LinearLayout(this);
                linear.setPadding(4, 8, 4, 8);

                NetImageView im = new NetImageView(this);
                im.setPadding(0, 0, 0, 0);
                im.setScaleType(ImageView.ScaleType.CENTER_CROP);
                linear.addView(im);
                row.addView(linear, width, width);
                // index counts cells from 1 across both rows, so the cell with a given index shows
                // photos.get(index - 1).
                int index = j * 4 + i;
                if (index < realCount) {
                    im.setVisibility(View.VISIBLE);
                    im.setTag(index);

                    im.setOnClickListener(this);
                    im.setImageNetResource(photos.get(index - 1).uri);
                } else if (index == realCount) {
                    if (isSelf) {
                        im.setImageResource(R.drawable.uploading);
                    } else {
                        im.setImageResource(R.drawable.formore);
                    }
                    im.setTag(realCount);
                    im.setOnClickListener(this);
                    im.setVisibility(View.VISIBLE);
                } else {
                    im.setVisibility(View.INVISIBLE);
                }
            }
            photoTable.addView(row);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (resultCode == RESULT_OK && requestCode == 1) {

                String filePath = MediaUtils.getFilePath(data, this);
                Log.i("UserFrament", "choose file:" + filePath);
                CommonFunction.compressImageToJpeg(filePath, 80);
                Log.i("UserFrament", "choose1 file:" + filePath);
            }
            if (requestCode == pickPhotoRequestCode) {
                if (data != null && data.getExtras() != null) {
                    selectedPhotoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (selectedPhotoPaths != null && !selectedPhotoPaths.isEmpty()) {

                        showUploadDialog();
                        // Clears old upload records and restarts at index 0 before the first
                        // upload; uploadNextPhoto then chains through onUploadComplete.
                        uploadPhotos.clear();
                        uploadIndex = 0;
                        uploadNextPhoto();
                    }
                }
            } else if (requestCode == imageViewRequestCode) {
                if (isSelf) {
                    photos.clear();
                    for (int i = 0; i < AppManager.getInstance().getUserDbHelper().pendingItems.size(); i++) {
                        PhotoInfo photoInfo = new PhotoInfo();
                        photoInfo.height = AppManager.getInstance().getUserDbHelper().pendingItems.get(i).position;
                        photoInfo.width = AppManager.getInstance().getUserDbHelper().pendingItems.get(i).id;
                        photoInfo.uri = AppManager.getInstance().getUserDbHelper().pendingItems.get(i).content;


                        this.photos.add(photoInfo);

                    }

                    refreshPhotoTable(false);

                }
            }
        }
    }


    /**
     * Uploads the photo at uploadIndex, or, once every photo is done, posts the list through
     * savePhotoList. Each file goes into the userimage directory under a fresh image_-plus-UUID
     * alias. The next call comes from onUploadComplete, so uploads run one at a time.
     */
    private void uploadNextPhoto() {
        if (uploadIndex < selectedPhotoPaths.size()) {

            Log.i("UserFrament", "choose pic index:" + uploadIndex + " path:" + selectedPhotoPaths.get(uploadIndex));

            String fileURl = selectedPhotoPaths.get(uploadIndex);

            String keyname = "image_" + StringUtils.getUUID();
            UploadOptions options = new UploadOptions.Builder().dir("userimage").aliases(keyname).build();

            //获取MediaService
            MediaService ms = LoldkApplication.mediaService;

            // Without a MediaService the batch stops and the dialog closes.
            if (ms == null) {
                showUploadError("无法上传");
                return;
            }

            UploadImageInfo UploadImageInfo = new UploadImageInfo();
            UploadImageInfo.filePath = fileURl;


            BitmapFactory.Options bop = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the dimensions, without decoding the pixels.
            bop.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(UploadImageInfo.filePath, bop);
            UploadImageInfo.height = bop.outHeight;
            UploadImageInfo.width = bop.outWidth;

            File file = new File(UploadImageInfo.filePath);
            try {
                FileInputStream sizeStream = new FileInputStream(file);
                try {
                    // The file size comes from FileInputStream.available(); the finally block
                    // closes the stream even if that call throws.
                    UploadImageInfo.size = sizeStream.available();
                } finally {
                    sizeStream.close();
                }
            } catch (IOException e) {
                showUploadError("other error");
                e.printStackTrace();
                return;
            }


            byte[] newPath = CommonFunction.compressImageToJpeg(fileURl, 80);


            Log.i("UserFrament", "compress  olderSize:" + (UploadImageInfo.size / 1024) + " kb    newSize:" + (newPath.length / 1024) + "  kb");
            // Uploads whichever is smaller. For example, a 3000 KB original compressed to 800 KB
            // sends the JPEG bytes, while a 200 KB original that grows to 250 KB is sent as the
            // original file. size keeps the original file size in both cases.
            if (UploadImageInfo.size > newPath.length) {
                uploadTaskId = ms.upload(newPath, keyname, "yzres", options, this);
                Log.i("UserFrament", "use new");
            } else {
                Log.i("UserFrament", "use old");
                uploadTaskId = ms.upload(new File(fileURl), "yzres", options, this);
            }

            // Stored under uploadIndex so onUploadComplete can find this entry and fill its uri.
            uploadPhotos.put(uploadIndex, UploadImageInfo);

        } else {
            savePhotoList();
        }
    }

    /**
     * Closes the dialog, then prepends each upload that received a non-zero id; because each one
     * is added with addFirst, the last picked photo ends up first in the grid.
     */
    private void onAllPhotosUploaded() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
            uploadDialogText = null;
        }

        Toast.makeText(this, "上传图片成功！", Toast.LENGTH_SHORT).show();
        int count = uploadPhotos.size();
        for (int i = 0; i < count; i++) {
            UploadImageInfo image = uploadPhotos.get(i);
            if (image.imageId != 0) {
                if (isSelf) {
                    AppManager.getInstance().getUserDbHelper().addPendingItem(image.width, image.height, image.uri, image.imageId, true);
                }
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.height = image.height;
                photoInfo.width = image.width;
                photoInfo.uri = image.uri;
                photos.addFirst(photoInfo);
            }
        }
        refreshPhotoTable(false);
    }

    /**
     * Closes the upload dialog and shows a generic failure toast; the error text passed in is not
     * displayed.
     */
    private void showUploadError(String error) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
            uploadDialogText = null;
        }
        Toast.makeText(this, "上传图片失败！", Toast.LENGTH_SHORT).show();
    }

    public void showUploadDialog() {
        uploadDialog = new Dialog(this, R.style.loadingdialogtheme);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_loading_layout, null);//得到加载view
        uploadDialogText = (TextView) v.findViewById(R.id.loading_text);
        uploadDialogText.setText("正在上传图片...");
        uploadDialog.setContentView(v);
        uploadDialog.show();
    }

    /**
     * Posts the width, height, original size and uploaded uri of every image as one JSON array;
     * the response is matched by uploadSaveRequestId.
     */
    private void savePhotoList() {
        JSONArray array = new JSONArray();
        int count = uploadPhotos.size();
        try {
            for (int i = 0; i < count; i++) {
                UploadImageInfo image = uploadPhotos.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("width", image.width);
                jsonObject.put("height", image.height);
                jsonObject.put("size", image.size);
                jsonObject.put("uri", image.uri);
                array.put(jsonObject);
            }
            final String relativeUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().uploadPhotosApi);
            uploadSaveRequestId = YzCommonNative.getCommon().httpPostRequest(relativeUrl, array.toString(), this, false);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadCancelled(UploadTask task) {
        Log.i("RegisterActivity", "---上传取消---");

        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
            uploadDialogText = null;
        }

    }

    @Override
    public void onUploadComplete(UploadTask task) {
        Log.i("RegisterActivity", "---上传成功---" + "URL:" + task.getResult().url);
        UploadImageInfo image = uploadPhotos.get(uploadIndex);
        if (image != null) {
            image.uri = task.getResult().url;
            uploadIndex++;
            uploadNextPhoto();
        }

    }

    @Override
    public void onUploadFailed(UploadTask task, FailReason reason) {
        Log.i("UserFrament", "---上传失败---:" + reason.getMessage());
        showUploadError(reason.getMessage());
    }

    @Override
    public void onUploading(UploadTask task) {
        Log.i("RegisterActivity", "---上传中---已上传大小：" + task.getCurrent() + " 总文件大小：" + task.getTotal());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> scrollViewPullToRefreshBase) {

        if ((refreshRequestId == -1) && (-1 == infoRequestId)) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressTaskId = AppManager.getInstance().getLocationHelper().addEntry(500, this);
            String infoUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userInfoApi) + userInfo.userId;
            refreshRequestId = YzCommonNative.getCommon().httpGetRequest(infoUrl, this);

            String gameUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().gameRoleApi) + userInfo.userId;
            gameRequestId = YzCommonNative.getCommon().httpGetRequest(gameUrl, this);
            loadPraiseRank();
        } else {
            scrollView.onRefreshComplete();
        }
    }

    @Override
    public void onStop() {
        System.gc();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("is_focus", isFollowed);
            intent.putExtra("helloIndex", helloIndex);
            setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
