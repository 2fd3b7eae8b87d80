/*
 * Shows the first screen after launch in one of two modes, chosen by the link manager's
 * versionChanged flag: a swipeable guide of four bundled images, or a single link image with a
 * skip button that counts down. The link image and its target URI come from a JSON string held by
 * the link manager, and the storage manager resolves the image to a file path. A timer registered
 * with the location helper calls evict(), which counts down and at zero calls navigateNext().
 * navigateNext() and the link-image tap both remove that timer through timerId before handing off
 * to the app router.
 */
package com.fenvotro.yuezan;

import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rendafen.yuezan.R;
import com.fenvotro.common.AppJumper;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LinkManager;
import com.fenvotro.core.LocationHelper;
import com.fenvotro.core.NetFileManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkPagerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, LocationHelper.EvictionCallback{
	public final static String TAG = LinkPagerActivity.class.getSimpleName();

    private ViewPager viewPager = null;
    private RelativeLayout buttonsLayout = null;
    private Button nextButton = null;
    private Button startButton = null;
    private LazyImagePagerAdapter adapter = null;
    private ImageView linkImage = null;
    private boolean isGuideMode = false;
    private String imagePath = null;
    private String linkUri = null;
    private int lastPageIndex = 0;
    /**
     * A value of -1 means no countdown timer is registered; any other value is the id that
     * addEntry returned. After removeEntry it is reset to -1 so the same entry is never removed
     * twice.
     */
    private long timerId = -1;
    /**
     * Seconds left on the skip button; evict() lowers it by one per call. Starting at 5, the
     * labels run 5s, 4s, 3s, 2s, 1s, and the fifth call reaches 0 and navigates.
     */
    private int countdownSeconds = 5;
    /**
     * Set only when both an image path and a URI were read; while it is null, taps on the link
     * image do nothing.
     */
    private AppJumper linkAction = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_info_layout);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        							WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        viewPager = (ViewPager) findViewById(R.id.info_viewpager);
        buttonsLayout = (RelativeLayout)findViewById(R.id.info_buttons_layout);
        nextButton = (Button)findViewById(R.id.info_next_button);
        nextButton.setOnClickListener(this);
        startButton = (Button)findViewById(R.id.info_start_button);
        startButton.setOnClickListener(this);
        linkImage = (ImageView)findViewById(R.id.link_image);
        linkImage.setOnClickListener(this);
        
        // The flag is cleared here, so the guide appears only once until something sets the flag
        // again.
        if (AppManager.getInstance().getLinkManager().versionChanged) {
        	// 如果版本改变
        	AppManager.getInstance().getLinkManager().versionChanged = false;
            
        	// 显示页面
        	viewPager.setVisibility(View.VISIBLE);
        	linkImage.setVisibility(View.GONE);
        	buttonsLayout.setVisibility(View.INVISIBLE);
            adapter = new LazyImagePagerAdapter(this);
            ArrayList<String> images = new ArrayList<String>();
            images.add("drawable://2130838290");
            images.add("drawable://2130838291");
            images.add("drawable://2130838292");
            images.add("drawable://2130838293");
            // For four images this is 3, the page where onPageSelected reveals the start button.
            lastPageIndex = images.size() - 1;
            adapter.setImageUrls(images);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            isGuideMode = true;
        }
        else {
        	// 版本没有改变，显示链接图片
        	viewPager.setVisibility(View.GONE);
        	linkImage.setVisibility(View.VISIBLE);
        	buttonsLayout.setVisibility(View.VISIBLE);
        	startButton.setVisibility(View.GONE);
        	
        	// 读取链接图片信息
        	String linkInfo = AppManager.getInstance().getLinkManager().getValue(LinkManager.ImageKey.LinkInfo);
        	// A null linkInfo leaves imagePath and linkUri null, which falls through to the
        	// default image below.
        	if (linkInfo != null) {
        		JSONObject json;
				try {
					json = new JSONObject(linkInfo);
					String image = json.getString("image");
	            	// The value "normal" means no link image should be shown; any other value is
	            	// looked up through getNetFile with a png type.
	            	if (image != null && !image.equals("normal")) {
	                	NetFileManager.NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(image, "png", 1, null);
	                	if (result.path == null) {
		                	// 如果图片读取失败
	                		imagePath = null;
	                		linkUri = null;
		                }
	                	else {
		                	// The uri is read only once the image file path is known, so a missing
		                	// file leaves both fields null.
		                	linkUri = json.getString("uri");
		                	imagePath = result.path;
	    	            }
	                }
	            	else {
	                	// 如果图片不需要显示
            			imagePath = null;
	            		linkUri = null;
	                }
				} catch (JSONException e) {
            		imagePath = null;
            		linkUri = null;
					e.printStackTrace();
				}
        	}
        	
        	// Memory and disk caching are both off, so the image is decoded anew each time;
        	// RGB_565 uses two bytes per pixel, half of ARGB_8888.
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
        										.showImageOnFail(R.drawable.ic_picture_loadfailed)
        										.cacheInMemory(false)
        										.cacheOnDisk(false)
        										.resetViewBeforeLoading(false)
        										.considerExifParams(false)
        										.bitmapConfig(Bitmap.Config.RGB_565)
        										.build();
        	
            // 显示图片
            if (imagePath == null || linkUri == null) {
            	// 如果图片不存在或者不能显示，显示默认图片
            	isGuideMode = true;
            	// This is the fallback when either the path or the URI is missing. The countdown
            	// still runs, but no tap action is set.
            	ImageLoader.getInstance().displayImage("drawable://2130837573",
            			 								linkImage, options);
            }
            else {
            	// 显示图片
            	ImageLoader.getInstance().displayImage("file://" + imagePath,
            											linkImage, options);
            	
            	// 设置执行动作
            	linkAction = new AppJumper(this, linkUri);
            	linkImage.setOnClickListener(this);
            }
            
            // 设置按钮
            nextButton.setText("跳过(" + countdownSeconds + "s)");
            
            // 添加倒计时
            timerId = 
            		AppManager.getInstance().getLocationHelper().addEntry(1000, this);
        }
        

        // 添加APP动作接口
        AppManager.getInstance().getAppRouter().addActivity(this);
        
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// 统计信息
		MobclickAgent.onPageStart("LinkPager");
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		
		// 统计信息
		MobclickAgent.onPageEnd("LinkPager");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (isGuideMode) {
	    	// 如果是导航模式
	    	viewPager.removeOnPageChangeListener(this);
		}
		
		// Removing the entry here keeps evict() from calling navigateNext() after the activity is
		// gone.
		if (timerId != -1) {
			// 如果定时器生效，则取消定时器
			AppManager.getInstance().getLocationHelper().removeEntry(timerId);
			timerId = -1;
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the screen can only be left through the buttons, the countdown or
		// the link tap.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.link_image:
				if (linkAction != null) {
					// 如果设置了动作
					if (AppManager.getInstance().getUserDbHelper().isUserInfoComplete()) {
						// The timer goes first, or a later evict() could reach 0 and also call
						// navigateNext(), opening a second screen.
						if (timerId != -1) {
							// 如果定时器生效，则取消定时器
							AppManager.getInstance().getLocationHelper().removeEntry(timerId);
							timerId = -1;
						}
						
						linkAction.doJump();
						
						// Unlike navigateNext(), this path starts neither login nor main. It pops
						// this activity and calls resume() on the router.
						AppManager.getInstance().getAppRouter().popActivity();
						AppManager.getInstance().getAppRouter().resume();
					}
				}
				break;
			case R.id.info_next_button:
			case R.id.info_start_button:
				navigateNext();
				break;
			default:
				break;
		}
	}
	
	private void navigateNext() {
		// Cancelling first keeps a pending evict() from calling navigateNext() again while the
		// next screen starts.
		if (timerId != -1) {
			// 如果定时器生效，则取消定时器
			AppManager.getInstance().getLocationHelper().removeEntry(timerId);
			timerId = -1;
		}
		
		if (!AppManager.getInstance().getUserDbHelper().isUserInfoComplete()) {
			// 进入登录界面
            Intent intent = new Intent();
            intent.setClass(this, LoldkLoginActivity.class);
            startActivity(intent);
			
			AppManager.getInstance().getAppRouter().popActivity();
		}
		else {
			// 进入主界面
            Intent intent = new Intent();
            intent.setClass(this, LoldkMainActivity.class);
            startActivity(intent);
			
			AppManager.getInstance().getAppRouter().popActivity();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// On the last page the button bar shows with only the start button. An earlier page hides
		// the start button again, but the skip button stays gone once hidden.
		if (position == lastPageIndex) {
			buttonsLayout.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
		}
		else {
			startButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void evict() {
		// Called once per timer tick. At 0 it navigates without updating the label, and
		// navigateNext() removes the timer entry.
		countdownSeconds--;
		
		if (countdownSeconds == 0) {
			navigateNext();
		}
		else {
        	// 如果没有倒计时结束设置按钮文字
			nextButton.setText("跳过(" + countdownSeconds + "s)");
		}
	}

}
