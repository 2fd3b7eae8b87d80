/*
 * Stand-in for the app's praise overlay (part of its modified NiftyNotification copy): an image
 * with a count label at a point of a layout; show() shows it, remove() removes it, popIn(index)
 * pops it in again after a delay by its index.
 */
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PraiseOverlay {

	private final ViewGroup parent;
	private final PraiseOverlayItem item;
	private final FrameLayout view;
	private final ImageView image;

	private PraiseOverlay(Activity activity, ViewGroup parent, PraiseOverlayItem item) {
		this.parent = parent;
		this.item = item;
		view = new FrameLayout(activity);
		image = new ImageView(activity);
		TextView label = new TextView(activity);
		label.setText(item.label);
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER);
		view.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static PraiseOverlay build(Activity activity, ViewGroup parent, PraiseOverlayItem item) {
		return new PraiseOverlay(activity, parent, item);
	}

	public void setImage(String imageUri) {
		ImageLoader.getInstance().displayImage(imageUri, image);
	}

	public void show() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(item.width, item.height);
		lp.leftMargin = item.x;
		lp.topMargin = item.y;
		parent.addView(view, lp);
	}

	public void remove() {
		parent.removeView(view);
	}

	public void popIn(int index) {
		ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f, item.width / 2f, item.height / 2f);
		pop.setStartOffset(index * 150L);
		pop.setDuration(300);
		view.startAnimation(pop);
	}
}
