/*
 * Stand-in for NiftyNotificationView (the app's modified copy, not served), under the obfuscated
 * names it calls: a notice with an icon and a text that slides in at a point of a layout, stays
 * for the configured time and goes.
 */
package miroro.a.a.a.a;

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

public class g {

	private final ViewGroup parent;
	private final b_2 config;
	private final e effect;
	private final LinearLayout view;
	private final ImageView icon;

	private g(Activity activity, String message, e effect, ViewGroup parent, b_2 config) {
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

	public static g a(Activity activity, String message, e effect, ViewGroup parent, b_2 config) {
		return new g(activity, message, effect, parent, config);
	}

	/** The icon, loaded through the image loader. */
	public g a(String iconUrl) {
		ImageLoader.getInstance().displayImage(iconUrl, icon);
		return this;
	}

	public void m() {
		int width = config.width > 0 ? config.width : ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = config.height > 0 ? config.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		boolean right = effect == e.thumbSliderRight || config.side == 2 || config.fromRight;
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
