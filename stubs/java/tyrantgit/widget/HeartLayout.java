/*
 * Stand-in for the app's modified tyrantgit HeartLayout (not served): each call floats a heart
 * up from a point of the layout after a delay, then removes it.
 */
package tyrantgit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HeartLayout extends RelativeLayout {

	private static final int[] COLORS = {0xFFE91E63, 0xFFFF9800, 0xFF2196F3, 0xFF4CAF50};

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Floats a heart of the given type from (x, y), in pixels of this layout, after delay ms. */
	public void a(int type, float x, float y, float delay) {
		final TextView heart = new TextView(getContext());
		heart.setText("\u2665");
		heart.setTextSize(24);
		heart.setTextColor(COLORS[Math.abs(type) % COLORS.length]);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) x;
		lp.topMargin = (int) y;
		addView(heart, lp);

		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(new TranslateAnimation(0, 0, 0, -y));
		anim.addAnimation(new AlphaAnimation(1f, 0f));
		anim.setStartOffset((long) delay);
		anim.setDuration(1500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				post(new Runnable() {
					public void run() {
						removeView(heart);
					}
				});
			}
		});
		heart.startAnimation(anim);
	}
}
