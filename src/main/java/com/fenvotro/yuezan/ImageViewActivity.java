/*
 * Full-screen pager over the images described by an ImageInfo passed in the launching intent's
 * bundle. The info type decides the overlay: one type shows title, note, first thumbnail URL, a
 * position counter and two buttons that send GET requests with the info's count or description,
 * the other only title and counter. Page changes update currentPage and the counter, and the
 * options menu can lock paging when the pager is a HackyViewPager, a state kept across recreation.
 * The native HTTP callbacks only close the loading dialog and show a toast.
 */
package com.fenvotro.yuezan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

public class ImageViewActivity extends BaseStatusBarActivity implements ViewPager.OnPageChangeListener ,
							View.OnClickListener,PhotoViewAttacher.OnViewTapListener,YzCommonEvent {
	/**
	 * Bundle key for the pager lock state, written in onSaveInstanceState and read in onCreate.
	 */
	private static final String LOCKED_KEY = "isLocked";
	
	private ViewPager viewPager;
	private MenuItem lockMenuItem;
	
	private RelativeLayout infoLayout = null;
	/**
	 * Mirrors infoLayout's visibility; onViewTap flips both together.
	 */
	private boolean infoVisible = false;
	private FrameLayout frameLayout = null;
	
	private ImageInfo imageInfo = null;
	private ImagePagerAdapter pagerAdapter = null;
	private TextView textOne = null;
	private TextView textTwo = null;
	private TextView textThree = null;
	private TextView indexText = null;
	
	private Button backButton = null;
	private Button shareButton = null;
	
	private ImageView deleteView = null; 
	
	private Button deleteImageButton = null;
	private Button deleteUserButton = null;
	
	private Dialog loadingDialog = null;
	
	/**
	 * Zero-based page being shown; deleteCurrentImage uses it to pick both the pending item and
	 * the URL to remove.
	 */
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_pager);
		
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		
		textOne = (TextView)findViewById(R.id.text_view_one);
		textTwo = (TextView)findViewById(R.id.text_view_two);
		textThree = (TextView)findViewById(R.id.text_view_three);
		indexText = (TextView)findViewById(R.id.text_view_index);
		
		this.backButton = (Button)findViewById(R.id.image_detail_titleback);
		this.backButton.setOnClickListener(this);
		
		this.shareButton = (Button)findViewById(R.id.image_detail_tittle_share);
		this.shareButton.setVisibility(View.INVISIBLE);
		
		this.deleteView = (ImageView)findViewById(R.id.image_view_delete);
		this.deleteView.setOnClickListener(this);
		
		this.deleteImageButton = (Button)findViewById(R.id.delete_image);
		this.deleteImageButton.setVisibility(View.GONE);
		this.deleteUserButton = (Button)findViewById(R.id.delete_user);
		this.deleteUserButton.setVisibility(View.GONE);
		
		infoLayout = (RelativeLayout)findViewById(R.id.info_relative_layout);
		infoLayout.setVisibility(View.VISIBLE);
		infoVisible = true;
		
		Intent intent=getIntent();
		Bundle dataBundle = intent.getBundleExtra("bundle");
		// onCreate requires the intent to carry a bundle named bundle holding a serializable
		// ImageInfo under info, since the rest of the method dereferences it.
		imageInfo = (ImageInfo)dataBundle.getSerializable("info");
		
		pagerAdapter = new ImagePagerAdapter(this);
		pagerAdapter.setInfo(imageInfo);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		// Restores the lock state only when the activity is being recreated.
		if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(LOCKED_KEY, false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
		}
		
		// Example: position 0 with 3 URLs shows 1/3; the counter is one-based while currentPage
		// stays zero-based.
		if(imageInfo.imageType == ImageInfo.ImageType.ImageViewActvityInfoType_beauty)
		{
			textOne.setText(imageInfo.title);
			Spanned text = Html.fromHtml("我在:<font color='red'>" + imageInfo.note+"</font>,赞完来战！");
			textThree.setText(text);
			// Reads the first thumbnail URL, so thumbnailUrls must be non-empty for this type.
			textTwo.setText(imageInfo.thumbnailUrls.get(0));
			indexText.setVisibility(View.VISIBLE);
			String str = String.valueOf(imageInfo.position+1) + "/" + imageInfo.imageUrls.size();
			currentPage = imageInfo.position;
			indexText.setText(str);
			this.deleteImageButton.setVisibility(View.VISIBLE);
			this.deleteUserButton.setVisibility(View.VISIBLE);
			this.deleteImageButton.setOnClickListener(this);
			this.deleteUserButton.setOnClickListener(this);
		}
		else if(imageInfo.imageType == ImageInfo.ImageType.ImageViewActvityInfoType_userImage)
		{
			textOne.setVisibility(View.VISIBLE);
			textThree.setVisibility(View.INVISIBLE);
			textTwo.setVisibility(View.INVISIBLE);
			indexText.setVisibility(View.VISIBLE);
			textOne.setText(imageInfo.title);
			
			String str = String.valueOf(imageInfo.position+1) + "/" + imageInfo.imageUrls.size();
			currentPage = imageInfo.position;
			indexText.setText(str);
		}
		
		// The per-image delete icon appears only when the info has a selected index other than -1
		// and is marked visited.
		if(imageInfo.selectedIndex != -1 && imageInfo.visited){
			deleteView.setVisibility(View.VISIBLE);
		}
		
		viewPager.setCurrentItem(imageInfo.position);
		
		AppManager.getInstance().getAppRouter().addActivity(this);
    }
	
	@Override
	
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.viewpager_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item is looked up again each time the menu is prepared, its title refreshed from the
		// lock state and its click listener replaced.
		lockMenuItem = menu.findItem(R.id.menu_lock);
		refreshLockMenu();
		lockMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleLock();
                refreshLockMenu();
                return true;
            }
        });
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Has no effect unless the pager is a HackyViewPager.
	 */
	private void toggleLock() {
		if (isLockable()) {
			((HackyViewPager) viewPager).toggleLock();
        }

	}
	
	private void refreshLockMenu() {
		// A pager that cannot lock counts as unlocked, so the menu then offers to lock.
		boolean locked = isLockable() ? ((HackyViewPager) viewPager).isLocked() : false;
		
		String title = locked ? getString(R.string.menu_unlock) : getString(R.string.menu_lock);
		
		if (lockMenuItem != null) {
			lockMenuItem.setTitle(title);
		}
	}
	
	private boolean isLockable() {
		return viewPager != null && viewPager instanceof HackyViewPager;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isLockable()) {
			outState.putBoolean(LOCKED_KEY, ((HackyViewPager) viewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	// tapping the image toggles the info overlay
	@Override
	public void onViewTap(View view, float x, float y) {
		if(infoVisible){
			infoLayout.setVisibility(View.INVISIBLE);
			infoVisible = false;
		}else{
			infoLayout.setVisibility(View.VISIBLE);
			infoVisible = true;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int index) {
		// Example: selecting index 2 of 5 URLs shows 3/5.
		String str = String.valueOf(index+1) + "/" + imageInfo.imageUrls.size();
		indexText.setText(str);
		this.currentPage = index;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.image_detail_titleback:
			// Returns RESULT_OK through the app router, as the hardware back key does in
			// onKeyDown.
			setResult(Activity.RESULT_OK, new Intent());
			
			AppManager.getInstance().getAppRouter().popActivity();
			break;
		case R.id.delete_image:
		{
			// Sends the info's count as the id; the reply reaches the callbacks below, which close
			// the loading dialog shown next.
			String url = "http://gallery.example/cancel.php?id="+imageInfo.count;
			Log.i("ImageViewActivity", "deleteimage url:"+url);
			YzCommonNative.getCommon().httpGetRequest(url, this);
			showLoadingDialog();
		}
			break;
		case R.id.delete_user:
		{
			// Same flow, with the info's description as the openid parameter.
			String url = "http://gallery.example/ban.php?openid="+imageInfo.description;
			Log.i("ImageViewActivity", "deleteuser url:"+url);
			YzCommonNative.getCommon().httpGetRequest(url, this);
			showLoadingDialog();
		}
			break;
		case R.id.image_view_delete:{
			deleteCurrentImage();
		}
			break;
		}
	}
	
	/**
	 * Removes the current entry from the user helper's pendingItems and from imageUrls at the same
	 * index, so both lists must stay aligned with the pages. The removed item's priority is posted
	 * as a one-element JSON array, then the adapter is refreshed and the counter recomputed.
	 * Example: deleting index 1 of 3 leaves 2 URLs and shows 2/2.
	 */
	private void deleteCurrentImage(){
		int imageId = AppManager.getInstance().getUserDbHelper().pendingItems.get(currentPage).priority;
		AppManager.getInstance().getUserDbHelper().pendingItems.remove(currentPage);
		
		imageInfo.imageUrls.remove(currentPage);
		
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(imageId);
		
		Log.i("ImageViewActivity", "start delete json :"+jsonArray.toString());
				
		String gameUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().deleteUserImage);
		YzCommonNative.getCommon().httpPostRequest(gameUrl, jsonArray.toString(), this, false);
		
		pagerAdapter.notifyDataSetChanged();
		
		String str = (currentPage + 1) + "/" + imageInfo.imageUrls.size();
		indexText.setText(str);
		
		// With no images left the screen returns RESULT_OK and pops itself.
		if(imageInfo.imageUrls.size() == 0){
			setResult(Activity.RESULT_OK, new Intent());
			AppManager.getInstance().getAppRouter().popActivity();
		}
	}
	
	@Override
	public void onStop(){
		System.gc();
		super.onStop();
	}

	@Override
	public void OnNativeDownError(long long1, int int1) {
		
	}

	@Override
	public void OnNativeDownCompleted(long long1) {
		
	}

	@Override
	public void OnNativeHttpRequestError(long long1, int int1, String string) {
		// With the loading dialog open, error code 99997 is reported as a successful delete and
		// any other code as a failure. deleteCurrentImage shows no dialog, so errors from its
		// requests always take the failure path.
		if(this.loadingDialog != null){
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
			if(int1 == 99997){
				Toast.makeText(this, "删除图片成功！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "删除图片失败！", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "删除图片失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnNativeHttpRequestCompleted(long long1, String string) {
		// Any completed request counts as success, whichever delete it answers; the reply body is
		// not read.
		if(this.loadingDialog != null){
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
		Toast.makeText(this, "删除图片成功！", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(Activity.RESULT_OK, new Intent());
			AppManager.getInstance().getAppRouter().popActivity();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImageView"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImageView"); 
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Stored in loadingDialog so the first HTTP callback to arrive dismisses it and clears the
	 * field.
	 */
	public void showLoadingDialog(){
		loadingDialog = new Dialog(this, R.style.loadingdialogtheme);
		LayoutInflater inflater= LayoutInflater.from(this);
		View layoutView = inflater.inflate(R.layout.dialog_loading_layout,null);
		TextView textView = (TextView)layoutView.findViewById(R.id.loading_text);
		textView.setText("正在删除...");
		loadingDialog.setContentView(layoutView);
		loadingDialog.show();
	}
}
