package com.rendafen.yuezan;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.b.c_2;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.wxlib.util.SysUtil;
import com.baidu.mapapi.SDKInitializer;
import com.d.a.a.b.a.h;
import com.d.a.b.a.g;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.d.a.c.f;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonNative;

/**
 * Start-up runs in every process of the app, so each step below checks which process it is in
 * before initialising.
 */
public class LoldkApplication extends c_2 {

    public static MediaService mediaService;
    public static final String resourceDir = "yzres";
    public static final String appKey =  "YOUR_ALIBABA_APP_KEY";
    private static final String TAG = "Application";

    private boolean initialized = false;

    @Override
    public void onCreate() {
        Log.d(TAG, "[LoldkApplication] onCreate");
        super.onCreate();

        // Android creates one Application per process. The process name decides whether the SDK
        // block runs, and a null name (pid not listed) skips it.
        String processName = findProcessName(this);
        if (processName != null) {
            Log.d(TAG, "[LoldkApplication] processname:" + processName + " hasInit:" + initialized);
            if (processName.equals("com.rendafen.yuezan") && !initialized)
            {
                initialized = true;

                // API 23 is Android 6.0. Both branches do the same work and differ only in the
                // platform tag given to the native and app managers.
                if(Build.VERSION.SDK_INT  < 23)
                {//andoid 6.0 以下
                    String model = Build.MODEL;
                    SDKInitializer.initialize(this);
                    YzCommonNative.getCommon().initYzCommon("android_6_0down", model, false);
                    AppManager.getInstance().init(LoldkApplication.this, "android_6_0down",model);
                } else {
                    String model = Build.MODEL;
                    SDKInitializer.initialize(this);
                    YzCommonNative.getCommon().initYzCommon("android_6_0", model, false);
                    AppManager.getInstance().init(LoldkApplication.this, "android_6_0",model);
                }

                initImageLoader();
                initAlibabaSDK();
            }
        }


        // This runs in every process, before the two process checks below.
        SysUtil.setApplication(this);
        // The TCMS service process stops here and never reaches the IM init.
        if(SysUtil.isTCMSServiceProcess(this)){
            return;
        }
        if(SysUtil.isMainProcess(this)){
            YWAPI.init(this, appKey);
        }
    }


    /**
     * Finds this pid among the running app processes and returns null when it is not listed.
     */
    String findProcessName(Context thisApp) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) thisApp
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Init is asynchronous, so mediaService stays null until onSuccess runs and remains null if
     * init fails.
     */
    public void initAlibabaSDK() {
        Log.d(TAG, "[LoldkApplication] initAlibabaSDK");
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "AlibabaSDK   onSuccess");
                mediaService = AlibabaSDK.getService(MediaService.class);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e(TAG, "AlibabaSDK onFailure  msg:" + msg + " code:" + code);
            }
        });
    }
    private void initImageLoader() {

        // Display options are built first because the configuration below takes them in its last
        // step. RGB_565 stores 2 bytes per pixel with no alpha.
        com.d.a.b.c_2 imageOptions = new com.d.a.b.c_2.a_2().
                d(R.drawable.ic_picture_loadfailed)
                .b(true)
                .d(false)
                .e(false)
                .a(Bitmap.Config.RGB_565)
                .d();

        // The literal products below are 12 * 1024 * 1024 = 12582912 and 50 * 1024 * 1024 =
        // 52428800.
        e_2 imageConfig = new e_2.a_2(this)
                .a(1920, 1920)
                .b(1920, 1920, null)
                .a(5)
                .b(5)
                .a(g.LIFO)
                .a().a(new h())
                .c(12 * 1024 * 1024)
                .d(30)
                .b(new com.d.a.a.a.a.c_2(f.a(this, true)))
                .f(50 * 1024 * 1024)
                .h(100)
                .b(new com.d.a.a.a.b.b_2())
                .a(new com.d.a.b.d.a_2(this))
                .a(new com.d.a.b.b.a_2(false))
                .b()
                .a(imageOptions)
                .c();

        d_2.a().a(imageConfig);
    }
}
