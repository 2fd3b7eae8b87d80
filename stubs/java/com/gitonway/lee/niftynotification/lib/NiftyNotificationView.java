/*
 * Stand-in for NiftyNotificationView (the app's modified copy, not served): a notice with an icon
 * and a text that slides in at a point of a layout, stays for the configured time and goes.
 */
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NiftyNotificationView {

	private final ViewGroup parent;
	private final Configuration config;
	private final Effects effect;
	private final LinearLayout view;
	private final ImageView icon;

	private NiftyNotificationView(Activity activity, String message, Effects effect, ViewGroup parent, Configuration config) {
		this.parent = parent;
		this.config = config;
		this.effect = effect;
		view = new LinearLayout(activity);
		view.setBackgroundColor(Color.parseColor(config.backgroundColor));
		icon = new ImageView(activity);
		icon.setBackgroundColor(Color.parseColor(config.iconBackgroundColor));
		TextView text = new TextView(activity);
		text.setText(message);
		text.setTextColor(Color.parseColor(config.textColor));
		text.setTextSize(config.textSize);
		text.setMaxLines(config.textLines);
		text.setGravity(config.textGravity);
		int side = config.height > 0 ? config.height / 2 : LinearLayout.LayoutParams.WRAP_CONTENT;
		view.addView(icon, new LinearLayout.LayoutParams(side, side));
		view.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public static NiftyNotificationView build(Activity activity, String message, Effects effect, ViewGroup parent, Configuration config) {
		return new NiftyNotificationView(activity, message, effect, parent, config);
	}

	/** The icon, loaded through the image loader. */
	public NiftyNotificationView setIcon(String iconUrl) {
		ImageLoader.getInstance().displayImage(iconUrl, icon);
		return this;
	}

	public void show() {
		int width = config.width > 0 ? config.width : ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = config.height > 0 ? config.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		boolean right = effect == Effects.thumbSliderRight || config.side == 2 || config.fromRight;
		lp.leftMargin = right ? Math.max(0, config.x - Math.max(width, 0)) : config.x;
		lp.topMargin = config.y;
		parent.addView(view, lp);
		TranslateAnimation in = new TranslateAnimation(right ? Math.max(width, 0) : -Math.max(width, 0), 0, 0, 0);
		in.setDuration(config.animDuration);
		view.startAnimation(in);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				parent.removeView(view);
			}
		}, config.animDuration + config.displayDuration);
	}
}
