package com.fenvotro.yuezan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendafen.yuezan.R;
import com.fenvotro.common.AppJumper;
import com.fenvotro.common.RoundImageView;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.GuideManager;
import com.fenvotro.core.LocationHelper;
import com.fenvotro.discovery.DisplayUtils;
import com.fenvotro.discovery.FeedsCreateActivity;
import com.fenvotro.discovery.UserEventsActivity;
import com.fenvotro.imdefine.ImPushManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import guide.view.highlight.ItemLoader;

import java.util.ArrayList;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.EditPhotoActivity;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class LoldkMainActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, LocationHelper.EvictionCallback, ImPushManager.FocusListener,ImPushManager.FollowListener,
        ImPushManager.GreatListener, ImPushManager.HelloListener, ImPushManager.CommonMessageListener {
    private static final int REQUEST_CREATE_FROM_CAMERA = 999;

    private static final int REQUEST_CROP_IMAGE = 1000;
    private static final int REQUEST_PICK_PHOTOS = 1001;
    private static final int REQUEST_FEEDS_CREATE = 990;


    private Fragment[] fragments;
    private int currentIndex = 0;

    private RoundImageView createFeedsButton = null;
    private ImageView createFromPhotoButton = null;
    private ImageView createFromCameraButton = null;


    private FrameLayout fragmentMask = null;


    private ImageView noticePoint = null;
    private TextView noticeCount = null;

    private long imListenerId = -1;

    private boolean createMenuOpen = false;



    private RadioButton discoveryRadio = null;
    private RadioButton mineRadio = null;

    private ItemLoader discoveryGuide = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initXgPush();

        setContentView(R.layout.activity_main_layout);

        initTabs();

        noticePoint = (ImageView) findViewById(R.id.notice_point);
        ImageLoader.getInstance().displayImage("drawable://2130838149", noticePoint);

        noticeCount = (TextView) findViewById(R.id.notice_count);
        noticeCount.setText("99+");

        int screenWidth = DisplayUtils.getScreenWidth(this);

        // Both badges sit one fifth of the screen width in from the right, plus a small dp offset.
        // On a 1080 px wide screen at density 3: 216 + 30 = 246 px for the count and 216 + 36 =
        // 252 px for the dot.
        int noticeCountRightMargin = (int) (screenWidth / 5) + DisplayUtils.dip2px(this, 10);
        int noticePointRightMargin = (int) (screenWidth / 5) + DisplayUtils.dip2px(this, 12);

        FrameLayout.LayoutParams noticePointParams = (FrameLayout.LayoutParams) noticePoint.getLayoutParams();
        noticePointParams.rightMargin = noticePointRightMargin;
        noticePoint.setLayoutParams(noticePointParams);

        FrameLayout.LayoutParams noticeCountParams = (FrameLayout.LayoutParams) noticeCount.getLayoutParams();
        noticeCountParams.rightMargin = noticeCountRightMargin;
        noticeCount.setLayoutParams(noticeCountParams);

        // Both badges start hidden and only appear through showUnreadCount or showNoticePoint.
        noticeCount.setVisibility(View.GONE);
        noticePoint.setVisibility(View.GONE);


        // This activity becomes the single receiver for each IM callback slot, replacing whatever
        // was set there before.
        AppManager.getInstance().getImCenter().commonListener = this;
        AppManager.getInstance().getImCenter().greatListener = this;
        AppManager.getInstance().getImCenter().followListener = this;
        AppManager.getInstance().getImCenter().helloListener = this;
        AppManager.getInstance().getImCenter().focusListener = this;
        //业务相关
        if (AppManager.getInstance().getImManager().conversations != null) {
            int unreadCount = AppManager.getInstance().getImManager().conversations.getUnreadCount();
            if (unreadCount != 0) {
                showUnreadCount(unreadCount);
            }
            if (AppManager.getInstance().getImCenter().hasUnread()) {

                showNoticePoint();
            }
        }


        // The returned id is the only handle for removing this entry in onDestroy.
        imListenerId = AppManager.getInstance().getLocationHelper().addEntry(1000, this);

        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                // When the activity is recreated, the fragment manager brings back the fragments
                // added earlier, so they are not added again. This return also skips all the setup
                // below it.
                return;
            }

            NewsFragment newsFragment = new NewsFragment();
            newsFragment.setCategory("咨询");
            newsFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newsFragment).commit();


            Fragment conversationFragment = AppManager.getInstance().getImManager().conversations.getConversationFragment();
            conversationFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, conversationFragment).commit();


            SnsTabFragment snsFragment = new SnsTabFragment();
            snsFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, snsFragment).commit();


            UserFragment mineFragment = new UserFragment();
            mineFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mineFragment).commit();

            // Array slots match the tab buttons radio_button0..3 and currentIndex. The order
            // differs from the add order above: slot 1 is the sns tab and slot 2 is the
            // conversation tab.
            fragments = new Fragment[4];
            fragments[0] = newsFragment;
            fragments[1] = snsFragment;
            fragments[2] = conversationFragment;
            fragments[3] = mineFragment;

            FragmentManager fm = getSupportFragmentManager();
            // Only slot 0 starts visible. The other three stay added but hidden, so switching tabs
            // keeps their state.
            fm.beginTransaction().hide(fragments[1]).hide(fragments[2]).hide(fragments[3]).show(fragments[0]).commit();
            currentIndex = 0;
            AppManager.getInstance().mode = currentIndex;
        }

        createFeedsButton = (RoundImageView) findViewById(R.id.create_feeds);
        // The create button is a square of one seventh of the screen width plus 8 dp. At 1080 px
        // wide and density 3: (int)154.28 + 24 = 178 px.
        int  buttonHeight=(int)(DisplayUtils.getScreenWidth(this)/7f)+DisplayUtils.dip2px(this,8);
        RelativeLayout.LayoutParams createFeedParams=(RelativeLayout.LayoutParams)createFeedsButton.getLayoutParams();
        createFeedParams.height=buttonHeight;
        createFeedParams.width=buttonHeight;
        createFeedsButton.setLayoutParams(createFeedParams);
        ImageLoader.getInstance().displayImage("drawable://2130838187", createFeedsButton);
        createFeedsButton.setOnClickListener(this);


        createFromPhotoButton = (ImageView) findViewById(R.id.main_createfromphoto);
        createFromPhotoButton.setOnClickListener(this);
        RelativeLayout.LayoutParams createFromPhotoButtonParams=(RelativeLayout.LayoutParams)createFromPhotoButton.getLayoutParams();
        // The photo and camera buttons sit 3/4 of the button size to either side and one button
        // size up. With a 178 px button that is 133 px sideways and 178 px up.
        createFromPhotoButtonParams.rightMargin=(int)(buttonHeight*3f/4);
        createFromPhotoButtonParams.bottomMargin=buttonHeight;
        createFromPhotoButton.setLayoutParams(createFromPhotoButtonParams);
        ImageLoader.getInstance().displayImage("drawable://2130838239", createFromPhotoButton);



        createFromCameraButton = (ImageView) findViewById(R.id.main_createfromcamera);
        createFromCameraButton.setOnClickListener(this);
        RelativeLayout.LayoutParams createFromCameraParams=(RelativeLayout.LayoutParams)createFromCameraButton.getLayoutParams();
        createFromCameraParams.leftMargin=(int)(buttonHeight*3f/4);
        createFromCameraParams.bottomMargin=buttonHeight;
        createFromCameraButton.setLayoutParams(createFromCameraParams);
        ImageLoader.getInstance().displayImage("drawable://2130838238", createFromCameraButton);



        fragmentMask = (FrameLayout) findViewById(R.id.fragment_mask);
        fragmentMask.setOnClickListener(this);
        // The create menu always starts closed, so the mask and both side buttons start hidden.
        createMenuOpen = false;
        updateFragmentMask();


        AppManager.getInstance().getAppRouter().addActivity(this);


        // A pending route is run once, then cleared so a later onCreate does not jump again.
        if (AppManager.getInstance().getAppRouter().url != null) {
            AppJumper jumper = new AppJumper(this, AppManager.getInstance().getAppRouter().url, AppManager.getInstance().getAppRouter().title);
            jumper.doJump();
            AppManager.getInstance().getAppRouter().url = null;
            AppManager.getInstance().getAppRouter().title = null;
        }

    }

    private void initXgPush() {

        XGPushConfig.enableDebug(this.getApplicationContext(), true);
        // 1.getApplicationContext()：当前应用的全局Context，不要用getContext()或getBaseContext()等局部
        // ，避免context生命周期错误
        // 注册调用如下：
        Log.i("TPush", "push init start:" + AppManager.getInstance().getUserDbHelper().userId);

        // Both callbacks only log. Registration failure does not stop the activity from starting.
        XGPushManager.registerPush(this, AppManager.getInstance().getUserDbHelper().userId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy with the id returned by addEntry in onCreate.
        AppManager.getInstance().getLocationHelper().removeEntry(imListenerId);
        super.onDestroy();
    }

    /**
     * The mask takes clicks only while the menu is open. Tapping it over the fragments closes the
     * menu, see the fragment_mask case in onClick.
     */
    private void updateFragmentMask() {
        if (createMenuOpen) {
            fragmentMask.setVisibility(View.VISIBLE);
            fragmentMask.setClickable(true);
            createFromPhotoButton.setVisibility(View.VISIBLE);
            createFromCameraButton.setVisibility(View.VISIBLE);
        } else {
            fragmentMask.setVisibility(View.GONE);
            fragmentMask.setClickable(false);
            createFromPhotoButton.setVisibility(View.GONE);
            createFromCameraButton.setVisibility(View.GONE);
        }
    }

    protected void initTabs() {
        bindRadioButton(R.id.radio_button0);
        discoveryRadio = bindRadioButton(R.id.radio_button1);
        bindRadioButton(R.id.radio_button2);
        mineRadio = bindRadioButton(R.id.radio_button3);


        // A null result means no discovery tip is shown. Tapping the tip's target clicks the tab
        // itself, so the tab switch runs through onCheckedChanged.
        discoveryGuide = AppManager.getInstance().getActionManager().showTipAt(GuideManager.GuideType.start_discovery, this, R.id.radio_button1);

        if (discoveryGuide != null) {
            discoveryGuide.setLoaderListener(new ItemLoader.LoaderListener() {
                @Override
                public void onClick() {
                    discoveryRadio.performClick();
                }
            });
            discoveryGuide.show();
        }

    }

    public void showMineGuide() {
        // Drops the discovery tip reference before the mine tip is shown.
        discoveryGuide = null;
        ItemLoader startMine = AppManager.getInstance().getActionManager().showTipAt(GuideManager.GuideType.start_mine, this, R.id.radio_button3);
        if (startMine != null) {
            startMine.setLoaderListener(new ItemLoader.LoaderListener() {
                @Override
                public void onClick() {
                    mineRadio.performClick();
                }
            });
            startMine.show();
        }
    }

    protected RadioButton bindRadioButton(int id) {
        RadioButton rb = (RadioButton) findViewById(id);
        rb.setOnCheckedChangeListener(this);
        return rb;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A radio group also reports the button being unchecked. Only the newly checked button
        // switches the fragment.
        if (isChecked) {
            // Each case hides the other three slots and shows one. AppManager.mode always mirrors
            // currentIndex.
            switch (buttonView.getId()) {
                case R.id.radio_button0:
                    Log.i("onCheckChange", "press one");
                    FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction().hide(fragments[1]).hide(fragments[2]).hide(fragments[3]).show(fragments[0]).commit();
                    currentIndex = 0;
                    AppManager.getInstance().mode = currentIndex;
                    break;

                case R.id.radio_button1:
                    Log.i("onCheckChange", "press two");
                    fm = getSupportFragmentManager();
                    fm.beginTransaction().hide(fragments[0]).hide(fragments[2]).hide(fragments[3]).show(fragments[1]).commit();
                    currentIndex = 1;
                    AppManager.getInstance().mode = currentIndex;
                    break;
                case R.id.radio_button2:
                    Log.i("onCheckChange", "press three");
                    fm = getSupportFragmentManager();
                    fm.beginTransaction().hide(fragments[1]).hide(fragments[0]).hide(fragments[3]).show(fragments[2]).commit();
                    currentIndex = 2;
                    // Opening the conversation tab clears the dot, and showNoticePoint keeps it
                    // hidden while this tab is current.
                    hideNoticePoint();
                    AppManager.getInstance().mode = currentIndex;
                    break;
                case R.id.radio_button3:
                    Log.i("onCheckChange", "press four");
                    fm = getSupportFragmentManager();
                    fm.beginTransaction().hide(fragments[1]).hide(fragments[2]).hide(fragments[0]).show(fragments[3]).commit();
                    currentIndex = 3;
                    AppManager.getInstance().mode = currentIndex;
                    break;
            }

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Paired with onPause for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CREATE_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                handleCameraResult(data);
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == RESULT_OK) {
                startFeedsCreate(data);
            }
        } else if (requestCode == REQUEST_PICK_PHOTOS) {
            if (resultCode == RESULT_OK) {
                handlePickedPhotos(data);
            }
        } else if (requestCode == 991) {
            showMineGuide();
        } else if (requestCode == REQUEST_FEEDS_CREATE) {
            if (resultCode == RESULT_OK) {
                // When the feed screen returns true under "result", the user's own events page
                // opens.
                boolean deleted = data.getBooleanExtra("result", false);
                if (deleted) {
                    Intent intent = new Intent(this, UserEventsActivity.class);
                    intent.putExtra("isSelf", true);
                    startActivity(intent);
                }
            }
        } else {

            // Any other request code goes to the fragment of the current tab.
            fragments[currentIndex].onActivityResult(requestCode, resultCode, data);
        }
    }

    protected long lastBackPressTime = 0;
    protected long backPressInterval = 3000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long nowtime = System.currentTimeMillis();
            Log.i("back", "back time:" + nowtime + " lastbacktime:" + lastBackPressTime);
            // A second back press within backPressInterval (3000 ms) exits. For example, a press
            // at t+2000 exits, while one at t+3500 only restarts the window and shows the toast
            // again. Because lastBackPressTime starts at 0, the first press always shows the
            // toast.
            if (nowtime - lastBackPressTime < backPressInterval) {
                AppManager.getInstance().getAppRouter().finishAllActivities();
            } else {
                lastBackPressTime = nowtime;
                Toast.makeText(this, "再次点击返回，退出应用！", Toast.LENGTH_SHORT).show();
            }

        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_feeds:
                // The create button toggles the menu, and every other branch closes it.
                createMenuOpen = !createMenuOpen;
                updateFragmentMask();
                break;
            case R.id.main_createfromcamera:
                // If the permission check fails, the menu is closed and nothing is launched.
                if (!PermissionUtil.checkCameraPermission(this)) {
                    createMenuOpen = false;
                    updateFragmentMask();
                    return;
                }
                createMenuOpen = false;
                updateFragmentMask();
                openCamera();
                break;
            case R.id.main_createfromphoto:
                if (!PermissionUtil.checkStoragePermission(this)) {
                    createMenuOpen = false;
                    updateFragmentMask();
                    return;
                }
                createMenuOpen = false;
                updateFragmentMask();
                pickPhotos();

                break;
            case R.id.fragment_mask:
                createMenuOpen = false;
                updateFragmentMask();
                break;
        }
    }

    private void openCamera() {
        Log.i("LoldkMainActivity", "createFeedsFromCamera");
        // From API 11 the in-app square camera is used; older devices use the system capture
        // intent. Both return under REQUEST_CREATE_FROM_CAMERA.
        if (Build.VERSION.SDK_INT >= 11) {
            Intent intent1 = new Intent();
            intent1.setClass(LoldkMainActivity.this, CameraActivity.class);
            startActivityForResult(intent1, REQUEST_CREATE_FROM_CAMERA);
        } else {
            Intent intent1 = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent1, REQUEST_CREATE_FROM_CAMERA);
        }

    }

    private void pickPhotos() {
        Log.i("LoldkMainActivity", "createFeedsFromPhotos");
        PhotoPickerIntent intent = new PhotoPickerIntent(LoldkMainActivity.this);
        // Only one photo can be picked, which matches handlePickedPhotos reading just the first
        // entry.
        intent.setPhotoCount(1);
        intent.setShowCamera(false);
        intent.setShowGif(false);
        startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }


    private void handleCameraResult(Intent result) {
        String savedImage = null;
        // A result carrying a data URI goes straight to feed creation with no crop step. Otherwise
        // the bitmap in the "data" extra is saved, recycled and then sent to crop.
        if (result.getData() != null) {
            startFeedsCreate(result);
        } else {
            Bundle extras = result.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                if (photo != null) {
                    savedImage = AppManager.getInstance().getStorageManager().saveBitmap(photo);
                    if (savedImage != null) {
                        Log.i("LoldkMainActivity", "onFeedsPictureCallBack uri:" + savedImage);
                    }
                    photo.recycle();
                }
                System.gc();
            }
            // If no bitmap came back or saving it failed, nothing further happens.
            if (savedImage != null) {
                imagePath = savedImage;
                cropImage(imagePath, 200, 200, REQUEST_CROP_IMAGE);
            }
        }
    }

    private String imagePath = "";

    private void cropImage(String imagePath, int outputX, int outputY, int requestCode) {
        Log.i("LoldkMainActivity", "cropImageUri:" + imagePath);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("imagepath", imagePath);
        // EditPhotoActivity receives the path and a 20 dp cover height. Its result returns under
        // the given request code.
        bundle.putInt("coverheight", DisplayUtils.dip2px(this, 20));

        intent.putExtra("bundle", bundle);
        intent.setClass(this, EditPhotoActivity.class);

        startActivityForResult(intent, requestCode);
    }

    private void startFeedsCreate(Intent data) {

        Uri outputUri = data.getData();

        String uri = AppManager.getInstance().getStorageManager().getPathFromUri(this, outputUri);
        Log.i("LoldkMainActivity", "startFeedsCreate uri:" + uri);

        // The crop rectangle comes back as float extras, each defaulting to 0 when absent. The
        // value read from "bottom" is passed on unchanged as "bottom".
        float left = data.getFloatExtra("left", 0);
        float top = data.getFloatExtra("top", 0);
        float right = data.getFloatExtra("right", 0);
        float height = data.getFloatExtra("bottom", 0);

        Log.i("imagedebug", "startFeedsCreate left:" + left);
        Log.i("imagedebug", "startFeedsCreate top:" + top);
        Log.i("imagedebug", "startFeedsCreate right:" + right);
        Log.i("imagedebug", "startFeedsCreate height:" + height);


        Intent intent = new Intent();
        intent.setClass(LoldkMainActivity.this, FeedsCreateActivity.class);
        Bundle bundle = new Bundle();
        // These keys must match what FeedsCreateActivity reads. "themename" carries the
        // four-letter text "null", not a null value.
        bundle.putString("imgge", uri);
        bundle.putString("themename", "null");
        bundle.putFloat("left", left);
        bundle.putFloat("top", top);
        bundle.putFloat("right", right);
        bundle.putFloat("bottom", height);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, REQUEST_FEEDS_CREATE);
    }

    private void handlePickedPhotos(Intent data) {
        // A missing intent, missing extras or an empty selection all leave the flow silently.
        if ((data != null) && (data.getExtras() != null)) {
            ArrayList<String> result = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if ((result != null) && (!result.isEmpty())) {
                String imgUrl = result.get(0);
                imagePath = imgUrl;
                cropImage(imagePath, 200, 200, REQUEST_CROP_IMAGE);
            }
        }
    }

    private void hideNoticePoint() {
        noticePoint.setVisibility(View.GONE);
    }

    private void showNoticePoint() {
        // The dot shows only while the number badge is hidden and the conversation tab (slot 2) is
        // not current.
        if (noticeCount.getVisibility() == View.GONE) {
            if (currentIndex != 2) {
                noticePoint.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showUnreadCount(int unreadcount) {
        // Counts are shown as the plain number; this call never writes "99+".
        noticeCount.setVisibility(View.VISIBLE);
        noticeCount.setText(String.valueOf(unreadcount));
    }

    /**
     * Eviction from the location helper is received but ignored.
     */
    @Override
    public void evict() {
    }

    @Override
    public void onFollowChanged() {

        showNoticePoint();
    }

    @Override
    public void onGreatChanged() {

        showNoticePoint();
    }

    @Override
    public void onHelloChanged() {

        showNoticePoint();
    }

    @Override
    public void onFocusChanged() {
        showNoticePoint();
    }

    @Override
    public void onCommonMessage() {
        // If conversations is null, the badge is left as it is.
        if (AppManager.getInstance().getImManager().conversations != null) {
            int unreadCount = AppManager.getInstance().getImManager().conversations.getUnreadCount();
            if (unreadCount != 0) {
                showUnreadCount(unreadCount);
            } else {
                // A zero unread count hides the badge instead of showing 0.
                noticeCount.setVisibility(View.GONE);
            }
        }
        // Every common message starts an IM login while not logged in.
        if (!AppManager.getInstance().getImManager().loggedIn) {
            Log.i("XddImManager", "start im login1");
            AppManager.getInstance().getImManager().login();
        }
    }
}
