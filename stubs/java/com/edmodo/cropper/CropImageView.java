/*
 * Stand-in for the app's modified copy of edmodo's CropImageView (the served 1.0.1 is a
 * FrameLayout without these members): an ImageView with a crop window of a fixed aspect ratio,
 * which the user drags, reported in source pixels.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	/** A rectangle in source pixels. */
	public static class ImageRect {
		public float left;
		public float right;
		public float top;
		public float bottom;
	}

	/** Displayed height over source height: view pixels per source pixel. */
	public float displayScale = 1f;

	private boolean fixedAspectRatio = false;
	private int aspectX = 1;
	private int aspectY = 1;
	private RectF window;
	private float lastX;
	private float lastY;
	private final Paint paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(3);
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		window = null;
	}

	/** Sets the aspect ratio of the crop window, width to height. */
	public void setAspectRatio(int x, int y) {
		aspectX = x;
		aspectY = y;
		window = null;
	}

	public ImageRect getCroppedImageRect() {
		RectF w = window();
		ImageRect r = new ImageRect();
		r.left = w.left / displayScale;
		r.right = w.right / displayScale;
		r.top = w.top / displayScale;
		r.bottom = w.bottom / displayScale;
		return r;
	}

	private RectF window() {
		if (window == null) {
			float width = getWidth() > 0 ? getWidth() : getLayoutParams().width;
			float height = getHeight() > 0 ? getHeight() : getLayoutParams().height;
			float w = width;
			float h = height;
			if (fixedAspectRatio) {
				h = w * aspectY / aspectX;
				if (h > height) {
					h = height;
					w = h * aspectX / aspectY;
				}
			}
			window = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		}
		return window;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		window = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		RectF w = window();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = Math.max(-w.left, Math.min(getWidth() - w.right, event.getX() - lastX));
			float dy = Math.max(-w.top, Math.min(getHeight() - w.bottom, event.getY() - lastY));
			w.offset(dx, dy);
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(window(), paint);
	}
}
