/*
 * Stand-in for the app's praise overlay (part of its modified NiftyNotification copy), under the
 * obfuscated names it calls: an image with a count label at a point of a layout; e() shows it,
 * f() removes it, a(index) pops it in again after a delay by its index.
 */
package miroro.a.a.a.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class a_2 {

	private final ViewGroup parent;
	private final c_2 item;
	private final FrameLayout view;
	private final ImageView image;

	private a_2(Activity activity, ViewGroup parent, c_2 item) {
		this.parent = parent;
		this.item = item;
		view = new FrameLayout(activity);
		image = new ImageView(activity);
		TextView label = new TextView(activity);
		label.setText(item.g);
		label.setTextColor(0xFFFFFFFF);
		label.setGravity(Gravity.CENTER);
		view.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static a_2 a(Activity activity, ViewGroup parent, c_2 item) {
		return new a_2(activity, parent, item);
	}

	public void a(String imageUri) {
		ImageLoader.getInstance().displayImage(imageUri, image);
	}

	public void e() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(item.width, item.height);
		lp.leftMargin = item.x;
		lp.topMargin = item.y;
		parent.addView(view, lp);
	}

	public void f() {
		parent.removeView(view);
	}

	public void a(int index) {
		ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f, item.width / 2f, item.height / 2f);
		pop.setStartOffset(index * 150L);
		pop.setDuration(300);
		view.startAnimation(pop);
	}
}
