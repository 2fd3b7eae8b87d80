/*
 * Shows a full-screen splash page, then routes the user onward. onCreate reads any push-click
 * payload, restores the stored login token, requests the API list and starts a SplashTimer thread.
 * After about 1.5 seconds the timer posts message 1 to WelcomeHandler, which calls navigateNext on
 * the main thread; a tap on the open button instead stops the timer and calls navigateNext
 * directly. navigateNext first checks the link manager's version values and may stop at an update
 * dialog; otherwise it starts the link pager, login or main activity and pops this activity from
 * the router.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LinkManager.ImageKey;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoldkWelcomeActivity extends Activity implements View.OnClickListener, YzCommonEvent {

    private Button        openButton;
    /**
     * Never set true in this class, so onCreate always hides the open button.
     */
    private boolean       showOpenButton = false;
    /**
     * Set in onCreate from whether the stored user info is complete; navigateNext reads it to
     * decide whether to start the IM login.
     */
    private boolean       loggedIn       = false;

    private Thread timerThread = null;

    /**
     * Kept as a field so onClick can stop the same timer instance that timerThread is looping in.
     */
    private SplashTimer splashTimer = null;

    private RelativeLayout rootLayout = null;

    /**
     * Created in onCreate and shown by navigateNext when the server's minimum version is above
     * this build's version 2.
     */
    com.flyco.dialog.widget.NormalDialog updateDialog  = null;

    /**
     * Left button of the update dialog: dismisses it and ends the whole process, so the user
     * cannot go past the splash page on an outdated build.
     */
    private com.flyco.dialog.listener.OnBtnClickL exitListener = new com.flyco.dialog.listener.OnBtnClickL() {
        @Override
        public void onBtnClick() 
        {
            updateDialog.dismiss();
            System.exit(0);
        }
    };

    /**
     * Right button opens updateUrl through ACTION_VIEW; the dialog is not dismissed, so the splash
     * page stays behind it.
     */
    private com.flyco.dialog.listener.OnBtnClickL downloadListener = new com.flyco.dialog.listener.OnBtnClickL() {
        @Override
        public void onBtnClick() 
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(updateUrl);
            intent.setData(content_url);
            startActivity(intent);
        }
    };

    /**
     * Filled by navigateNext from the link manager, and the dialog is only shown after a null
     * check on it, so downloadListener reads a non-null URL.
     */
    private String updateUrl = null;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns the notification click that launched this activity, or null when it was started
        // normally.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        Log.d("TPush", "onResumeXGPushClickedResult:" + click);
        if (click != null){
            String custom = click.getCustomContent();
            // Custom content is JSON with jump and title keys. If other activities sit below this
            // one, the jump runs at once and the splash is skipped; as task root, it is stored
            // with setPendingJump and the splash continues.
            if (custom.length() > 0){
                try {
                    JSONObject json = new JSONObject(custom);
                    String json_jump = json.getString("jump");
                    String json_title = json.getString("title");
                    if (!this.isTaskRoot())
                    {    
                        AppManager.getInstance().getAppRouter().jumpNow(json_jump,json_title);
                        this.finish();
                        return;
                    }
                    AppManager.getInstance().getAppRouter().setPendingJump(json_jump,json_title);
                }
                catch( JSONException e){
                    e.printStackTrace();
                }
            }
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // Automatic activity timing is off; page time is recorded by hand through onPageStart and
        // onPageEnd in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(false);
        setContentView(R.layout.activity_welcome_layout);
        this.openButton = (Button) this.findViewById(R.id.button_welcome_open);
        this.openButton.setOnClickListener(this);

        if(!showOpenButton){
            this.openButton.setVisibility(View.GONE);
        }
        
        rootLayout = (RelativeLayout) this.findViewById(R.id.button_welcome_root);

        ImageView view = (ImageView) this.findViewById(R.id.wel_back_image);
        // The splash background is decoded as RGB_565 with no memory or disk cache; the
        // failed-load picture is shown if decoding fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                showImageOnFail(R.drawable.ic_picture_loadfailed).
                cacheInMemory(false).cacheOnDisk(false).resetViewBeforeLoading(false).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage("drawable://2130838401", view, options);

        // A complete stored profile counts as logged in: its token goes to native code and into a
        // login cookie before the API list request below.
        if(AppManager.getInstance().getUserDbHelper().isUserInfoComplete()==false)
        {
            Log.i("RegisterActivity","user not login");
            loggedIn =false;
        }
        else
        {
            Log.i("RegisterActivity","user has logined,username:" + AppManager.getInstance().getUserDbHelper().userName);
            Log.i("RegisterActivity","user has logined,token:<hidden>");
            YzCommonNative.getCommon().setUserTokenNative(AppManager.getInstance().getUserDbHelper().userToken);
            CommonFunction.setLoginCookie(this,"http://api.service.example",AppManager.getInstance().getUserDbHelper().userToken);
            loggedIn = true;
        }

        // Starts the API list request while the splash timer is still running.
        AppManager.getInstance().getApiCatalog().requestList();

        // The timer runs on its own thread and reaches the UI only through handler messages.
        this.splashTimer = new SplashTimer();
        this.timerThread = new Thread(this.splashTimer);
        this.timerThread.start();

        updateDialog = new com.flyco.dialog.widget.NormalDialog(this);
        
        AppManager.getInstance().getAppRouter().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Stopping the timer first keeps it from posting a second navigateNext after the button
        // press.
        this.splashTimer.stop();
        navigateNext(true);
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread.
     */
    private Handler handler = new WelcomeHandler(this);

    /**
     * Holds the activity weakly, so a message arriving after the activity is gone does nothing and
     * does not keep it alive.
     */
    static class WelcomeHandler extends Handler {
        WeakReference<LoldkWelcomeActivity> activityRef;
        WelcomeHandler(LoldkWelcomeActivity activity) {
            activityRef = new WeakReference<LoldkWelcomeActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) 
        {
            LoldkWelcomeActivity activity = activityRef.get();
            if (msg.what == 1 && activity != null) 
            {
                activity.navigateNext(true);
            }
        }
    }

    /**
     * Polls every 500 ms until 1500 ms are counted or stop() is called: after the third sleep
     * elapsedMs reaches 1500, message 1 is sent and finished ends the loop.
     */
    class SplashTimer implements Runnable{ 
        private boolean finished;
        private boolean stopRequested;
        private int     elapsedMs;

        public void stop() {
            this.stopRequested  = true; 
        }
        public void run() { 
            while(!finished && !stopRequested){
                try{ 
                    Thread.sleep(500); 
                    elapsedMs += 500;
                    if(elapsedMs >= 1500){
                        //--time reached, leave the welcome page--
                        Message message = new Message();
                        message.what = 1;
                        finished = true;
                        handler.sendMessage(message);
                        System.out.println("send...");
                    }

                }catch(Exception m){
                    // An interrupted sleep is only logged; the loop goes on until finished or
                    // stopRequested is set.
                    m.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    }


    /**
     * startAll false would skip the version check; both callers in this class pass true.
     */
    private void navigateNext(boolean startAll){
        String currentVersion = AppManager.getInstance().getLinkManager().getValue(ImageKey.NewAppVersion);
        String minVersion = AppManager.getInstance().getLinkManager().getValue(ImageKey.MinAppVersion);
        updateUrl = AppManager.getInstance().getLinkManager().getValue(ImageKey.AppUpdateInfo);
        // All three link values are required. With minVersion "3", 2 < 3 shows the dialog and
        // navigation stops; "2" passes. A non-numeric value throws into the empty catch, and
        // navigation goes on.
        if ((currentVersion != null)&&(minVersion != null)&&(updateUrl != null)&&(startAll==true)){
            try {
                int current_new_version = Integer.parseInt(currentVersion);
                int current_min_version = Integer.parseInt(minVersion);
                // 2 is the version number of this build
                Log.i("update_test", "current_version:" + 2);
                Log.i("update_test", "min version:" + current_min_version);
                if (2 < current_min_version){
                    updateDialog.style(1);
                    updateDialog.title("温馨提示")
                    .content("约赞有了新版本哦！下载可以体验更多功能").show();
                    updateDialog.btnText(new String[]{"残忍拒绝" ,"我要下载"});
                    updateDialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL[]{exitListener,downloadListener});
                    return;
                }
            }catch(Exception e){
                
            }
        }

        // IM login starts only for a user found logged in during onCreate.
        if (this.loggedIn==true)
        {
            Log.i("XddImManager", "start im login3");
            AppManager.getInstance().getImManager().login();
        }
        // The link pager takes priority over login and main whenever the link manager asks to open
        // or show it; each branch pops this activity from the router after starting the next one.
        if ((AppManager.getInstance().getLinkManager().openLinkPager==true)||(AppManager.getInstance().getLinkManager().showLinkPager==true))
        {
            Intent intent = new Intent();
            intent.setClass(this, LinkPagerActivity.class);
            startActivity(intent);
            AppManager.getInstance().getAppRouter().popActivity();
        }
        else if (AppManager.getInstance().getUserDbHelper().isUserInfoComplete()==false)
        {
          
            Intent intent = new Intent();
            intent.setClass(this, LoldkLoginActivity.class);
            startActivity(intent);
            AppManager.getInstance().getAppRouter().popActivity();
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(this, LoldkMainActivity.class);
            startActivity(intent);
            AppManager.getInstance().getAppRouter().popActivity();
        }
    }

    public void OnNativeDownError(long taskId, int errorCode) {

    }

    public void OnNativeDownCompleted(long taskId) {

    }

    public void OnNativeHttpRequestError(long taskId, int errorCode, String errorText){

    }

    /**
     * Logs the raw response and the result of CommonFunction.identity; the other native callbacks
     * do nothing here.
     */
    public void OnNativeHttpRequestCompleted(long taskId, String completed){
        Log.i("yzdebug", "completed:" + completed);
        Log.i("yzdebug", "decodeString:" + CommonFunction.identity(completed));
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("welcomepage");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("welcomepage");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        System.gc();
        super.onStop();
    }
}
