/*
 * Image view that sizes itself to its drawable's aspect ratio. It fits a bounded width when there
 * is one and otherwise a bounded height. It also tells an optional ImageChangeListener whether a
 * newly set bitmap or drawable is null. The listener is called after the superclass has stored the
 * image. If neither width nor height is bounded, measuring throws.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 可以根据比例缩放的ImageView，注意宽和高不能全不指定
 */
public class ScaleImageView extends NetImageView {
	
	/**
	 * Set by onMeasure: true for width-driven sizing, false for height-driven sizing.
	 */
	private boolean measureExact = false;
	
    /**
     * 图片属性变化事件接口
     */
	public static interface ImageChangeListener
	{
		/**
		 * 报告图片改变的消息
		 * @param empty 图片是否为空
		 */
		public void onEmptyChanged(boolean empty);
	}
	
	private ImageChangeListener imageListener = null;

	public ScaleImageView(Context context)
	{
		super(context);
		initView();
	}

	public ScaleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	private void initView()
	{
		// Starts as CENTER_INSIDE; a width-driven measure switches it to CENTER_CROP.
		setScaleType(ScaleType.CENTER_INSIDE);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (imageListener != null)
		{
			imageListener.onEmptyChanged(bm == null);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (imageListener != null)
		{
			imageListener.onEmptyChanged(drawable == null);
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
	
	public ImageChangeListener getImageChangeListener() {
		return imageListener;
	}

	public void setImageChangeListener(ImageChangeListener l) {
		this.imageListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpec_mode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpec_mode = MeasureSpec.getMode(heightMeasureSpec);
		int w;
		int h;
				
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		

		// 宽度有限制时按宽度缩放，否则按高度缩放
		if (widthSpec_mode == MeasureSpec.EXACTLY || widthSpec_mode == MeasureSpec.AT_MOST)
		{
			measureExact = true;
		} else if (heightSpec_mode == MeasureSpec.EXACTLY
				|| heightSpec_mode == MeasureSpec.AT_MOST)
		{
			measureExact = false;
		} else
		{
			throw new IllegalStateException(
					"width or height needs to be set to match_parent or a specific dimension");
		}
		
		// Ensure that we have the drawable dimensions, otherwise, we can't calculate
		// the relation between width and height
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		if (measureExact)
		{
			w = getDrawable().getIntrinsicWidth();
			h = getDrawable().getIntrinsicHeight();

			int measuredWidth = widthSpecSize;
			// With a width of 300 and a 200x100 drawable, the height is 300*100/200 = 150. With a
			// height limit of 120, the height drops to 120 and the width becomes 240. Integer
			// division truncates both values.
			int measuredHeight = measuredWidth * h / w;
			if (heightSpecSize > 0 && measuredHeight > heightSpecSize)
			{
				measuredHeight = heightSpecSize;
				measuredWidth = measuredHeight * w / h;
			}
			setScaleType(ImageView.ScaleType.CENTER_CROP);
			setMeasuredDimension(measuredWidth, measuredHeight);
		} else
		{
			int topMargin = 0;
			if (getParent() != null && getParent().getParent() != null)
			{
				// The grandparent is cast to RelativeLayout. Its top and bottom padding is taken
				// off the measured height only.
				topMargin += ((RelativeLayout)getParent().getParent()).getPaddingTop();
				topMargin += ((RelativeLayout)getParent().getParent()).getPaddingBottom();
			}
			// 高度固定时按图片比例计算宽度
			setMeasuredDimension(getDrawable().getIntrinsicWidth() * heightSpecSize / getDrawable().getIntrinsicHeight(), heightSpecSize - topMargin);
		}
	}
	
}
