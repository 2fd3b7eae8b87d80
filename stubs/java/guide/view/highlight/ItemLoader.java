/*
 * Stand-in for the app's guide overlay (a modified copy of a source-only "highlight" library):
 * show() lays a dimmed layer over the activity with each tip view placed by its callback beside
 * its anchor; a tap on the layer removes it and tells the listener.
 */
package guide.view.highlight;

import android.app.Activity;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ItemLoader {

	/** Margins of a tip inside the layer; a margin left at 0 is not used for placing. */
	public static class MarginInfo {
		public float leftMargin;
		public float topMargin;
		public float rightMargin;
		public float bottomMargin;
	}

	/**
	 * actionX and actionY are the anchor's distances from the layer's right and bottom edges,
	 * anchorRect its bounds in the layer.
	 */
	public interface PositionCallback {
		void getPosition(float actionX, float actionY, RectF anchorRect, MarginInfo marginInfo);
	}

	public interface LoaderListener {
		void onClick();
	}

	private static class Tip {
		View anchor;
		View tipView;
		PositionCallback callback;
	}

	private final Activity activity;
	private final String key;
	private final List<Tip> tips = new ArrayList<Tip>();
	private LoaderListener listener;
	private FrameLayout layer;

	public ItemLoader(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public ItemLoader addTip(View anchor, View tipView, PositionCallback callback) {
		Tip tip = new Tip();
		tip.anchor = anchor;
		tip.tipView = tipView;
		tip.callback = callback;
		tips.add(tip);
		return this;
	}

	public ItemLoader setLoaderListener(LoaderListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		if (layer != null) {
			return;
		}
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		layer = new FrameLayout(activity);
		layer.setTag(key);
		layer.setBackgroundColor(0xB0000000);
		int[] origin = new int[2];
		content.getLocationInWindow(origin);
		for (Tip tip : tips) {
			RectF rect = new RectF();
			if (tip.anchor != null) {
				int[] at = new int[2];
				tip.anchor.getLocationInWindow(at);
				rect.set(at[0] - origin[0], at[1] - origin[1], at[0] - origin[0] + tip.anchor.getWidth(),
						at[1] - origin[1] + tip.anchor.getHeight());
			}
			MarginInfo m = new MarginInfo();
			tip.callback.getPosition(content.getWidth() - rect.right, content.getHeight() - rect.bottom, rect, m);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int) m.leftMargin;
			lp.topMargin = (int) m.topMargin;
			lp.rightMargin = (int) m.rightMargin;
			lp.bottomMargin = (int) m.bottomMargin;
			lp.gravity = (m.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
					| (m.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
			if (tip.tipView.getParent() != null) {
				((ViewGroup) tip.tipView.getParent()).removeView(tip.tipView);
			}
			layer.addView(tip.tipView, lp);
		}
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.removeView(layer);
				layer = null;
				if (listener != null) {
					listener.onClick();
				}
			}
		});
		content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
