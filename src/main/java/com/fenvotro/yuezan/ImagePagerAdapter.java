/*
 * Pages through the full-size images in an ImageInfo, creating a zoomable PhotoView per page on
 * demand and sending each page's taps to the owning ImageViewActivity. setInfo must be called
 * before the pager asks for the count, because getCount reads info directly.
 */
package com.fenvotro.yuezan;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {

	private ImageInfo info = null;
	private ImageViewActivity activity = null;

	public ImagePagerAdapter(ImageViewActivity act) {
		this.activity = act;
	}
	public void setInfo(ImageInfo info) {
		this.info = info;
	}

	@Override
	public int getCount() {
		return info.imageUrls.size();
	}
	
	public View createItemView(ViewGroup container, final int position) {
		PhotoView view = new PhotoView(container.getContext());
		String url = info.imageUrls.get(position);
		// Loading is asynchronous; the view is added to the pager at once and fills when the image
		// arrives.
		ImageLoader.getInstance().displayImage(url, view);

		view.setOnViewTapListener(activity);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its view, so matching is by identity.
		return view == object;
	}

	// forces the pager to rebuild every page when the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createItemView(container, position);
	}
	
}
