/*
 * Stand-in for the app's copy of Android-Bootstrap's BootstrapCircleThumbnail (the served 2.3.1
 * lacks setImage and setNetImage): an image view, drawn square here; setNetImage loads its URL
 * through the image loader.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BootstrapCircleThumbnail extends ImageView {

	public BootstrapCircleThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void setNetImage(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
