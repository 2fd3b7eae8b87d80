/*
 * Lets the user edit their nickname, signature, birthday and avatar, starting from the values in
 * AppManager's user store. onCreate fills the inputs and parses the birthday into year, month and
 * day to seed the date picker. Tapping the avatar opens photo selection (request 1) and then a
 * crop screen (request 999), whose result becomes croppedBitmap. Confirming validates the input
 * and shows a loading dialog. With a cropped image it uploads a JPEG through MediaService and
 * sends the profile from onUploadComplete; without one it sends the profile at once. The native
 * HTTP callbacks either write the values back to the store, update the IM profile and finish, or
 * dismiss the dialog with an error toast.
 */
package com.fenvotro.yuezan;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.MediaUtils;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.rendafen.yuezan.LoldkApplication;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.discovery.DisplayUtils;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.desmond.squarecamera.EditPhotoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for dates, clicks, focus, uploads and native
 * requests, so every asynchronous result comes back to this instance and shares its fields.
 */
public class UserBaseSettingActivity extends BaseStatusBarActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnFocusChangeListener, UploadListener, YzCommonEvent{

	private Button backButton = null;
	private Button shareButton = null;
	private Button sureButton = null;
	private TextView titleText = null;
	private EditText usernameInput = null;
	private BootstrapCircleThumbnail userImage = null;
	private BootstrapButton extraButtonOne = null;
	private BootstrapButton extraButtonTwo = null;
	private EditText signInput = null;
	private EditText birthdayInput = null;
	
	/**
	 * These hold the values sent in the update request; validateInput refreshes them from the
	 * inputs, and userImageUrl is replaced by the uploaded URL.
	 */
	private String username = null;
	private String userImageUrl = null;
	private String sign = null;
	private String birthday = null;
	/**
	 * Non-null once a photo has been picked; it switches saveProfile to the upload path and the
	 * loading text to the avatar message.
	 */
	private String imagePath = null;
	
	/**
	 * Created by showLoadingDialog and nulled whenever it is dismissed; onUploadComplete writes to
	 * loadingText, which works because saveProfile always shows the dialog before it starts an
	 * upload.
	 */
	private Dialog loadingDialog = null;
	private TextView loadingText = null;
	
	/**
	 * Set by the crop branch of onActivityResult; its JPEG bytes are what gets uploaded.
	 */
	private Bitmap croppedBitmap = null;
	
	/**
	 * Month is 1-based here; createDatePicker subtracts 1 because DatePickerDialog expects 0-based
	 * months.
	 */
	private int month = 1;
	private int day = 1;
	private int year = 1980;
	
	 private boolean changed = false;
	 
	 /**
	  * Taken from the application if it is already there, otherwise assigned later by the async
	  * SDK init; while it is still null, saveProfile reports a failure instead of uploading.
	  */
	 private MediaService mediaService = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userbase_setting_layout);
		
		backButton = (Button)findViewById(R.id.user_detail_titleback);
		backButton.setOnClickListener(this);
		
		shareButton = (Button)findViewById(R.id.user_detail_tittle_share);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(View.INVISIBLE);
		
		titleText = (TextView)findViewById(R.id.user_title_text);
		titleText.setText("设置");
		
		userImage = (BootstrapCircleThumbnail)findViewById(R.id.basesetting_user_image);
		// Starting value of the avatar URL; if no new image is uploaded, this URL is sent back
		// unchanged in the update.
		userImageUrl = AppManager.getInstance().getUserDbHelper().userHeadImgUrl;
		
		 Log.i("change_image", "setting get change userImageUrl :"+userImageUrl);
		 
		if(userImageUrl!=null){
			userImage.setNetImage(userImageUrl);
		}
		
		this.usernameInput = (EditText)findViewById(R.id.edittext_setting_username);
		this.birthdayInput = (EditText)findViewById(R.id.edittext_basesetting_birthday);
		this.signInput = (EditText)findViewById(R.id.edittext_basesetting_sign);
		this.sureButton = (Button)findViewById(R.id.base_setting_sure);
		this.sureButton.setOnClickListener(this);
		this.userImage.setOnClickListener(this);
		usernameInput.setOnClickListener(this);
		usernameInput.setText(CommonFunction.identity(AppManager.getInstance().getUserDbHelper().userName));
		// Puts the cursor after the last character, using the length of the same value that was
		// displayed.
		usernameInput.setSelection(CommonFunction.identity(AppManager.getInstance().getUserDbHelper().userName).length());
		username = AppManager.getInstance().getUserDbHelper().userName;
		
		signInput.setOnClickListener(this);
		signInput.setText(AppManager.getInstance().getUserDbHelper().userSign);
		this.sign = AppManager.getInstance().getUserDbHelper().userSign;
		
		birthdayInput.setOnClickListener(this);
		birthdayInput.setOnFocusChangeListener(this);
		birthdayInput.setText(AppManager.getInstance().getUserDbHelper().userBirthday);
		birthday = AppManager.getInstance().getUserDbHelper().userBirthday;
		// Seeds year, month and day from the stored birthday so the picker opens on it.
		parseBirthday();
		
		Log.i("UserBaseSettingActivity", "birthday:"+birthday);
		
		Log.i("UserBaseSettingActivity", "year:"+year+" month:"+month+" day:"+day);
		
		this.mediaService = LoldkApplication.mediaService;
		if (mediaService == null) {
				// Init completes asynchronously, so a save made before onSuccess runs still sees a
				// null mediaService.
				AlibabaSDK.asyncInit(this, new InitResultCallback() {
		            /**
		             * 初始化成功
		             */
		            public void onSuccess() {
		            	Log.e("Application", "AlibabaSDK   onSuccess");
		                mediaService = AlibabaSDK.getService(MediaService.class);
		            }
		            /**
		             * 初始化失败
		             * @param code 失败错误码
		             * @param msg  失败信息
		             */
		            public void onFailure(int code, String msg) {
		            	Log.e("Application", "AlibabaSDK onFailure  msg:"+msg+" code:"+code);
		            }
		        });
		}
		
		// Registers with the router, whose popActivity is what the back button and back key use to
		// leave.
		AppManager.getInstance().getAppRouter().addActivity(this);
	}

	/**
	 * Reads fixed positions, so the string must look like yyyy-MM-dd: "1990-07-05" gives "1990",
	 * "07", "05" and then 1990, 7, 5. Another layout makes substring or Integer.valueOf throw.
	 */
	private void parseBirthday() {
		String y = birthday.substring(0, 4);
		String m = birthday.substring(5, 7);
		String d = birthday.substring(8);
		
		Log.i("UserBaseSettingActivity", "get year:"+y+" month:"+m+" day:"+d);
		
		this.year = Integer.valueOf(y);
		this.month = Integer.valueOf(m);
		this.day = Integer.valueOf(d);
		
	}

	@Override
	 public void onResume() {
		 super.onResume();
		 // Analytics page tracking; it is paired with the end call in onPause.
		 MobclickAgent.onPageStart("BaseSetting");
		 MobclickAgent.onResume(this);
	 }
	 
	 public void onPause() {
		 super.onPause();
		 MobclickAgent.onPageEnd("BaseSetting");
		 MobclickAgent.onPause(this);
	 }

	@Override
	public void onClick(View v) {
		// Back returns the current name and image URL to the caller as RESULT_OK extras.
		if(v.getId() == R.id.user_detail_titleback){ 
			Intent resultIntent = new Intent();
			resultIntent.putExtra("username", username);
			resultIntent.putExtra("userImage", userImageUrl);
			setResult(RESULT_OK, resultIntent);
			AppManager.getInstance().getAppRouter().popActivity();
		}else if(v.getId() == R.id.edittext_basesetting_birthday){
			// The birthday field is only filled by the picker, so the soft keyboard is hidden
			// before the dialog opens.
			this.hideKeyboard(v);
			createDatePicker(0).show(); 
		}else if(v.getId() == R.id.basesetting_user_image){
			Log.i("RegisterActivity", "Login upload image");
			pickPhoto();
		}else if(v.getId() == R.id.base_setting_sure){
			saveProfile();
		}
	}

	/**
	 * Copies the inputs into the fields and returns false after a toast when the nickname has a
	 * CommonFunction.getByteLength under 2 or the signature one over 200. username is overwritten
	 * even when the check fails, and birthday is read only after both checks pass.
	 */
	private boolean validateInput() {
		this.username = this.usernameInput.getText().toString();
		if(CommonFunction.getByteLength(username)<2){
			Toast.makeText(this, "请输入正确的用户昵称,中文不少于1个字符,英文不少于2个字符", Toast.LENGTH_SHORT).show();
			return false;
		}
		sign = signInput.getText().toString();
		if(CommonFunction.getByteLength(sign)>200){
			Toast.makeText(this, "用户签名请不要超过100", Toast.LENGTH_SHORT).show();
			return false;
		}
		this.birthday = birthdayInput.getText().toString();
		return true;
	}

	/**
	 * Opens EditPhotoActivity with the image path and crop settings packed in a bundle under the
	 * extra "bundle"; the crop screen's result returns to onActivityResult with req_code, which is
	 * 999 when called from onPhotoChosen.
	 */
	private void startCrop(String path,int req_code) {
		Log.i("LoldkMainActivity", "cropImageUri:" + path);
		 Intent i = new Intent();
		 Bundle bundle = new Bundle();
		 bundle.putString("imagepath", path);
		 bundle.putInt("coverheight", DisplayUtils.dip2px(this, 20.0f));
		 bundle.putInt("ch", 100);
		 bundle.putInt("cw", 100);
		 bundle.putBoolean("crop", true);
		 i.putExtra("bundle", bundle);
		 i.setClass(this, EditPhotoActivity.class);
		 this.startActivityForResult(i, req_code);
	}
	
	/**
	 * Runs only after validation, and the loading dialog is shown before any branch. With a picked
	 * image and a cropped bitmap it uploads and defers the HTTP update to onUploadComplete; in
	 * every other case it sends the update directly.
	 */
	private void saveProfile(){
		if(validateInput()){
			showLoadingDialog();
			if(imagePath!=null){
				//有图像信息要上传
				if (mediaService == null) {
					// A missing media service goes through the HTTP error handler, which dismisses
					// the dialog and shows the failure toast.
					OnNativeHttpRequestError(1, 0, null);
				}else{
					
					// The alias joins a timestamp (hh is the 12-hour hour) with a UUID, so each
					// upload gets its own name under userimage/<userId>.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
					
					String dir = "userimage/"+AppManager.getInstance().getUserDbHelper().userId;
					String alias = formatter.format(new Date())+"_"+StringUtils.getUUID();
					UploadOptions options = new UploadOptions.Builder()
					    .dir(dir)
					    .aliases(alias)
					    .build();
					
					if(croppedBitmap!=null){
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Encodes at JPEG quality 100 and passes this activity as the
						// UploadListener, so progress, success, failure and cancel arrive in the
						// on-upload methods below.
						croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					    byte[] byteArray = stream.toByteArray();
					    mediaService.upload(byteArray, alias, "yzres", options, UserBaseSettingActivity.this);
					}else{
						// A path was picked but no cropped bitmap exists, so the profile is sent
						// with the existing image URL.
						updateProfileRequest();
					}
					
				}
			} else {
				updateProfileRequest();
				
			}
			
		}
	}
	
	/**
	 * Builds the JSON body with keys name, birthday, sig and head_img. With org.json, putting a
	 * null value removes the key, so a null image URL leaves head_img out. A JSONException is only
	 * printed, and the request still goes out with whatever was put.
	 */
	private void updateProfileRequest(){
		
		Log.i("UserBaseSettingActivity", "start completed userName :"+username);
		Log.i("UserBaseSettingActivity", "start completed userBirthday :"+birthday);
		Log.i("UserBaseSettingActivity", "start completed userSign :"+sign);
		Log.i("UserBaseSettingActivity", "start completed userImageUrl :"+userImageUrl);
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("name", username);
			json.put("birthday", birthday);
			json.put("sig", sign);
			json.put("head_img", userImageUrl);
			Log.i("change_image", "start change userImageUrl :"+userImageUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i("UserBaseSettingActivity", "start change json :"+json.toString());
		
		String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().updateProfilePath);
		// This activity is passed as the YzCommonEvent, so the reply arrives in
		// OnNativeHttpRequestCompleted or OnNativeHttpRequestError.
		YzCommonNative.getCommon().httpPostRequest(url, json.toString(),this, false);
	}

	@Override
	public void onUploadCancelled(UploadTask arg0) {
		Log.i("RegisterActivity", "---上传取消---");
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
			loadingText = null;
		} 
	}

	@Override
	public void onUploadComplete(UploadTask task) {
		Log.i("RegisterActivity", "---上传成功---URL:" + task.getResult().url);
		userImageUrl = task.getResult().url;
		loadingText.setText("正在修改资料...");
		updateProfileRequest();
	}

	@Override
	public void onUploadFailed(UploadTask arg0, FailReason reason) {
		Log.i("RegisterActivity", "---上传失败---:" + reason.getMessage());
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
			loadingText = null;
		}
		Toast.makeText(this, "上传头像失败！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUploading(UploadTask task) {
		Log.i("RegisterActivity", "---上传中---已上传大小：" + task.getCurrent()
		                + " 总文件大小：" + task.getTotal());
		
	}
	
	@Override
	public void onStop() {
		System.gc();
		super.onStop();
	}

	/**
	 * monthOfYear is 0-based, so 2 becomes month 3. Month and day are zero-padded to two digits,
	 * so 3 and 7 are written "03" and "07" and the text matches the layout parseBirthday reads.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Log.i("RegisterActivity", "dateset:"+year+"-"+monthOfYear+"-"+dayOfMonth);
		this.year = year;
		this.month = monthOfYear+1;
		String month2 = null;
		String day2 = null;
		if(month<=9){
			month2 = "0"+month;
		}else{
			month2 = String.valueOf(month); 
		}
		
		if(dayOfMonth<=9){
			day = dayOfMonth;
			day2 = "0"+day;
					
		}else{
			day = dayOfMonth;
			day2 = String.valueOf(day);
		}
		this.birthday = String.valueOf(year)+"-"+month2+"-"+day2;
		
		// The field text is what validateInput later reads into birthday, so it must match the
		// stored format.
		birthdayInput.setText(String.valueOf(year)+"-"+month2+"-"+day2);
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			this.hideKeyboard(v);
			createDatePicker(0).show(); 
		}
		
	}
	
		/**
		 * The picker result comes back through onActivityResult, which handles it under request
		 * code 1.
		 */
		private void pickPhoto(){
			MediaUtils.selectPhotos(this);  
		}
		
		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        // Request 1 resolves the chosen file path and moves straight on to cropping.
	        if (resultCode == RESULT_OK && requestCode == 1)
	        {   
	        	//回调图片选择结果
	        		this.imagePath = MediaUtils.getFilePath(data, this);
	        		
	        		Log.i("RegisterActivity", "choose file:"+imagePath);
	        		
	        		onPhotoChosen();
	        } else if(resultCode == RESULT_OK && requestCode == 999) {
	        	//处理剪切结果
	        	Uri u = data.getData();
	        	
	        	Log.i("LoldkMainActivity", "startFeedsCreate uri:" + AppManager.getInstance().getStorageManager().getPathFromUri(this, u));

			  float ll = data.getFloatExtra("left",0.0f);
			  float tt = data.getFloatExtra("top",0.0f);
			  float rr = data.getFloatExtra("right",0.0f);
			  float bb = data.getFloatExtra("bottom",0.0f);
			  
			  ///获取缩放比例
					   int cw = (int) (rr-ll);
					   int ch = (int)(bb-tt);
					   // A zero-width or zero-height rectangle means no crop, so the whole picked
					   // image becomes the avatar.
					   if(cw==0||ch==0){  ///不需要剪切
						   String ld = "file://" + imagePath;
			        	   Bitmap b = ImageLoader.getInstance().loadImageSync(ld);
			        	   this.userImage.setImage(b);
			        	   this.croppedBitmap = b;
					   }else{
					   BitmapFactory.Options options = new BitmapFactory.Options(); 
					   // Decodes only the dimensions and allocates no pixels, to learn the file's
					   // real size.
					   options.inJustDecodeBounds = true; 
					   BitmapFactory.decodeFile(imagePath, options); 
					   int realWidth = options.outWidth;   ///原图真实大小
					   int realHeight = options.outHeight;
                      
			           String InPath = "file://" + imagePath;
			        	   Bitmap b2 = ImageLoader.getInstance().loadImageSync(InPath);
			        	   Log.i("imagedebug", "[cover bit]imagewidth:"+b2.getWidth());
			        	   Log.i("imagedebug", "[cover bit]imageHeight:"+b2.getHeight());
			        	
			        	   // The rectangle is scaled from real-file coordinates to the loaded
			        	   // bitmap, which may be smaller. For example, with a real width of 4000,
			        	   // a loaded width of 1000 and left 800, x is 800*1000/4000 = 200, and a
			        	   // crop width of 2000 gives zw 500.
			        	   int x = (int)(ll*b2.getWidth())/realWidth;
			        	   int y = (int)(tt*b2.getHeight())/realHeight;
			        	   int zw = (int)((float)cw*b2.getWidth())/realWidth;
			        	   int zh = (int)((float)ch*b2.getHeight())/realHeight;
			        	   
			        	   Bitmap bNew = Bitmap.createBitmap(b2, x, y,zw,zh);
			        	
			        	   // createBitmap can return the source itself, so the source is recycled
			        	   // only when it is a different object; otherwise the bitmap being
			        	   // displayed would be recycled.
			        	   if(bNew != b2){
			        		   b2.recycle();
			        	   }
			        	   this.userImage.setImage(bNew);
			        	   this.croppedBitmap = bNew;
					   }
	        } 
	    }
	
	 @SuppressLint("NewApi")
	private void onPhotoChosen() {// 选择图片回调函数
			if (imagePath != null) {
				startCrop(imagePath, 999);
			}
		}
	
	
		/**
		 * Does nothing if the view has no window token; any exception is swallowed, so this never
		 * disturbs the click handling.
		 */
		private void hideKeyboard(View v) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				IBinder binder = v.getWindowToken();
				if (binder != null) {
					imm.hideSoftInputFromWindow(binder, 0);
				}
			} catch (Exception e) {

			}
		}
		
		/**
		 * Ids 0 and 1 build the same dialog seeded from the current year, month and day; any other
		 * id returns null. Both callers pass 0.
		 */
		protected Dialog createDatePicker(int id) {
			Dialog dialog = null;
			switch (id) {
				case 0:
					dialog = new DatePickerDialog(this, this, year,
							month-1, day);
					break;
				case 1:
					dialog = new DatePickerDialog(this, this, year,
							month-1, day);
					break;
				default:
					break;
			}
			return dialog;
		}

		/**
		 * Each call creates a new dialog and replaces the references held in the fields.
		 */
		public void showLoadingDialog(){
			loadingDialog = new Dialog(this,R.style.loadingdialogtheme);
    		LayoutInflater inflater = LayoutInflater.from(this);
    		View loadingView = inflater.inflate(R.layout.dialog_loading_layout, null);
    		loadingText = (TextView)loadingView.findViewById(R.id.loading_text);
    		if(imagePath!=null) {
    			loadingText.setText("正在上传头像...");
    		} else {
    			loadingText.setText("正在修改资料...");
    		}
    		loadingDialog.setContentView(loadingView);
            loadingDialog.show();
		}
		
	@Override
	public void OnNativeDownError(long api, int nStatus) {
		
	}

	@Override
	public void OnNativeDownCompleted(long likelist) {
		
	}

	@Override
	public void OnNativeHttpRequestError(long taskcode, int nStatus,
			String result) {
		Log.i("RegisterActivity", "OnNativeHttpRequestError,code:"+nStatus);
		if(loadingDialog != null){
    		loadingDialog.dismiss();
    		loadingDialog = null;
    		loadingText = null;
    	}
		
		Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnNativeHttpRequestCompleted(long taskcode, String result) {
		
		Log.i("UserBaseSettingActivity", "chage completed userName :"+username);
		Log.i("UserBaseSettingActivity", "chage completed userBirthday :"+birthday);
		Log.i("UserBaseSettingActivity", "chage completed userSign :"+sign);
		Log.i("UserBaseSettingActivity", "chage completed userImageUrl :"+userImageUrl);
		
		AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userNameKey,username);
		AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userBirthdayKey,birthday);
		AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userSignKey,sign);
		AppManager.getInstance().getUserDbHelper().setItem(AppManager.getInstance().getUserDbHelper().userHeadImgUrlKey, userImageUrl);
		
		Log.i("change_image", "set change userImageUrl :"+userImageUrl);
		
		if(loadingDialog != null){
    		loadingDialog.dismiss();
    		loadingDialog = null;
    		loadingText = null;
    	}
		
		Toast.makeText(this, "个人资料修改成功", Toast.LENGTH_SHORT).show();
		
		YWIMKit imkit = AppManager.getInstance().getImManager().imKit;
		
		YWProfileInfo p = new YWProfileInfo();
		p.userId = AppManager.getInstance().getUserDbHelper().userImId;
		p.nick = username;
			p.icon = userImageUrl;
		p.appkey = "YOUR_APP_KEY";
		
		imkit.getContactService().clearContactInfoCache(p.userId, "YOUR_APP_KEY");
		
		imkit.getContactService().updateProfileInfo("YOUR_APP_KEY", p);
		
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("username", username);
				resultIntent.putExtra("userImage", userImageUrl);
				setResult(RESULT_OK, resultIntent);
				AppManager.getInstance().getAppRouter().popActivity();
				
				return true;
			} 
			return super.onKeyDown(keyCode, event);
			
	 }
}
