/*
 * Sets up the app on process start: the native common layer, AppManager, the Baidu map SDK,
 * Universal Image Loader, the Alibaba SDK, and then YWAPI. The main setup runs only in the process
 * whose name, looked up by pid, equals the package name, and only once per instance. SysUtil is
 * given the application in every process. YWAPI init is skipped in the TCMS service process and
 * runs only where SysUtil reports the main process. Alibaba setup is asynchronous, so mediaService
 * is filled in later.
 */
package com.rendafen.yuezan;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.wxlib.util.SysUtil;
import com.baidu.mapapi.SDKInitializer;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonNative;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class LoldkApplication extends MultiDexApplication {

    /**
     * Null until AlibabaSDK.asyncInit reports success, and it stays null if init fails.
     */
    public static MediaService mediaService;
    public static final String resourceDir = "yzres";
    public static final String appKey =  "YOUR_ALIBABA_APP_KEY";
    private static final String TAG = "Application";

    /**
     * Prevents a second onCreate on the same instance from repeating the setup.
     */
    private boolean initialized = false;

    @Override
    public void onCreate() {
        Log.d(TAG, "[LoldkApplication] onCreate");
        super.onCreate();

        String processName = findProcessName(this);
        if (processName != null) {
            Log.d(TAG, "[LoldkApplication] processname:" + processName + " hasInit:" + initialized);
            if (processName.equals("com.rendafen.yuezan") && !initialized)
            {
                initialized = true;

                // Both branches do the same work and differ only in the first string passed to
                // initYzCommon and AppManager.init: "android_6_0down" below API 23 and
                // "android_6_0" from API 23 on.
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


        // Runs in every process, including those that skipped the setup above.
        SysUtil.setApplication(this);
        if(SysUtil.isTCMSServiceProcess(this)){
            return;
        }
        if(SysUtil.isMainProcess(this)){
            YWAPI.init(this, appKey);
        }
    }


    /**
     * Scans the running processes for this pid and returns null when none matches. In that case
     * onCreate skips the main setup.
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

    public void initAlibabaSDK() {
        Log.d(TAG, "[LoldkApplication] initAlibabaSDK");
        // Returns at once; the callback sets mediaService later.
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

        // Failed loads show ic_picture_loadfailed. RGB_565 uses 2 bytes per pixel instead of
        // ARGB_8888's 4, which halves decoded bitmap memory. These defaults also leave disk
        // caching off.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
                showImageOnFail(R.drawable.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // LIFO makes the most recently queued image load first. Sizes are in bytes, so 12 * 1024 *
        // 1024 is 12,582,912 and 50 * 1024 * 1024 is 52,428,800.
        ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(1920, 1920)
                .diskCacheExtraOptions(1920, 1920, null)
                .threadPoolSize(5)
                .threadPriority(5)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
                .memoryCacheSize(12 * 1024 * 1024)
                .memoryCacheSizePercentage(30)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this, true)))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(false))
                .writeDebugLogs()
                .defaultDisplayImageOptions(imageOptions)
                .build();

        ImageLoader.getInstance().init(imageConfig);
    }
}
