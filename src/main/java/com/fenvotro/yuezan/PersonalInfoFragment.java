/*
 * Collects a registering user's avatar, birthday, gender and nickname, and keeps the choices as
 * drafts on the shared user helper from AppManager. Tapping the avatar checks storage permission
 * and opens the gallery. The result with request 1 stores the file path and starts
 * EditPhotoActivity with request 998. The result with request 998 crops the image, shows it and
 * uploads it as JPEG bytes through MediaService, and the UploadListener callbacks close the
 * loading dialog and record the uploaded URL. canGoBack copies the fields into the drafts and lets
 * the page advance only when an avatar path exists and a gender is shown.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.rendafen.yuezan.LoldkApplication;
import com.rendafen.yuezan.R;
import com.fenvotro.common.LoadingDialog;
import com.fenvotro.discovery.DisplayUtils;
import com.fenvotro.core.AppManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.bigkoo.pickerview.OptionsPickerView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import com.desmond.squarecamera.EditPhotoActivity;

public class PersonalInfoFragment extends BaseTabFragment  implements 
                                        DatePickerDialog.OnDateSetListener,
                                        View.OnClickListener,
                                        View.OnFocusChangeListener,
                                        UploadListener{
    
	private EditText birthdayEdit = null;
	private TextView sexText = null;
	private EditText nameEdit = null;
	private Button nextButton = null;
	private BootstrapCircleThumbnail avatarView = null;
	
	/**
	 * birthMonth is 1-based (1–12) and is converted to DatePickerDialog's zero-based month on the
	 * way in and back on the way out; together these fields start the picker at 1980-01-01 until a
	 * date is set.
	 */
	private int birthMonth = 1;
	private int birthDay = 1;
	private int birthYear = 1980;
	/**
	 * Gallery path from request 1; the crop handler reads it again to get the file's dimensions
	 * and to reload the image.
	 */
	private String imagePath = null;
	
	private  WheelView wheelView = null;
	private Button sureButton = null;
	private Button cancelButton = null;
	/**
	 * Index 0 is 男 and index 1 is 女, the same order as sexList, so an index from either the wheel
	 * or the picker maps to the same text.
	 */
	private String[] sexOptions = new String[2];
	
	private OptionsPickerView pickerView;
	
	private ArrayList<String> sexList = new ArrayList<String>();
	/**
	 * savedSexIndex is the committed wheel choice; pendingSexIndex follows the wheel while the
	 * dialog is open and is copied over only when the sure button is pressed.
	 */
	private int savedSexIndex = 0;
	private int pendingSexIndex = 0;
	
	private Dialog sexDialog = null;
	private boolean imageSelected = false;
	private MediaService mediaService;
	private LoadingDialog uploadDialog = null;
	/**
	 * Set by the crop handler and read by uploadAvatar, which does nothing while this is null.
	 */
	private Bitmap croppedBitmap = null;
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login_personinfo, container, false);
		
		
		birthdayEdit = (EditText) view.findViewById(R.id.edittext_login_userbirthday);
		// TYPE_NULL stops typing into the birthday box, so its text only ever comes from
		// onDateSet.
		birthdayEdit.setInputType(InputType.TYPE_NULL);
		sexText = (TextView) view.findViewById(R.id.edittext_login_sex);
		sexText.setOnClickListener(this);
		nameEdit = (EditText) view.findViewById(R.id.edittext_un_view);
		nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		nameEdit.setText(AppManager.getInstance().getUserDbHelper().userProfile.nickname);
		nextButton = (Button) view.findViewById(R.id.login_button_next);
		nextButton.setOnClickListener(this);
		
		avatarView = (BootstrapCircleThumbnail) view.findViewById(R.id.user_image);
		avatarView.setOnClickListener(this);
		mediaService = LoldkApplication.mediaService;
		// setOnClickListener makes a view clickable, so clickability is settled after it; without
		// a mediaService the avatar cannot start the pick, crop and upload chain, which ends in
		// mediaService.upload.
		if (mediaService== null){
			avatarView.setClickable(false);
		}else{
			avatarView.setClickable(true);
		}
		
		// avatarPath and draftHeadImgUrl start as the profile's avatar, so an existing avatar
		// passes canGoBack's check and stays the draft URL unless a new upload succeeds.
		avatarView.setNetImage(AppManager.getInstance().getUserDbHelper().userProfile.avatar);
		AppManager.getInstance().getUserDbHelper().avatarPath = AppManager.getInstance().getUserDbHelper().userProfile.avatar;
		AppManager.getInstance().getUserDbHelper().draftHeadImgUrl = AppManager.getInstance().getUserDbHelper().userProfile.avatar;
		
		birthdayEdit.setOnClickListener(this);
		birthdayEdit.setOnFocusChangeListener(this);
		// Any gender value other than "M" is shown as 女.
		if (AppManager.getInstance().getUserDbHelper().userProfile.gender.equals("M")){
			sexText.setText("男");
		}else{
			sexText.setText("女");
		}
		sexOptions[0] = "男";
		sexOptions[1] = "女";
		sexList.clear();
		sexList.add("男");
		sexList.add("女");
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("login_userinfo");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("login_userinfo");
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves both the fragment's views and the buttons inside the sex wheel
		// dialog.
		switch (v.getId()){
		case R.id.user_image:{
			Log.i("RegisterActivity", "Login upload image");
			pickAvatar();
			break;
		}
		case R.id.edittext_login_userbirthday:{
			hideKeyboard(v);
			createDatePickerDialog(0).show();
			break;
		}
		case R.id.edittext_login_sex:{
			showSexPicker();
			break;
		}
		case R.id.login_button_next:{
			((RegisterActivity)this.getActivity()).goNext();
			break;
		}
		case R.id.dialog_one_button_cancel:{
			dismissSexDialog();
			break;
		}
		// Sure commits the index the wheel last reported; the cancel case only dismisses, so the
		// saved choice is unchanged.
		case R.id.dialog_one_button_sure:{
			dismissSexDialog();
			savedSexIndex = pendingSexIndex;
			sexText.setText(sexOptions[savedSexIndex]);
			break;
		}
		
		}
	}
	
	private void uploadAvatar(){
		if (croppedBitmap == null){
			return;
		}
		uploadDialog = new LoadingDialog(this.getActivity());
		uploadDialog.setLoadingText("正在上传头像...");
		uploadDialog.show();
		
		// The alias is a 12-hour timestamp plus a UUID, so two uploads in the same second still
		// get distinct names; it is used as both the upload name and the alias in the options for
		// the "userimage/register" directory.
		String now = (new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss").format(new Date()));
		String custom = StringUtils.getUUID();
		String alias = now+"_"+custom;
		UploadOptions options = new UploadOptions.Builder()
				.dir("userimage/register")
				.aliases(alias)
				.build();
		
		if (croppedBitmap!=null){
			ByteArrayOutputStream stream = new ByteArrayOutputStream();  
			// The whole bitmap is encoded at JPEG quality 100 into memory, and this fragment is
			// passed as the listener, so progress and the result come back through the onUpload
			// callbacks below.
			croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //压缩方法  
			byte[] byte_arr = stream.toByteArray();
			mediaService.upload(byte_arr, alias, "yzres", options, this);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus opens the date picker too, so reaching the field by focus and not only by
		// a tap still brings up the dialog.
		if (hasFocus){
			hideKeyboard(v);
			createDatePickerDialog(0).show();
		}
	}
	
    private void hideKeyboard(View view){
    	// Any exception is discarded, so a failure only leaves the keyboard showing; a detached
    	// view has no window token and is skipped.
    	try{
	        InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
	        IBinder binder = view.getWindowToken();  
	        if (binder!= null){
	        	inputManager.hideSoftInputFromWindow(binder, 0); 
	        }
    	}catch(Exception e){
    		
    	}
        
    }
	protected Dialog createDatePickerDialog(int id) {
	
		Dialog dialog = null;
		// Ids 0 and 1 build the same dialog; any other id yields null, and both callers pass 0.
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this.getActivity(), this, birthYear, birthMonth - 1, birthDay);
			break;
		case 1:
			dialog = new DatePickerDialog(this.getActivity(), this, birthYear, birthMonth - 1, birthDay);
			break;
		}
		return dialog;
	
	}
	
	@Override
	public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
		Log.i("RegisterActivity", "dateset:"+arg1 + "-"+arg2 + "-" + arg3);
		// Example: picking 5 March 1990 gives arg1 1990, arg2 2 (zero-based) and arg3 5, so
		// birthMonth becomes 3, the text is "1990-03-05", and reopening the picker passes month 2
		// again.
		birthMonth = arg2 + 1;
		String monthval = birthMonth>9 ? String.valueOf(birthMonth):("0"+birthMonth);
		String dayval;
		if(arg3>9){
			birthDay = arg3;
			dayval = String.valueOf(birthDay);
		}else{
			birthDay = arg3;
			dayval = "0"+birthDay;
		}
		 
		birthdayEdit.setText(String.valueOf(arg1) + "-"+ monthval + "-" + dayval);
	}
	
	@Override
	public boolean canGoBack() {
		// The drafts are written before validation, so they are kept even when this returns false.
		boolean res = false;
		AppManager.getInstance().getUserDbHelper().draftBirthday = birthdayEdit.getText().toString();
		Log.i("RegisterActivity", "birthday:"+AppManager.getInstance().getUserDbHelper().draftBirthday);
		AppManager.getInstance().getUserDbHelper().draftSex = sexText.getText().toString();
		Log.i("RegisterActivity", "sex:"+AppManager.getInstance().getUserDbHelper().draftSex);
		AppManager.getInstance().getUserDbHelper().draftUserName = nameEdit.getText().toString();
		Log.i("RegisterActivity", "name:"+AppManager.getInstance().getUserDbHelper().draftUserName);
		
		// The avatar is checked first; true only when avatarPath is non-null and the sex text is
		// exactly 男 or 女, while birthday and name are stored but not checked here.
		if(AppManager.getInstance().getUserDbHelper().avatarPath==null){
			Toast.makeText(this.getActivity(), "请选择头像", Toast.LENGTH_SHORT).show();
		}else if(AppManager.getInstance().getUserDbHelper().draftSex.equals("男") || AppManager.getInstance().getUserDbHelper().draftSex.equals("女")){
			res = true;
		}else{
			Toast.makeText(this.getActivity(), "请选择性别", Toast.LENGTH_SHORT).show();
		}
		
		return res;
	}
	
	
	
	private void pickAvatar(){
		// Without storage permission, as reported by PermissionUtil, the tap does nothing further
		// here.
		if (PermissionUtil.checkStoragePermission(this.getActivity())) {
			MediaUtils.selectPhotos(this.getActivity());
		}
		
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("RegisterActivity", "onActivityResult:" + requestCode);
		// Request 1 is the gallery pick and 998 is the crop started by startCrop; other codes and
		// non-OK results are ignored. Both requests are started through the activity, so these
		// results reach the fragment only when the activity passes them on.
		if (resultCode == getActivity().RESULT_OK && requestCode == 1) {
			imagePath = MediaUtils.getFilePath(data,this.getActivity());//save path.
			Log.i("RegisterActivity", "choose file:" + imagePath);
			startCrop();
		} else if (resultCode==getActivity().RESULT_OK && requestCode == 998){
			 onCropResult(data);
		}

	}
	
	  private void onCropResult(Intent cropData) {
		  Uri cropOutUri = cropData.getData();
	       Log.i("RegisterActivity", "startFeedsCreate uri:" + AppManager.getInstance().getStorageManager().getPathFromUri(this.getActivity(), cropOutUri));;
	       
	       // The crop rectangle arrives as float extras; a zero width or height skips cropping and
	       // the whole loaded image is used.
	       float left = cropData.getFloatExtra("left", 0);
	       float top = cropData.getFloatExtra("top", 0);
	       float right = cropData.getFloatExtra("right", 0);
	       float bottom = cropData.getFloatExtra("bottom",0);
	       int width = (int)(right - left);
	       int height = (int)(bottom - top);
	       Bitmap bit;
	       if ( width!=0 && height!= 0){
		       BitmapFactory.Options options = new BitmapFactory.Options();
		       // inJustDecodeBounds reads only the size without allocating pixels, giving the
		       // file's full dimensions to scale against.
		       options.inJustDecodeBounds = true;
		       BitmapFactory.decodeFile(imagePath, options);
		       int imageWidth = options.outWidth;
		       int imageHeight = options.outHeight;
		       String imageparam = "file://" + imagePath;
		       
		       bit = ImageLoader.getInstance().loadImageSync(imageparam);
		       Log.i("imagedebug","[cover bit]imagewidth:"+bit.getWidth());
		       Log.i("imagedebug","[cover bit]imageHeight:"+bit.getHeight());
		       
		       // scale the crop rectangle from file pixels to loaded bitmap pixels
		       left = (int) (left * bit.getWidth()) / imageWidth;
		       // Example: a 4000×3000 file loaded as a 1000×750 bitmap with crop left 800, top 600
		       // and width 2000 gives left 200, top 150 and width 500.
		       top = (int) (top * bit.getHeight()) / imageHeight;
		       width = (int) ((float) width * bit.getWidth()) / imageWidth;
		       height = (int) ((float) height * bit.getHeight()) / imageHeight;
		       
		       Bitmap source = bit;
		       bit = Bitmap.createBitmap(source, (int)left,(int) top, (int)width,  (int)height);
		       // createBitmap may return the source itself when the crop covers all of it
		       if (bit != source) {
		    	   source.recycle();
		       }
		       
	       }else{
	    	   String imageparam = "file://"+imagePath;
	    	   bit = ImageLoader.getInstance().loadImageSync(imageparam);
	       }
	       // From here on the loaded or cropped bitmap is both displayed and kept in
	       // croppedBitmap, which the upload then reads.
	       imageSelected = true;
	      
	       avatarView.setImage(bit);
	       croppedBitmap = bit;

	       uploadAvatar();
	    }
	@SuppressLint("NewApi")
	private void startCrop(){
		 
        if (imagePath!=null){
            
        	// avatarPath becomes the local file before cropping, so canGoBack passes even if the
        	// crop or upload later fails.
        	AppManager.getInstance().getUserDbHelper().avatarPath = imagePath;
		    startCropActivity(imagePath,998);
        }
    }
	
	private void startCropActivity(String localTempImageUri, int requestid) {
		   
	    Log.i("RegisterActivity","cropImageUri:" + localTempImageUri+" request:" + requestid);
	    Intent intent =null;    
	        intent = new Intent();
	        Bundle bundle = new Bundle();
	        bundle.putString("imagepath", localTempImageUri);
	        // The editor gets the image path, a 20dp cover height converted to pixels, crop sizes
	        // of 100 and the crop flag under the keys it reads.
	        bundle.putInt("coverheight", DisplayUtils.dip2px(this.getActivity(), 20));
	        bundle.putInt("ch", 100);
            bundle.putInt("cw", 100);
            bundle.putBoolean("crop", true);
	        intent.putExtra("bundle", bundle);
	        intent.setClass(this.getActivity(), EditPhotoActivity.class);
	        // The request id is 998 from startCrop, which onActivityResult routes to onCropResult.
	        this.getActivity().startActivityForResult(intent, requestid);
	}
	
	public void showSexDialog(){
		sexDialog = new Dialog(this.getActivity(), R.style.newssharedialogtheme);
		View view = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.dialog_one_wheel, null);
		wheelView = (WheelView) view.findViewById(R.id.dialog_one_wheel_one);
		// The wheel opens on the saved choice, and cancelling leaves that choice in place.
		pendingSexIndex = savedSexIndex;
		wheelView.setViewAdapter(new SexWheelAdapter(this.getActivity(), sexOptions, pendingSexIndex));
		wheelView.setCurrentItem(pendingSexIndex);
		wheelView.addChangingListener(wheelListener);

		sureButton = (Button) view.findViewById(R.id.dialog_one_button_sure);
		sureButton.setOnClickListener(this);
		cancelButton = (Button) view
				.findViewById(R.id.dialog_one_button_cancel);
		cancelButton.setOnClickListener(this);

		
		sexDialog.setContentView(view);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		sexDialog.show();

		// The window gravity is set after show, placing the dialog at the bottom of the screen.
		Window window = sexDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
		
	}
	public void showSexPicker(){
		// The sex text tap uses this picker instead of the wheel dialog; each call builds a new
		// picker starting at index 0, and the selection writes sexText directly without touching
		// savedSexIndex, which is fine because canGoBack reads only the text.
		pickerView = new OptionsPickerView<String>(this.getActivity());
		pickerView.setPicker(sexList);
		
		
		pickerView.setTitle("选择性别");
		pickerView.setCyclic(false);
		pickerView.setSelectOptions(0);
		pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			
			@Override
			public void onOptionsSelect(int arg0, int arg1, int arg2) {
				sexText.setText(sexOptions[arg0]);
				
			}
		});
		pickerView.show();
	}
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			Log.i("RegisterActivity","change unit :" + newValue);
			// Only the pending index moves while scrolling; the sure button decides whether it is
			// kept.
			pendingSexIndex = newValue;
		}
	};
	private void dismissSexDialog(){
		// Clearing the references makes a second call do nothing.
		if (sexDialog!=null){
			sexDialog.dismiss();
			sexDialog = null;
			sureButton = null;
			wheelView = null;
			cancelButton = null;
		}
	}

	@Override
	public void onUploadCancelled(UploadTask arg0) {
		Log.i("RegisterActivity", "---上传取消---");
		if (uploadDialog!=null){
			uploadDialog.dismiss();
			uploadDialog = null;
		}
	}


	@Override
	public void onUploadComplete(UploadTask arg0) {
		Log.i("RegisterActivity", "---上传成功---"+"URL:" + arg0.getResult().url);
		uploadDialog.dismiss();
		uploadDialog = null;
		// The uploaded URL replaces the profile avatar stored in onCreateView; cancel and failure
		// leave the earlier value.
		AppManager.getInstance().getUserDbHelper().draftHeadImgUrl = arg0.getResult().url;
		Toast.makeText(this.getActivity(), "上传头像成功", Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onUploadFailed(UploadTask arg0, FailReason arg1) {
		Log.i("RegisterActivity", "---上传失败---:"+arg1.getMessage());
		if (uploadDialog!=null){
			uploadDialog.dismiss();
			uploadDialog = null;
		}
		Toast.makeText(this.getActivity(), "上传头像失败！", Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onUploading(UploadTask arg0) {
		Log.i("RegisterActivity", "---上传中---已上传大小：" + arg0.getCurrent() + " 总文件大小：" + arg0.getTotal());
	}
	
	/**
	 * Wheel adapter that draws the entry at selectedIndex in blue with a sans-serif face at size
	 * 25.
	 */
	private class SexWheelAdapter extends ArrayWheelAdapter<String> {
		int currentIndex;
		int selectedIndex;

        public SexWheelAdapter(Context context, String items[], int selectedIndex) {
        	super(context, items);
        	this.selectedIndex = selectedIndex;
            setTextSize(25);
        }
        
        @Override
        protected void configureTextView(TextView textView) {
        	super.configureTextView(textView);
            // configureTextView relies on getItem having just set currentIndex for the item being
            // built.
            if (currentIndex == selectedIndex){
            	textView.setTextColor(0xFF0000F0);
            }
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View items, ViewGroup parent) {
        	// Records which item is being built so the styling above can match it against
        	// selectedIndex.
        	currentIndex = index;
            return super.getItem(index, items, parent);
        }
    }

}
