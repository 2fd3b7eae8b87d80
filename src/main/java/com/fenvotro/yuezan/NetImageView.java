package com.fenvotro.yuezan;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager.NetFileResult;

import java.io.File;

public class NetImageView extends ImageView implements DownloadCallback {

	/**
	 * Set by setImageNetScaled and setImageNetOrHide; tells onDownloadComplete to clear the view
	 * and apply scaleType before loading.
	 */
	private boolean               hasScaleType = false;
	private ScaleType             scaleType = ScaleType.FIT_XY;
	/**
	 * Set only by setImageNetWithActivity and never reset, so every later download for this view
	 * is shown through Glide with activity.
	 */
	private boolean               fromActivity = false;
	private Activity              activity = null;

	public NetImageView(Context context) {
		super(context);
	}
	
	public NetImageView(Context context, AttributeSet att) {
		super(context, att);
	}
	
	public NetImageView(Context context, AttributeSet att,int defStyle) {
		super(context, att, defStyle);
	}
	
	public void setImageNetResource(String url) {
		String file = null;
		// getNetFile yields either a running task id with no path, or taskId -1 with a cached
		// path; any other combination only logs, and the placeholder stays.
		NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(url, "png", 10, this);
		Log.i("NetImageView", "setImageNetResource url:" + url);
		if((result.taskId!=-1)&&(result.path==null)) {
			Log.i("NetImageView", "start download url:" + url + " index:" + result.taskId);
		}
		else if((result.taskId==-1)&&(result.path!=null)) {
			file = "file://" + result.path;
			Log.i("NetImageView", "load localfile url:" + url + " file:" + file);
		}
		else {
			Log.i("NetImageView", "else result url:" + url);
		}
		// The placeholder drawable stays until onDownloadComplete replaces it.
		if(file==null) 
			ImageLoader.getInstance().displayImage("drawable://2130838308",this);
		else
			ImageLoader.getInstance().displayImage(file, this);
	}

	
	/**
	 * Like setImageNetResource, but the placeholder is centred without scaling, and only the real
	 * picture gets the caller's scaleType.
	 */
	public void setImageNetScaled(String url,ScaleType scaleType) {
		String file = null;

		this.hasScaleType = true;
		this.scaleType = scaleType;
		
		NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(url, "png", 10, this);
		Log.i("NetImageView", "setImageNetResource url:" + url);
		if((result.taskId!=-1)&&(result.path==null)) {
			Log.i("NetImageView", "start download url:" + url + " index:" + result.taskId);
		}
		else if((result.taskId==-1)&&(result.path!=null)) {
			file = "file://" + result.path;
			Log.i("NetImageView", "load localfile url:" + url + " file:" + file);
		}
		else {
			Log.i("NetImageView", "else result url:" + url);
		}
		if(file==null) {
            super.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoader.getInstance().displayImage("drawable://2130838178",this);
		}
		else {
            super.setScaleType(this.scaleType);
			ImageLoader.getInstance().displayImage(file, this);
		}
	}
	
	public void setImageNetWithActivity(String url,ScaleType scaleType,Activity activity) {
		String file = null;

		this.fromActivity = true;
		this.scaleType = scaleType;
		this.activity  = activity;
		NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(url, "png", 10, this);
		Log.i("NetImageView", "setImageNetResource url:" + url);
		if((result.taskId!=-1)&&(result.path==null)) {
			Log.i("NetImageView", "start download url:" + url + " index:" + result.taskId);
		}
		else if((result.taskId==-1)&&(result.path!=null)) {
            file = result.path;
			Log.i("NetImageView", "load localfile url:" + url + " file:" + file);
		}
		else {
			Log.i("NetImageView", "else result url:" + url);
		}
		if(file==null) {
		    super.setVisibility(View.INVISIBLE);
			this.activity = activity;
		}
		else {
            super.setVisibility(View.VISIBLE);
            super.setScaleType(this.scaleType);

            Glide.with(this.activity)
                    .load(new File(file))
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5F)
                    .override(getLayoutParams().width,getLayoutParams().height)
                    .error(R.drawable.ic_picture_loadfailed_s)
                    .into(this);
		}
	}
	
	/**
	 * Hides the view instead of showing a placeholder; INVISIBLE keeps its space in the layout.
	 */
	public void setImageNetOrHide(String url,ScaleType scaleType) {
		String file = null;

		this.hasScaleType = true;
		this.scaleType = scaleType;
		
		NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(url, "png", 10, this);
		Log.i("NetImageView", "setImageNetResource url:" + url);
		if((result.taskId!=-1)&&(result.path==null)) {
			Log.i("NetImageView", "start download url:" + url + " index:" + result.taskId);
		}
		else if((result.taskId==-1)&&(result.path!=null)) {
			file = "file://" + result.path;
			Log.i("NetImageView", "load localfile url:" + url + " file:" + file);
		}
		else {
			Log.i("NetImageView", "else result url:" + url);
		}
		if(file==null) {
            super.setVisibility(View.INVISIBLE);
		}
		else {
            super.setVisibility(View.VISIBLE);
            super.setScaleType(this.scaleType);
			ImageLoader.getInstance().displayImage(file, this);
		}
	}
	
	@Override
	public void onDownloadComplete(long taskId,String url,String path) {
		// Glide is sized here from the measured width and height, not from the layout params used
		// by setImageNetWithActivity.
		if(this.fromActivity==true) {
            super.setVisibility(View.VISIBLE);
            super.setScaleType(this.scaleType);

            Glide.with(this.activity)
                    .load(new File(path))
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5F)
                    .override(getWidth(),getHeight())
                    .error(R.drawable.ic_picture_loadfailed_s)
                    .into(this);
        }
		else {
			String file = "file://" + path;
			Log.i("NetImageView", "load localfile url:" + url + "file:" + file);
			super.setVisibility(View.VISIBLE);
			if(this.hasScaleType) {
				// Painting the view white first replaces the centred placeholder before the
				// caller's scale type applies.
				super.setImageResource(R.color.white);
				super.setScaleType(this.scaleType);
			}
			ImageLoader.getInstance().displayImage(file, this);
		}
	}

	@Override
	public void onDownloadError(long taskId,String url,int errorCode) {
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
