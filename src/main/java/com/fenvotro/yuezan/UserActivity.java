/*
 * Shows the signed-in user's profile screen: stored profile values, a pull-to-refresh scroll view,
 * a grid of the user's photos, a three-picture album strip, and a flow for picking and uploading
 * new photos. On create it fills the text views from the user store, builds a one-cell photo table
 * and requests the album; if a token is present, handleVisibility also requests user info. Every
 * native HTTP reply arrives in OnNativeHttpRequestCompleted, which tells requests apart by the ids
 * kept in userInfoRequestId, refreshRequestId, uploadRequestId and photoListRequestId, where -1
 * means none is pending. User-info replies are written to the user store and its pending photo
 * list, which refreshPhotoTable then draws. Uploads run one photo at a time through the
 * media-service callbacks, then post the collected metadata and add the returned server ids to the
 * same pending list.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rendafen.yuezan.LoldkApplication;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.LocationHelper;
import com.fenvotro.core.NetFileManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.maxwin.xlistview.XListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseStatusBarActivity implements View.OnClickListener, View.OnLongClickListener, UploadListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>, LocationHelper.EvictionCallback, DownloadCallback, SessionStore, YzCommonEvent, XListView.IXListViewListener {

    private View rootView = null;
    /** The counts, wealth, tags, game card and top fans, with the rows that open their screens. */
    private ProfileCard card = null;

    /**
     * Vertical scroll offset of the pull view, saved in onPause and when handleVisibility hides
     * the screen; onResume only logs it.
     */
    private int lastScrollY = 0;


    private LinearLayout loggedInFrame = null;
    private RelativeLayout shouldLoginFrame = null;
    /**
     * Set as soon as the first user-info request is sent, so handleVisibility sends it at most
     * once; later reloads go through the pull-to-refresh path.
     */
    private boolean userInfoLoaded = false;
    private ImageView levelIcon = null;

    private LinearLayout topBar = null;

    private TextView constellationText = null;
    private TextView loginInfoText = null;
    private TextView signText = null;
    private TextView titleText = null;

    /**
     * Tag value of the add-photo cell. It starts at 1 in initPhotoTable and is later set by
     * refreshPhotoTable to the number of cells in use, so onClick can tell the add cell from photo
     * cells by comparing tags.
     */
    private int addPhotoTag = 0;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; card.requestEditInfo
     * is checked there as well.
     */
    private int requestPickPhoto = 100;
    private int requestViewImage = 101;
    private int requestOther = 103;

    private Button actionButton = null;
    private Button secondaryButton = null;

    private Dialog loadingDialog = null;
    private TextView loadingText = null;
    /**
     * Id returned by the media service for the upload most recently started.
     */
    private String uploadTaskId = null;
    /**
     * Position in selectedPhotos of the photo being uploaded; it is also the key of that photo's
     * entry in uploadItems.
     */
    private int uploadIndex = 0;


    /**
     * Ids of pending native HTTP requests, compared against the taskId passed to the completion
     * and error callbacks; -1 means no request of that kind is pending.
     */
    private long userInfoRequestId = -1;
    private long uploadRequestId = -1;
    private long refreshRequestId = -1;








    /**
     * Builds the placeholder photo table of one row with four square cells, each a quarter of the
     * screen width (a 1080 px wide screen gives 270 px cells). Only the first cell is visible and
     * clickable: it is the add-photo slot with tag 1. The other three stay invisible so they still
     * take up their space in the row. refreshPhotoTable later clears this layout.
     */
    private void initPhotoTable() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = (dm.widthPixels) / 4;
        Log.i("UserFrament", "inittable width:" + width);

        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, width);
        photoTable.setLayoutParams(tableLayoutParams);


        final int perRow = 4;

        Log.i("UserFrament", "inittable");

        TableRow row = new TableRow(this);
        ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        row.setLayoutParams(rowParams);

        for (int j = 0; j < perRow; j++) {

            ImageView view = new ImageView(this);
            view.setPadding(8,8,8,8);

            view.setImageResource(R.drawable.uploading);

            row.addView(view, width, width);

            // Only j == 0 passes, so the add slot is always the left-most cell.
            if (j < 1) {

                addPhotoTag = 1;
                view.setTag(addPhotoTag);
                view.setOnClickListener(this);

            } else {
                view.setVisibility(View.INVISIBLE);

            }


        }

        photoTable.addView(row);
    }


    @Override
    public void onResume() {

        super.onResume();
        if (pullRefreshScrollView.getRefreshableView() != null) {
            Log.i("UserFrament", "onResume lasty:" + lastScrollY);


        }
        MobclickAgent.onPageStart("UserTable");

    }

    @Override
    public void onPause() {

        if (pullRefreshScrollView.getRefreshableView() != null) {
            // Read before super.onPause so the offset is captured while the view still holds it.
            lastScrollY = pullRefreshScrollView.getRefreshableView().getScrollY();
            Log.i("UserFrament", "onPause lasty:" + lastScrollY);
        }

        super.onPause();
        MobclickAgent.onPageEnd("UserTable");
    }


    /**
     * Shows the passed string in a short toast; nothing is stored.
     */
    @Override
    public void setToken(String token) {
        Log.i("UserFrament", "showToast:" + token);
        Toast.makeText(this, token, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the in-app web view at the base address with the given path appended, under the page
     * name "show_score".
     */
    @Override
    public void setUserId(String action) {

        Intent intent = new Intent();
        intent.setClass(this, CommonWebViewActivity.class);

        //传输参数
        Bundle sendData = new Bundle();
        sendData.putString("weburl", "http://api.app.example" + action);
        sendData.putString("name", "show_score");

        intent.putExtra("bundle", sendData);
        startActivity(intent);

    }





    @Override
    public void OnNativeHttpRequestCompleted(long taskId, String content) {
        // User-info and refresh replies share this branch. The loading timer is removed and the
        // progress bar hidden before parsing, so both happen even if the JSON turns out to be
        // invalid. The content passes through CommonFunction.identity before it is parsed.
        if (taskId == userInfoRequestId || taskId == refreshRequestId) {
            AppManager.getInstance().getLocationHelper().removeEntry(loadingTimerId);
            loadingBar.setVisibility(View.GONE);
            String json = CommonFunction.identity(content);
            Log.i("UserFrament", "get userinfo:" + json);

            try {
                // Fields are read and stored in order, and a missing key throws into the catch
                // below. What the card already shows and values already stored stay in place; only
                // the photo list and the table refresh are skipped.
                JSONObject responseObj = new JSONObject(json);
                JSONArray phots = responseObj.getJSONArray("photos");
                JSONObject baseObj = responseObj.getJSONObject("base");

                // The card receives the whole base object before any field below is read, so it
                // can show the profile even if a later getString throws.
                card.showBase(baseObj);



                // Each field is stored in the user store under its own key, so the next onCreate
                // can show it before any network reply arrives.
                String zodiac = baseObj.getString("zodiac");
                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userZodiacKey, zodiac);
                String uid = baseObj.getString("id");
                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userIdKey, uid);

                String userName = baseObj.getString("name");
                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userNameKey, userName);


                String sex = baseObj.getString("sex");






                String strSex;
                // The server's sex code is stored as the display label: "M" becomes 男, "F" becomes
                // 女, and any other value becomes 保密. refreshPhotoTable compares the stored label
                // against 男 and 女 to choose the card icon and background.
                if (sex.equals("M")) {
                    strSex = "男";
                } else if (sex.equals("F")) {
                    strSex = "女";
                } else {
                    strSex = "保密";
                }
                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userSexKey, strSex);


                String birthday = baseObj.getString("birthday");
                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userBirthdayKey, birthday);


                String headUrl = baseObj.getString("head_img");
                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userHeadImgUrlKey, headUrl);


                String gameRole = baseObj.getString("game_role");

                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userGameIdKey, gameRole);

                String gameZoneID = baseObj.getString("game_zone_id");

                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userGameZoneIdKey, gameZoneID);

                String sig = baseObj.getString("sig");

                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userSignKey, sig);


                String loginPlace=baseObj.getString("last_online_datetime_str");
                AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userLoginInfoKey, loginPlace);

                // The pending list is cleared before the server's photos are added, so it matches
                // this reply instead of growing with every refresh.
                AppManager.getInstance().getUserDbHelper().clearPendingItems();

                for (int i = 0; i < phots.length(); i++) {
                    JSONObject photo = (JSONObject) phots.get(i);
                    // Height and width arrive as strings and are parsed. The id is read directly
                    // as an int. The upload path passes true as the last flag, and this path
                    // passes false.
                    int photeHeight = Integer.parseInt(photo.getString("height"));
                    int photoWidth = Integer.parseInt(photo.getString("width"));
                    String url = photo.getString("uri");
                    int photoId = photo.getInt("id");
                    AppManager.getInstance().getUserDbHelper().addPendingItem(photoWidth, photeHeight, url, photoId, false);
                }

                // Both requests share the parsing above. Resetting the id to -1 is what lets
                // onRefresh start the next request, and only the refresh path also calls
                // onRefreshComplete() on the pull view.
                if (taskId == userInfoRequestId) {


                    userInfoRequestId = -1;



                    refreshPhotoTable(false);

                } else {
                    refreshRequestId = -1;

                    refreshPhotoTable(true);
                    pullRefreshScrollView.onRefreshComplete();
                }

            } catch (JSONException e) {
                Log.i("UserFrament", "json failed");
                e.printStackTrace();

                // On a parse failure the matching id is still reset, so a later pull-to-refresh
                // can start. The refresh path also ends the pull animation.
                if (taskId == userInfoRequestId) {
                    userInfoRequestId = -1;

                } else {
                    refreshRequestId = -1;
                    pullRefreshScrollView.onRefreshComplete();
                }
            }

        }else if(taskId == uploadRequestId) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Keys in uploadItems run from 0 to size minus one, because the map is cleared
                // before each batch and filled by uploadIndex. Looking up by i therefore finds
                // every item.
                for (long i = 0; i < uploadItems.size(); i++) {
                    String url = uploadItems.get(i).url;
                    try {
                        int id = jsonObject.getInt(url);
                        uploadItems.get(i).serverId = id;
                    } catch (JSONException e) {
                        uploadItems.get(i).serverId = 0;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showUploadError("json error");
                return;
            }
            onUploadsFinished();
        }else if(taskId == photoListRequestId){

            try {

                // Album reply: a JSON array of objects with an "image" URL. Only the first three
                // entries are drawn, into pic1 to pic3.
                photoView1= (ImageView) findViewById(R.id.pic1);

                photoView2= (ImageView) findViewById(R.id.pic2);

                photoView3= (ImageView) findViewById(R.id.pic3);

                JSONArray responseObj = new JSONArray(content);


                // Cells with no entry are hidden. For example, a one-entry reply hides pic2 and
                // pic3, and an empty reply hides all three. A reply with three or more entries
                // hides none.
                if (responseObj.length() == 0) {
                    photoView1.setVisibility(View.INVISIBLE);
                    photoView2.setVisibility(View.INVISIBLE);
                    photoView3.setVisibility(View.INVISIBLE);

                }

                if (responseObj.length()==1){
                    photoView2.setVisibility(View.INVISIBLE);
                    photoView3.setVisibility(View.INVISIBLE);

                }
                if (responseObj.length()==2){
                    photoView3.setVisibility(View.INVISIBLE);

                }


                for (int i = 0; i < responseObj.length(); i++) {
                    JSONObject photoObj=(JSONObject) responseObj.get(i);
                    String picUrl=CommonFunction.identity(photoObj.getString("image"));

                    if(i==0){
                        NetFileManager.NetFileResult netFile = AppManager.getInstance().getStorageManager().getNetFile(picUrl, "png", 10, this);
                        if (netFile.path == null) {

                            ImageLoader.getInstance().displayImage(picUrl, photoView1);

                            Log.i("UserActivity", "下载网络图片" + picUrl);

                        } else {

                            String uri = "file://" + netFile.path;

                            ImageLoader.getInstance().displayImage(uri, photoView1);

                            Log.i("UserActivity", "使用本地图片" + netFile.path);

                        }
                    }


                    if(i==1){
                        NetFileManager.NetFileResult netFile = AppManager.getInstance().getStorageManager().getNetFile(picUrl, "png", 10, this);
                        if (netFile.path == null) {

                            ImageLoader.getInstance().displayImage(picUrl, photoView2);

                            Log.i("UserActivity", "下载网络图片" + picUrl);

                        } else {

                            String uri = "file://" + netFile.path;

                            ImageLoader.getInstance().displayImage(uri, photoView2);

                            Log.i("UserActivity", "使用本地图片" + netFile.path);

                        }
                    }

                    if(i==2){
                        NetFileManager.NetFileResult netFile = AppManager.getInstance().getStorageManager().getNetFile(picUrl, "png", 10, this);
                        if (netFile.path == null) {

                            ImageLoader.getInstance().displayImage(picUrl, photoView3);

                            Log.i("UserActivity", "下载网络图片" + picUrl);

                        } else {

                            String uri = "file://" + netFile.path;

                            ImageLoader.getInstance().displayImage(uri, photoView3);

                            Log.i("UserActivity", "使用本地图片" + netFile.path);

                        }
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

       }
    }

    /**
     * Any failed request stops the loading timer and hides the progress bar, including a failed
     * upload post. User-info and refresh failures reset their id so onRefresh can run again, and
     * they end the pull animation.
     */
    @Override
    public void OnNativeHttpRequestError(long taskId, int errCode,
                                         String errmsg) {
        AppManager.getInstance().getLocationHelper().removeEntry(loadingTimerId);
        loadingBar.setVisibility(View.GONE);
        if (taskId == userInfoRequestId) {
            userInfoRequestId = -1;
            pullRefreshScrollView.onRefreshComplete();
        } else if (taskId == refreshRequestId) {
            refreshRequestId = -1;
            pullRefreshScrollView.onRefreshComplete();
        } else if (taskId == uploadRequestId) {
            showUploadError("http error");
        }
    }

    @Override
    public void OnNativeDownCompleted(long taskId) {

    }

    @Override
    public void OnNativeDownError(long taskId, int errCode) {

    }


    /**
     * Grid of the user's photos, rebuilt from the pending list on every refreshPhotoTable call.
     */
    private TableLayout photoTable = null;

    private LoldkWebView detailWebView = null;
    private PullToRefreshScrollView pullRefreshScrollView = null;



    private Button backButton = null;

    private Button shareButton = null;




    /**
     * The JS client gets this activity as its web interface in onCreate, so the SessionStore
     * methods here answer it.
     */
    private LoldkWebJSClient webJsClient = new LoldkWebJSClient();

    private UrlOverrideWebViewClient requestHelper = new UrlOverrideWebViewClient();


    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_frame_layout);
        // The card is built on the activity's content view, so it can find its own child views in
        // the inflated layout.
        card = new ProfileCard(this, findViewById(android.R.id.content));

        topBar = (LinearLayout) findViewById(R.id.user_top_bar);

        shouldLoginFrame = (RelativeLayout) findViewById(R.id.user_should_login_frame);


        loggedInFrame = (LinearLayout) findViewById(R.id.user_logined_frame);


        levelIcon = (ImageView) findViewById(R.id.Imageview_user_level);


        cardSexFrame = (RelativeLayout) findViewById(R.id.user_card_sex);



        constellationText = (TextView) findViewById(R.id.textview_user_xingzuo);
        // The text views first show stored values, with fixed fallbacks when a value is null.
        // refreshPhotoTable repeats the same logic after each user-info reply.
        String zodiac = AppManager.getInstance().getUserDbHelper().userZodiac;
        constellationText.setText(zodiac == null ? "水瓶座" : zodiac);

        loginInfoText = (TextView) findViewById(R.id.textview_user_login_info);
        String loginInfoStr= AppManager.getInstance().getUserDbHelper().userLoginInfo;
        loginInfoText.setText(loginInfoStr == null ? "0km/0分钟前" : loginInfoStr);

        signText = (TextView) findViewById(R.id.textview_user_signinfo);
        String sig = AppManager.getInstance().getUserDbHelper().userSign;

        if (sig == null || sig.length() == 0) {
            signText.setText("点击编辑签名");
        } else {
            signText.setText(sig);
        }
        titleText = (TextView) findViewById(R.id.user_title_text);
        String userName = AppManager.getInstance().getUserDbHelper().userName;
        titleText.setText(userName == null ? "" : userName);

        backButton = (Button) findViewById(R.id.user_detail_titleback);
        backButton.setOnClickListener(this);

        shareButton = (Button) findViewById(R.id.user_detail_tittle_share);
        shareButton.setOnClickListener(this);







        // Uses the same view id as backButton, so both fields point at one button and the listener
        // is set on it twice.
        titleBackButtonAlt = (Button) findViewById(R.id.user_detail_titleback);
        titleBackButtonAlt.setOnClickListener(this);



        // Hidden here, but the same view id is made visible again near the end of onCreate.
        backButton.setVisibility(View.INVISIBLE);

        loadingBar = (ProgressBar) findViewById(R.id.progress_getuserinfo);
        loadingBar.setVisibility(View.INVISIBLE);

        photoTable = (TableLayout) findViewById(R.id.user_photo_table);
        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.user_scrollview);

        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT >= 9) {
            pullRefreshScrollView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        pullRefreshScrollView.setOnRefreshListener(this);


        // Gives the table its single add-photo cell before any user-info reply arrives.
        initPhotoTable();

        detailWebView = (LoldkWebView) findViewById(R.id.userinfo_detail_webView);
        webJsClient.setWebInterface(this);

        Log.i("UserFrament", "onCreateView done");


        // The login frame is shown by default. handleVisibility(false) then swaps frames if a
        // token is stored.
        shouldLoginFrame.setVisibility(View.VISIBLE);
        loggedInFrame.setVisibility(View.INVISIBLE);

        feedList = (XListView) findViewById(R.id.xListView);
        //添加事件监听器
        feedList.setXListViewListener(this);

        // Pull-to-load is enabled, but the XListView callbacks onRefresh and onLoadMore only log.
        feedList.setPullLoadEnable(true);

        feedList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        handleVisibility(false);



        // The album URL is the album API address with the user id appended. Its reply is handled
        // in the photoListRequestId branch.
        requestUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userAlbumApi);
        requestUrl += AppManager.getInstance().getUserDbHelper().userId;

        photoListRequestId = YzCommonNative.getCommon().httpGetRequest(requestUrl, this);



        findViewById(R.id.otherpeopleinfo).setVisibility(View.VISIBLE);
        findViewById(R.id.user_detail_titleback).setVisibility(View.VISIBLE);





        // Starts the card's own loading, separate from the user-info request.
        card.load();



    }


    /**
     * With hidden true, it saves the scroll offset and asks for garbage collection. With hidden
     * false, it chooses the login or profile frame by whether a token is stored. The first time
     * the profile frame is shown, it also starts the progress bar, a timer that calls evict, and
     * the user-info request.
     */
    public void handleVisibility(boolean hidden) {
        if (hidden) {
            if (pullRefreshScrollView.getRefreshableView() != null) {
                lastScrollY = pullRefreshScrollView.getRefreshableView().getScrollY();
            }
            Log.i("UserFrament", "onHiddenChanged hide lasty:" + lastScrollY);
            System.gc();
        } else {

            if (AppManager.getInstance().getUserDbHelper().userToken == null) {
                shouldLoginFrame.setVisibility(View.VISIBLE);
                loggedInFrame.setVisibility(View.INVISIBLE);


            } else {
                shouldLoginFrame.setVisibility(View.INVISIBLE);
                loggedInFrame.setVisibility(View.VISIBLE);
                if (!userInfoLoaded) {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setProgress(0);
                    // The timer id is kept so the completion and error handlers can remove this
                    // entry.
                    loadingTimerId = AppManager.getInstance().getLocationHelper().addEntry(500, this);
                    String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userInfoApi) + AppManager.getInstance().getUserDbHelper().userId;
                    userInfoRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);
                    userInfoLoaded = true;



                }
                Log.i("UserFrament", "onHiddenChanged not hide lasty:" + lastScrollY);
            }

        }
    }



    /**
     * Clicks on the two title buttons are matched by view id. Photo cells have no fixed id, so
     * they fall through to default and are told apart by their integer tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_detail_titleback:
                super.finish();
                break;
            case R.id.user_detail_tittle_share:{



                Intent intent=new Intent();
                intent.setClass(this, AppSettingActivity.class);
                startActivity(intent);

                break;
            }

            default:

                // A view with no tag is ignored. A tag equal to addPhotoTag opens the picker. Any
                // other tag is a 1-based photo index.
                if (v.getTag() == null) {

                } else if ((int) (v.getTag()) == addPhotoTag) {

                    PhotoPickerIntent intent = new PhotoPickerIntent(this);
                    // The picker allows up to six photos, with no camera entry and no GIFs.
                    intent.setPhotoCount(6);

                    intent.setShowCamera(false);

                    intent.setShowGif(false);
                    startActivityForResult(intent, requestPickPhoto);
                } else {
                    int index = (int) (v.getTag());
                    ImageInfo imageInfo = new ImageInfo();
                    int length = AppManager.getInstance().getUserDbHelper().pendingItems.size();
                    for (int i = 0; i < length; ++i) {
                        imageInfo.imageUrls.add(AppManager.getInstance().getUserDbHelper().pendingItems.get(i).content);
                    }
                    imageInfo.title = AppManager.getInstance().getUserDbHelper().userName;
                    imageInfo.imageType = ImageInfo.ImageType.ImageViewActvityInfoType_userImage;
                    // Table tags start at 1 and the pending list starts at 0. For example, tag 3
                    // opens the viewer at position 2.
                    imageInfo.position = index - 1;
                    imageInfo.selectedIndex = Integer.parseInt(AppManager.getInstance().getUserDbHelper().userId);
                    imageInfo.visited = true;

                    Intent intent = new Intent();
                    intent.setClass(this, ImageViewActivity.class);

                    //传输参数
                    Bundle sendData = new Bundle();
                    sendData.putSerializable("info", imageInfo);

                    intent.putExtra("bundle", sendData);
                    startActivityForResult(intent, requestViewImage);
                }


                break;
        }
    }


    @Override
    public boolean onLongClick(View v) {
        return false;
    }


    private ProgressBar loadingBar = null;
    /**
     * Id of the timer entry that drives evict, kept so the entry can be removed when a request
     * finishes.
     */
    private long loadingTimerId = 0;

    //定时器事件
    @Override
    public void evict() {

        // Each timer tick adds 2 to the bar until it reaches 90. Starting from 0, it stops after
        // 45 ticks and waits there until a reply hides it.
        if (loadingBar.getProgress() < 90) {
            loadingBar.incrementProgressBy(2);
        }
    }


    @Override
    public void onDownloadComplete(long taskId, String url, String path) {
    }

    @Override
    public void onDownloadError(long taskId, String url, int errorCode) {
    }

    /**
     * Clears and rebuilds the photo grid from the user store's pending list, and also refreshes
     * the sex icon, zodiac, login info, signature and title from stored values.
     */
    private void refreshPhotoTable(boolean forwardRender) {


        photoTable.removeAllViews();


        if (AppManager.getInstance().getUserDbHelper().userSex.equals("男")) {


            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(R.drawable.userinfo_card_male);

            Drawable drawable=getBaseContext().getResources().getDrawable(R.drawable.userinfo_card_male_bg);
            cardSexFrame.setBackgroundDrawable(drawable);

        } else if (AppManager.getInstance().getUserDbHelper().userSex.equals("女")) {

            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(R.drawable.userinfo_card_female);

            Drawable drawable=getBaseContext().getResources().getDrawable(R.drawable.userinfo_card_female_bg);
            cardSexFrame.setBackgroundDrawable(drawable);

        } else {
            levelIcon.setVisibility(View.GONE);
        }

        String zodiac = AppManager.getInstance().getUserDbHelper().userZodiac;
        constellationText.setText(zodiac == null ? "水瓶座" : zodiac);

        String loginInfoStr= AppManager.getInstance().getUserDbHelper().userLoginInfo;
        loginInfoText.setText(loginInfoStr == null ? "0km/0分钟前" : loginInfoStr);

        String sig = AppManager.getInstance().getUserDbHelper().userSign;

        if (sig == null || sig.length() == 0) {
            signText.setText("点击编辑签名");
        } else {
            signText.setText(sig);
        }


        String userName = AppManager.getInstance().getUserDbHelper().userName;
        titleText.setText(userName == null ? "" : userName);

        // One extra cell is counted for the add slot, and at most two rows of four are shown. For
        // example, 5 photos give photoCount 6 and 2 rows; photos is capped to 6, so tags 1 to 5
        // show photos, tag 6 is the add slot, and cells 7 and 8 are invisible. With 10 photos,
        // photoCount is 11 and rows are capped at 2; photos becomes 8, so only 7 photos show and
        // cell 8 is the add slot.
        int photoCount = AppManager.getInstance().getUserDbHelper().pendingItems.size() + 1;
        int photoRow = ((photoCount - 1) / 4) + 1;
        if (photoRow > 2) {
            photoRow = 2;
        }
        int photos = photoRow * 4;
        if (photos > photoCount) {
            photos = photoCount;
        }
        // The add cell's tag equals photos, which is how onClick recognises it after a rebuild.
        addPhotoTag = photos;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = (dm.widthPixels) / 4;
        Log.i("UserFrament", "inittable width:" + width);
        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, width * photoRow);
        photoTable.setLayoutParams(tableLayoutParams);
        for (int i = 0; i < photoRow; ++i) {
            TableRow row = new TableRow(this);

            ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, width);
            row.setLayoutParams(rowParams);
            for (int j = 1; j <= 4; ++j) {

                LinearLayout lly = new LinearLayout(this);
                lly.setPadding(4,8,4,8);



                NetImageView view = new NetImageView(this);

                view.setPadding(0,0,0,0);

                view.setScaleType(ImageView.ScaleType.CENTER_CROP);



                lly.addView(view);
                row.addView(lly, width, width);
                // Cell indexes are 1-based, running from 1 to 4 in the first row and from 5 to 8
                // in the second.
                int index = i * 4 + j;


                if (index < photos) {
                    view.setVisibility(View.VISIBLE);
                    view.setTag(index);
                    view.setOnClickListener(this);
                    // A cell with tag index shows pending item index minus 1, matching the offset
                    // used by onClick.
                    view.setImageNetResource(AppManager.getInstance().getUserDbHelper().pendingItems.get(index - 1).content);
                    view.setLongClickable(true);
                } else if(index==photos) {
                    view.setImageResource(R.drawable.uploading);
                    view.setTag(index);
                    view.setOnClickListener(this);
                    view.setVisibility(View.VISIBLE);
                }else{
                    view.setVisibility(View.INVISIBLE);

                }
            }

            photoTable.addView(row);
        }
    }

    /**
     * Only results with RESULT_OK are handled. Request code 1 is separate from the codes below:
     * the chosen file's path is passed to compressImageToJpeg at quality 80 and logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK && requestCode == 1) {
                String path = MediaUtils.getFilePath(intent, UserActivity.this);
                Log.i("UserFrament", "choose file:" + path);
                CommonFunction.compressImageToJpeg(path, 80);

                Log.i("UserFrament", "choose1 file:" + path);
            }
            if (requestCode == requestPickPhoto){


                if (intent != null && intent.getExtras() != null) {
                    // A non-empty selection starts a new batch. The dialog opens, items from the
                    // previous batch are dropped, the index returns to 0, and the first upload
                    // starts.
                    selectedPhotos = intent.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                        showUploadDialog();
                        uploadItems.clear();
                        uploadIndex = 0;
                        uploadNextPhoto();
                    }
                }



            }


            else if (requestCode == requestViewImage) {
                // Redraws the grid from the pending list after the image viewer returns.
                refreshPhotoTable(false);
            } else if (requestCode == card.requestEditInfo) {

                // After profile editing, the profile is fetched again under refreshRequestId, so
                // the reply takes the refresh path, including onRefreshComplete.
                String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userInfoApi) + AppManager.getInstance().getUserDbHelper().userId;
                refreshRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);


            }else if (requestCode == requestOther){


            }
        }
    }

    /**
     * Uploads the photo at uploadIndex, or, once every photo has been uploaded, posts their
     * metadata. Each upload's completion callback advances the index and calls this method again,
     * so uploads run one at a time in picker order.
     */
    private void uploadNextPhoto() {
        if (uploadIndex < selectedPhotos.size()) {
            Log.i("UserFrament", "choose pic index:" + uploadIndex + " path:" + selectedPhotos.get(uploadIndex));
            String path = selectedPhotos.get(uploadIndex);
            // Each upload gets a fresh "image_" plus UUID alias in the userimage directory of the
            // yzres namespace.
            String uuid = "image_" + StringUtils.getUUID();
            UploadOptions fileOptions;
            fileOptions = new UploadOptions.Builder()
                    .dir("userimage")
                    .aliases(uuid)
                    .build();

            final MediaService mediaService = LoldkApplication.mediaService;
            // Without a media service the batch ends with the error toast.
            if (mediaService == null) {
                showUploadError("无法上传");
                return;
            }
            UploadItem item = new UploadItem();
            item.localPath = path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding with inJustDecodeBounds fills in only the image width and height, without
            // loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.localPath, options);
            item.height = options.outHeight;
            item.width = options.outWidth;
            File imageFile = new File(item.localPath);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(imageFile);
                // The byte count reported by available() is used as the original file size. If
                // opening the file fails, the batch ends with the error toast.
                item.fileSize = fis.available();
            } catch (IOException e) {
                showUploadError("other error");
                e.printStackTrace();
                return;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The photo is recompressed to JPEG at quality 100, and whichever is smaller is
            // uploaded. For example, a 3000 KB original that compresses to 1200 KB is sent as the
            // new bytes; if the JPEG is not smaller, the original file is sent instead.
            byte[] newbytes = CommonFunction.compressImageToJpeg(path, 100);
            Log.i("UserFrament", "compress  olderSize:" + item.fileSize / 1024 + " kb" + "    newSize:" + newbytes.length / 1024 + "  kb");
            if (item.fileSize > newbytes.length) {
                uploadTaskId = mediaService.upload(newbytes, uuid, "yzres", fileOptions, this);
                Log.i("UserFrament", "use new");
            } else {
                Log.i("UserFrament", "use old");
                uploadTaskId = mediaService.upload(new File(path), "yzres", fileOptions, this);

            }
            // Stored under the current index, which is the key onUploadComplete reads to fill in
            // the URL.
            uploadItems.put(uploadIndex,item);
        } else {
            submitUploadInfo();
        }
    }

    /**
     * Closes the dialog, then adds to the pending list only those items the server gave a non-zero
     * id, and redraws the grid. The success toast shows whenever the server reply parsed, even if
     * some photos were left out.
     */
    private void onUploadsFinished() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingText = null;
        }

        Toast.makeText(UserActivity.this, "上传图片成功！", Toast.LENGTH_SHORT).show();

        for (int i = 0; i < uploadItems.size(); ++i) {
            UploadItem item = uploadItems.get(i);
            if (item.serverId != 0) {
                AppManager.getInstance().getUserDbHelper().addPendingItem(item.width, item.height, item.url, item.serverId, true);
            }
        }
        refreshPhotoTable(false);
    }

    /**
     * Closes the upload dialog if it is open and shows the failure toast. No further photos in the
     * batch are uploaded.
     */
    private void showUploadError(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingText = null;
        }
        Toast.makeText(UserActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog and its text view are kept in fields so that every finishing path (success,
     * error, cancel) can dismiss them and clear the references.
     */
    public void showUploadDialog() {
        loadingDialog = new Dialog(this, R.style.loadingdialogtheme);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_loading_layout, null);
        loadingText = (TextView) v.findViewById(R.id.loading_text);
        loadingText.setText("正在上传图片...");

        loadingDialog.setContentView(v);
        loadingDialog.show();
    }

    /**
     * Posts one JSON object per uploaded photo, in index order, with its width, height, original
     * size and uploaded URL. The server's reply maps each URL to a photo id. A JSONException here
     * is only logged, and no request is sent.
     */
    private void submitUploadInfo() {
        JSONArray photos = new JSONArray();
        try {
            for (int i = 0; i < uploadItems.size(); ++i) {
                UploadItem item = uploadItems.get(i);
                JSONObject photo = new JSONObject();
                photo.put("width", item.width);
                photo.put("height", item.height);
                photo.put("size", item.fileSize);
                photo.put("uri", item.url);
                photos.put(photo);
            }
            String requestUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().uploadPhotosApi);
            uploadRequestId = YzCommonNative.getCommon().httpPostRequest(requestUrl, photos.toString(), this, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled upload closes the dialog without a toast, and the remaining photos are not
     * uploaded.
     */
    @Override
    public void onUploadCancelled(UploadTask taskInfo) {
        Log.i("RegisterActivity", "---上传取消---");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingText = null;
        }
    }

    @Override
    public void onRefresh() {
        Log.d("HotTopicActivity", "刷新了");
    }

    @Override
    public void onLoadMore() {
        Log.d("HotTopicActivity", "我点击了加载更多");
    }

    @Override
    public void onUploadComplete(UploadTask taskInfo) {
        Log.i("RegisterActivity", "---上传成功---URL:" + taskInfo.getResult().url);
        // The uploaded URL is stored on the current item before the index moves on. If no item is
        // stored under the current index, the chain stops here.
        UploadItem item = uploadItems.get(uploadIndex);
        if (item != null) {
            item.url = taskInfo.getResult().url;
            ++uploadIndex;
            uploadNextPhoto();
        }
    }

    @Override
    public void onUploadFailed(UploadTask taskInfo, FailReason failReason) {
        Log.i("UserFrament", "---上传失败---:" + failReason.getMessage());
        // A failed upload ends the batch: the error toast shows, and uploads stop at this photo.
        showUploadError(failReason.getMessage());
    }


    @Override
    public void onUploading(UploadTask taskInfo) {
        Log.i("RegisterActivity", "---上传中---已上传大小：" + taskInfo.getCurrent() + " 总文件大小：" + taskInfo.getTotal());
    }

    /**
     * A new refresh starts only when neither the initial load nor a previous refresh is pending;
     * otherwise onRefreshComplete() is called on the pull view straight away. The game and rank
     * requests are re-sent too, and that replaces their ids.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // Besides the guard described above, a new refresh restarts the progress bar and its timer
        // in the same way as the first load in handleVisibility.
        if (refreshRequestId == -1 && -1 == userInfoRequestId) {


            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setProgress(0);
            loadingTimerId = AppManager.getInstance().getLocationHelper().addEntry(500, this);
            String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().userInfoApi) + AppManager.getInstance().getUserDbHelper().userId;
            refreshRequestId = YzCommonNative.getCommon().httpGetRequest(url, this);


            card.load();

        } else {
            pullRefreshScrollView.onRefreshComplete();
        }

    }

    @Override
    public String getValue(String key, String defValue) {
        return null;
    }

    /**
     * Returns the last game page URL built in the card's onClick, which is null until the game
     * info view is tapped.
     */
    @Override
    public String getToken() {
        return card.gameInfoUrl;
    }

    /**
     * Per-photo upload record. Size fields come from the local file, url is filled when the upload
     * completes, and serverId comes from the server's reply, with 0 meaning the photo is skipped.
     */
    private class UploadItem
    {
        public int height = 0;
        public int width = 0;
        public long fileSize = 0;
        public String url = null;
        public String localPath = null;
        public int serverId = 0;
    }


    XListView feedList = null;


    private Button titleBackButtonAlt = null;


    private RelativeLayout cardSexFrame=null;

    private String requestUrl = null;
    /**
     * Paths returned by the photo picker for the current batch, read in order by uploadNextPhoto.
     */
    private ArrayList<String> selectedPhotos = null;


    private long photoListRequestId = -1;


    /**
     * The three album cells pic1 to pic3, looked up again each time an album reply arrives.
     */
    private ImageView photoView1=null;
    private ImageView photoView2=null;

    private ImageView photoView3=null;



    final int pageSize=20;

    final int loadMoreCount=20;



    /**
     * Upload records keyed by their position in selectedPhotos, and cleared at the start of each
     * batch.
     */
    private LongSparseArray<UploadItem> uploadItems = new LongSparseArray<UploadItem>();

}
