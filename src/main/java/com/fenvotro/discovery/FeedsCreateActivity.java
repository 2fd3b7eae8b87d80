/*
 * Lets the user publish a feed post from a picked image: it shows the image and an optional
 * cropped cover, pre-fills a topic tag, finds the user's location, uploads the image through the
 * Alibaba media service, then posts the text, image URL, location and cover box as JSON. A tap on
 * send runs showLoadingDialog, then the upload; onUploadComplete stores the URL and calls
 * publishFeed, whose HTTP callbacks close the dialog and either show an error or return the built
 * FeedsDetailInfo as the activity result. The loading dialog and its label, the cover box, the
 * uploaded bitmap size and the location fields are shared across these callbacks. publishFeed
 * relies on showLoadingDialog having run first, because it writes to loadingText.
 */
package com.fenvotro.discovery;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.rendafen.yuezan.LoldkApplication;
import com.rendafen.yuezan.R;
import com.fenvotro.core.ApiUrls;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationHelper2;
import com.fenvotro.core.LocationInfo;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.PermissionUtil;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsCreateActivity extends BaseStatusBarActivity implements TextWatcher, View.OnClickListener, UploadListener, BDLocationListener, YzCommonEvent {
    private ImageView imageView;
    private ImageView coverImageView;
    private EditText contentEditText;
    private Button sendButton;
    private ImageView locationIconView;
    /**
     * Path of the picked image file on local storage; it is read for display, for the bounds
     * decode and for the upload.
     */
    private String imagePath = null;
    private String themeName = null;

    /**
     * Bounds of the file on disk, from the second bounds decode in onCreate; sent as
     * image_width/image_height whichever candidate is uploaded.
     */
    private int imageHeight = 0;
    private int imageWidth = 0;
    private String content = null;


    private String imageUrl = null;
    private Dialog loadingDialog = null;
    private TextView loadingText = null;
    private Button backButton = null;

    private TextView locationInfoView = null;
    private LocationInfo locationInfo = null;
    /**
     * Cover rectangle in the pixel space of the image file, read from the launching bundle as
     * floats and truncated; a zero width or height means no cover was chosen.
     */
    private int coverLeft = 0;
    private int coverTop = 0;
    private int coverRight = 0;
    private int coverBottom = 0;

    /**
     * Width and height of the file itself, taken from the bounds decode; they are the denominators
     * when the cover is rescaled.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;
    /**
     * Size of the image actually uploaded, set in onClick; publishFeed scales the cover box from
     * the file's size to this size.
     */
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    /**
     * Local copy of the post that is handed back to the caller on success, filled in step by step
     * in publishFeed and OnNativeHttpRequestCompleted.
     */
    private FeedsDetailInfo feedPost = new FeedsDetailInfo();
    /**
     * The two request codes only tell the topic search result and the place picker result apart in
     * onActivityResult.
     */
    private final int topicRequestCode = 991;
    private final int locationRequestCode = 990;
    private LocationHelper2 locationHelper = null;
    /**
     * Label of the chosen place; the value "notshow" from the place picker makes publishFeed send
     * placeholder location fields.
     */
    private String locationText = null;
    private MediaService mediaService = null;


    /**
     * Reads the image path, topic name and cover box from the "bundle" extra, shows the image and
     * the cover crop, pre-fills the topic, starts a location request and makes sure a media
     * service is available.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("FeedsCreateActivity", "on create feedsdetail");
        super.onCreate(savedInstanceState);
        PermissionUtil.checkLocationPermission(this);
        this.setContentView(R.layout.activity_createfeeds_layout);
        imageView = (ImageView)findViewById(R.id.createfeeds_image);
        coverImageView = (ImageView)findViewById(R.id.createfeeds_image_cover);
        contentEditText = (EditText)findViewById(R.id.createfeeds_edittext);
        sendButton = (Button)findViewById(R.id.createfeeds_surebutton);

        backButton = (Button)findViewById(R.id.createfeeds_title_back);
        locationInfoView = (TextView)findViewById(R.id.locationInfo);
        locationIconView = (ImageView)findViewById(R.id.locationInfo_image);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        locationInfoView.setOnClickListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        imagePath = bundle.getString("imgge");

        themeName = bundle.getString("themename");
        coverLeft = (int)bundle.getFloat("left", 0);
        coverTop = (int)bundle.getFloat("top", 0);
        coverRight = (int)bundle.getFloat("right", 0);
        coverBottom = (int)bundle.getFloat("bottom", 0);
        String uri = "file://" + imagePath;
        ImageLoader.getInstance().displayImage(uri, imageView);
        // With inJustDecodeBounds only the file's dimensions are read and no pixels are allocated,
        // so outWidth/outHeight give the file's true size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Log.i("imagedebug", "[cover] imageleft:" + coverLeft);
        Log.i("imagedebug", "[cover] imagetop:" + coverTop);
        Log.i("imagedebug", "[cover] imageright:" + coverRight);
        Log.i("imagedebug", "[cover] imagebottom:" + coverBottom);
        Log.i("imagedebug", "[cover] imagewidth:" + options.outWidth);
        Log.i("imagedebug", "[cover] imageHeight:" + options.outHeight);
        originalWidth = options.outWidth;
        originalHeight = options.outHeight;
        int width = coverRight - coverLeft;
        int height = coverBottom - coverTop;
        // With no cover box, the whole image also fills the cover view.
        if(width == 0 || height == 0) {
            // not cover
            ImageLoader.getInstance().displayImage(uri, coverImageView);
        }else {
            // The cover box is stored in file pixels, but the loaded bitmap may have another size,
            // so each edge is scaled by the bitmap/file ratio. The product is computed in float
            // and truncated to int before the integer division. Example: a 4000x3000 file loaded
            // as 1000x750 with the box 400,300 to 2400,1800 crops at 100,75 with size 500x375.
            Bitmap originalBitmap = ImageLoader.getInstance().loadImageSync(uri);
            Log.i("imagedebug", "[cover bit]imagewidth:" + originalBitmap.getWidth());
            Log.i("imagedebug", "[cover bit]imageHeight:" + originalBitmap.getHeight());
            Bitmap coverBitmap = Bitmap.createBitmap(originalBitmap,
                    (int)((float) coverLeft * originalBitmap.getWidth()) / originalWidth,
                    (int)((float) coverTop * originalBitmap.getHeight()) / originalHeight,
                    (int)((float) width * originalBitmap.getWidth()) / originalWidth,
                    (int)((float) height * originalBitmap.getHeight()) / originalHeight
            );
            originalBitmap.recycle();

            coverImageView.setImageBitmap(coverBitmap);
        }



        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;//只拿尺寸
        BitmapFactory.decodeFile(imagePath , option);
        imageHeight = option.outHeight;
        imageWidth  = option.outWidth;
        // The topic name can arrive as the literal text "null", which is treated as "no topic" and
        // only shows the hint.
        if(themeName.equals("null")){
            contentEditText.setHint("请先输入话题名称，类似：#约赞#");
        }else {
            String topicText = "#" + themeName + "#";
            // The text is set before the watcher is attached on the next line, so this pre-fill
            // does not trigger the '#' topic search.
            contentEditText.setText(topicText);
            contentEditText.setSelection(topicText.length());
        }
        contentEditText.addTextChangedListener(this);
        locationHelper = new LocationHelper2(this);
        locationHelper.init();
        // This activity is the location listener; onReceiveLocation stops the helper after the
        // first fix.
        locationHelper.startLocation(this);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.discoveryfeeds_loaction, locationIconView);
        // The application's shared media service is used when present; otherwise an async SDK init
        // sets it on success. Until then, send only shows the network error toast.
        mediaService = LoldkApplication.mediaService;
        if(mediaService == null) {
            AlibabaSDK.asyncInit(this, new InitResultCallback() {
                @Override
                public void onSuccess() {
                    Log.e("Application", "AlibabaSDK   onSuccess");
                    mediaService = AlibabaSDK.getService(MediaService.class);
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.e("Application", "AlibabaSDK onFailure  msg:" + s + " code:" + i);
                }
            });
        }
        // Registers with the app router, which is what popActivity later closes.
        AppManager.getInstance().getAppRouter().addActivity(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here as well covers leaving before any location fix has arrived.
        locationHelper.stopLocation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause so the analytics page time
        // covers only the visible period.
        MobclickAgent.onPageStart("FeedsCreate");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedsCreate");
        MobclickAgent.onPause(this);
    }






    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports result=false with RESULT_OK, the same as the title back button, and closes
        // through the app router instead of finish().
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.putExtra("result", false);
            setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Send path: shows the dialog, prepares the upload options, then uploads whichever is
        // smaller, a quality-100 JPEG of the decoded bitmap or the file itself.
        if(v.getId() == R.id.createfeeds_surebutton){
            if (mediaService == null) {
                // Reuses the HTTP error callback to show the network toast; no dialog exists yet,
                // so nothing else happens.
                OnNativeHttpRequestError(1L, 0, null);

            }else {
                content = contentEditText.getText().toString();
                showLoadingDialog();
                // The folder is per user. The name is a timestamp plus a UUID; with the 12-hour
                // "hh" the timestamp alone can repeat, and the UUID keeps names unique.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
                String dir = "userimage/"+ AppManager.getInstance().getUserDbHelper().userId;
                String aliases = sdf.format(new Date()) + "_" + StringUtils.getUUID();
                UploadOptions options = new UploadOptions.Builder()
                        .dir(dir)
                        .aliases(aliases)
                        .build();

                int oldSize = 0;
                String path = imagePath;
                File file = new File(path);
                try {
                    // available() on a fresh FileInputStream is used as the file size for the
                    // comparison below; if the file can't be opened, the dialog is closed and
                    // nothing is uploaded.
                    FileInputStream sizeStream = new FileInputStream(file);
                    try {
                        oldSize = sizeStream.available();
                    } finally {
                        sizeStream.close();
                    }
                } catch (IOException e) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    loadingText = null;
                    Toast.makeText(FeedsCreateActivity.this, "图片文件获取失败！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
                // Its dimensions become bitmapWidth/bitmapHeight because this re-encoded bitmap
                // may be what gets uploaded; the bitmap is recycled once compressed into bytes.
                Bitmap uploadBitmap = ImageLoader.getInstance().loadImageSync("file://" + path);
                bitmapWidth = uploadBitmap.getWidth();
                bitmapHeight = uploadBitmap.getHeight();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                uploadBitmap.recycle();
                byte[] b = baos.toByteArray();
                Log.i("RegisterActivity", "compress  olderSize:" + oldSize / 1024 + " kb    newSize:" + b.length / 1024 + "  kb");
                // Only the smaller candidate is uploaded: the JPEG re-encoded at quality 100, or
                // the file itself. A tie or a zero size always sends the file.
                if(oldSize > b.length) {
                    mediaService.upload(b, aliases, "yzres", options, this);
                    Log.i("RegisterActivity", "use new");
                }else {
                    Log.i("RegisterActivity", "use old");
                    // The file keeps its own size, so setting the bitmap size to the file size
                    // makes the cover scaling in publishFeed an identity.
                    bitmapWidth = originalWidth;
                    bitmapHeight = originalHeight;
                    mediaService.upload(new File(path), "yzres", options, this);
                }
            }

        }else if(v.getId() == R.id.createfeeds_title_back){
            Intent intent = new Intent();
            intent.putExtra("result", false);
            setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
        }else if(v.getId() == R.id.locationInfo){
            // The current coordinates go to the place picker only when a fix exists; otherwise it
            // opens without them.
            if(locationInfo != null && locationInfo.located) {
                Intent intent = new Intent();
                intent.setClass(this, NearbyLocationActivity.class);
                intent.putExtra("outside", false);
                intent.putExtra("latitude", locationInfo.latitude);
                intent.putExtra("longitude", locationInfo.longitude);
                startActivityForResult(intent, locationRequestCode);
            }else {
                Intent intent = new Intent();
                intent.setClass(this, NearbyLocationActivity.class);
                intent.putExtra("outside", false);
                startActivityForResult(intent, locationRequestCode);
            }
        }
    }

    /**
     * Called only from onUploadComplete, after imageUrl is set. It builds the create-feed JSON,
     * mirrors the values into feedPost, and posts through the native HTTP layer with this activity
     * as the callback.
     */
    private void publishFeed(){
        loadingText.setText("正在发布");
        JSONObject request = new JSONObject();
        try {
            request.put("content", content);
            // feedPost's fields are reused under their own names: title holds the text, content
            // the image URL, and firstName/middleName/lastName the province, city and place label.
            feedPost.title = content;
            request.put("image",imageUrl);
            feedPost.content = imageUrl;
            request.put("image_height", imageHeight);
            request.put("image_width", imageWidth);
            // With no fix, or after the user picked "notshow", zero coordinates and a placeholder
            // are sent for province, city and place.
            if(locationInfo == null || !locationInfo.located || locationText.equals("notshow")){
                request.put("post_latitude", 0);
                request.put("post_longitude", 0);
                request.put("post_province", "未获取");
                feedPost.firstName = "未获取";
                request.put("post_city", "未获取");
                feedPost.middleName = "未获取";
                request.put("post_location","未获取");
                feedPost.lastName = "未获取";
            }else {
                request.put("post_latitude", locationInfo.latitude);
                request.put("post_longitude", locationInfo.longitude);
                request.put("post_province", locationInfo.province);
                feedPost.firstName = locationInfo.province;
                request.put("post_city", locationInfo.city);
                feedPost.middleName = locationInfo.city;
                request.put("post_location", locationText);
                feedPost.lastName = locationText;
            }
            int width = coverRight - coverLeft;
            int height = coverBottom - coverTop;
            Log.i("imagedebug", "[send] left:" + coverLeft);
            Log.i("imagedebug", "[send] top:" + coverTop);
            Log.i("imagedebug", "[send] right:" + coverRight);
            Log.i("imagedebug", "[send] bottom:" + coverBottom);
            Log.i("imagedebug", "[send] imageurl:" + imageUrl);
            Log.i("imagedebug", "[send] coverimageurl:" + imageUrl + "@" + coverLeft + "-" + coverTop + "-" + width + "-" + height + "a" );
            // Without a cover the raw (zero-size) box is sent and the full image URL serves as the
            // cover.
            if(width == 0 || height == 0) {
                request.put("cover_left", (int) coverLeft);
                request.put("cover_top", (int) coverTop);
                request.put("cover_right",(int) coverRight);
                request.put("cover_bottom", (int) coverBottom);
                feedPost.coverUrl = imageUrl;
            }else {
                // The cover is rescaled here to the size of the uploaded image
                // (bitmapWidth/bitmapHeight). Example: original 3000x2000,
                // bitmap 1500x1000, cover 600,400 to 1600,1400 gives left 300, top 200, right 800,
                // bottom 700, width 500, height 500.
                int tempLeft = (int)((float) coverLeft * bitmapWidth) / originalWidth;
                int tempTop = (int)((float) coverTop * bitmapHeight) / originalHeight;
                int tempWidth = (int)((float) width * bitmapWidth) / originalWidth;
                int tempHeight = (int)((float) height * bitmapHeight) / originalHeight;
                int tempRight = (int)((float) coverRight * bitmapWidth) / originalWidth;
                int tempBottom = (int)((float) coverBottom * bitmapHeight) / originalHeight;
                request.put("cover_left",  tempLeft);
                request.put("cover_top", tempTop);
                request.put("cover_right",  tempRight);
                request.put("cover_bottom",  tempBottom);


                Log.i("imagedebug", "[send] coverimageurl:" + imageUrl + "@" + tempLeft + "-" + tempTop + "-" + tempWidth + "-" + tempHeight + "a" );

                feedPost.coverUrl = imageUrl + "@" + tempLeft + "-" + tempTop + "-" + tempWidth + "-" + tempHeight + "a";
            }
            // Time is stored in whole seconds; owner, name-derived thumb and avatar come from the
            // logged-in user record.
            feedPost.time = System.currentTimeMillis() / 1000;
            String firstImage = CommonFunction.identity(AppManager.getInstance().getUserDbHelper().userName);
            feedPost.thumbUrl = firstImage;
            feedPost.ownerId = Long.parseLong(AppManager.getInstance().getUserDbHelper().userId);
            feedPost.picUrl = AppManager.getInstance().getUserDbHelper().userHeadImgUrl;
            feedPost.type = 0;
            feedPost.count = 0;
            String path = AppManager.getInstance().getApiUrls().getUrlById(ApiUrls.RequestId.createFeeds_id);
            YzCommonNative.getCommon().httpPostRequest(path, request.toString(), this, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 返回一个字符串(s2）在另一个字符串(s1)中的出现次数，
    public int countOccurrences(String s1, String s2) {
        // The count.
        int count = 0;
        // The index.
        int index = 0;

        // Loop to look for s2 in s1.
        while (true) {
            // Look for s2 in s1.
            index = s1.indexOf(s2, index);
            // If there are no more occurrences of s2 in s1, then we are done.
            // Return the count.
            if (index == -1)break;
            // Add to the index, so that the next search will start where the
            // last one left off.
            index += s2.length();
            // Add one to the count, since we found s2 in s1.
            count++;
        }
        // Return the number of times s2 appeared in s1.
        return count;
    }

    /**
     * Creates a new dialog each call and keeps its label in loadingText, which publishFeed changes
     * to the publishing text. Every failure and finish path dismisses the dialog and nulls both
     * fields.
     */
    public void showLoadingDialog(){
        loadingDialog = new Dialog(FeedsCreateActivity.this, R.style.loadingdialogtheme);
        View view = LayoutInflater.from(FeedsCreateActivity.this).inflate(R.layout.dialog_loading_layout, null);
        loadingText = (TextView)view.findViewById(R.id.loading_text);
        loadingText.setText("正在上传图片");
        loadingDialog.setContentView(view);
        loadingDialog.show();
    }


    @Override
    public void onUploading(UploadTask task) {
        Log.i("FeedsCreateActivity","---上传中---" +"已上传大小："+task.getCurrent() + " 总文件大小："+task.getTotal());
    }


    /**
     * Closes the dialog and reports the failure; publishFeed is not reached, so nothing is posted.
     */
    @Override
    public void onUploadFailed(UploadTask task, FailReason error) {
        Log.i("FeedsCreateActivity","---上传失败---:" + error.getMessage());
        if(loadingDialog !=null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingText = null;
        }
        Toast.makeText(FeedsCreateActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * The returned URL is the only link between the upload and the post; publishFeed sends it as
     * "image" and builds the cover URL from it.
     */
    @Override
    public void onUploadComplete(UploadTask task) {
        Log.i("FeedsCreateActivity","---上传成功---URL:"+task.getResult().url);
        imageUrl = task.getResult().url;
        publishFeed();
    }

    /**
     * Cancel only closes the dialog, with no toast.
     */
    @Override
    public void onUploadCancelled(UploadTask task) {
        Log.i("FeedsCreateActivity","---上传取消---");
        if(loadingDialog !=null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingText = null;
        }
    }

    /**
     * Text that came before the typed '#', kept so onActivityResult can rebuild the content once a
     * topic is picked.
     */
    private String textBeforeSharp = "";
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Only insertions matter; the last inserted character is checked, so a pasted chunk ending
        // in '#' also counts.
        if (count > 0) {

            Log.i("FeedsCreateActivity","onTextChanged: c:"+s.charAt(start+count-1));
            if (s.charAt(start + count - 1) == '#') {
                //user input #
                int number = countOccurrences(contentEditText.getText().toString(),"#");
                // An odd '#' count over the whole text means this '#' opens a new tag. Example:
                // "#a# hi #" has three, which opens the topic search, while the closing '#' of
                // "#a#" makes two and is ignored.
                if(number % 2 == 1) {
                    Log.i("FeedsCreateActivity","user input # ");
                    textBeforeSharp = s.subSequence(0, start + count - 1).toString();
                    Log.i("FeedsCreateActivity", "stringBeforeInputSharp : " + textBeforeSharp);
                    Intent intent = new Intent();
                    intent.setClass(FeedsCreateActivity.this, SearchTopicActivity.class);
                    startActivityForResult(intent, topicRequestCode);
                }
            }
        }


    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * 发起Native网络回调异常
     *
     * @param requestId  相应的请求标识
     * @param statusCode 错误码
     */
    @Override
    public void OnNativeHttpRequestError(long requestId, int statusCode, String errorDesc) {
        Log.i("FeedsCreateActivity", "OnNativeHttpRequestError,code:" + statusCode);
        // The dialog can be null here when send fails before the upload begins, hence the check.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingText = null;
        }
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }

    /**
     * 发起Native网络请求完成回调
     *
     * @param requestId 相应的请求标识
     * @param response  服务器返回的消息体JSON表示
     */
    @Override
    public void OnNativeHttpRequestCompleted(long requestId, String response) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingText = null;
        }
        // If the response has no "id", the exception is printed and newsId keeps its default, but
        // the post is still reported as published.
        try {
            JSONObject json = new JSONObject(response);
            feedPost.newsId = json.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller gets the built post under "createinfo" with result=true, the same extra that
        // back and cancel set to false.
        bundle.putSerializable("createinfo", feedPost);
        intent.putExtras(bundle);
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        AppManager.getInstance().getAppRouter().popActivity();

    }

    /**
     * 下载异常
     *
     * @param taskId    任务编号
     * @param errorCode 下载错误码
     */
    @Override
    public void OnNativeDownError(long taskId, int errorCode) {

    }

    /**
     * 下载完成
     *
     * @param taskId 任务编号
     */
    @Override
    public void OnNativeDownCompleted(long taskId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, leave the text and location as
        // they are.
        if(resultCode == RESULT_OK) {
            if (requestCode == locationRequestCode) {
                Log.i("FeedsCreateActivity", "onActivityResult:");
                String address = data.getStringExtra("checkaddr");
                if (address != null) {

                    // The sentinel "notshow" is stored as locationText and turns the icon back to
                    // the unlocated one; publishFeed then sends placeholders.
                    if(address.equals("notshow")) {
                        locationInfoView.setText("不显示");
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.discoveryfeeds_loaction, locationIconView);
                    }else {
                        locationInfoView.setText(address);
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.discoveryfeeds_loaction_true, locationIconView);
                    }
                    locationText = address;

                }
                String province = data.getStringExtra("province");
                // Province and city from the picker replace the located ones only when a fix
                // exists and the values are non-empty.
                if(locationInfo != null && province != null && province.length() != 0)
                    locationInfo.province = province;
                String city = data.getStringExtra("city");
                if(locationInfo != null && city != null && city.length() != 0)
                    locationInfo.city = city;
            }else if (requestCode == topicRequestCode){
                Log.i("FeedsCreateActivity", "onActivityResult:");
                Bundle bundle = data.getExtras();
                String limitedName = bundle.getString("topic");

                // The picked topic is placed first, followed by the text typed before the '#';
                // anything after the insertion point is dropped. setText fires onTextChanged
                // again; with an empty prefix the text ends in the closing '#' with two in total,
                // so the parity check keeps the search from reopening.
                contentEditText.setText("#" + limitedName + "#" + textBeforeSharp);
                Editable etable = contentEditText.getText();
                Selection.setSelection(etable, etable.length());

            }
        }

    }

    /**
     * One-shot fix: prefers the first nearby POI name over the street address as the place label,
     * then stops location updates.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        locationInfo = locationHelper.toLocationInfo(bdLocation);
        if(locationInfo.located) {
            if(locationInfo.poiList.size() == 0) {
                locationText = locationInfo.address;
                locationInfoView.setText(locationInfo.address);
            }else {
                locationText = locationInfo.poiList.get(0).getName();
                locationInfoView.setText(locationInfo.poiList.get(0).getName());
            }
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.discoveryfeeds_loaction_true, locationIconView);
        }else {
            locationInfoView.setText("定位失败");
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.discoveryfeeds_loaction, locationIconView);
        }
        //停止定位
        locationHelper.stopLocation(this);
    }
}
