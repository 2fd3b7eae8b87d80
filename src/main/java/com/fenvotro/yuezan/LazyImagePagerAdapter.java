/*
 * Pages through a list of image URLs using ImageViews that are all built, and all start loading,
 * as soon as setImageUrls is called. The views are kept in a SparseArray keyed by page index. The
 * pager's instantiate and destroy calls then only attach and detach these prebuilt views and never
 * create new ones.
 */
package com.fenvotro.yuezan;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rendafen.yuezan.R;

import java.util.ArrayList;

public class LazyImagePagerAdapter extends PagerAdapter {
	
	private ArrayList<String> imageUrls;
	private class PageItem {
		public String url;
		public ImageView imageView = null;
	}
	private SparseArray<PageItem> holders = new SparseArray<PageItem>();
	private Activity activity = null;
	
	public LazyImagePagerAdapter(Activity act) {
		this.activity = act;
	}

	/**
	 * Every URL gets its view and its load request here, so a list of n URLs starts n loads at
	 * once rather than when each page is shown.
	 */
	public void setImageUrls(ArrayList<String> arr) {
		imageUrls = arr;
		for(int i=0; i<arr.size(); i++) {
			PageItem item = new PageItem();
			item.url = arr.get(i);
			item.imageView = new ImageView(this.activity);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			// FIT_XY stretches each image to fill the page and ignores its aspect ratio.
			item.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			item.imageView.setLayoutParams(lp);
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnFail(R.drawable.ic_picture_loadfailed);
			// With memory and disk caching off, every call reloads each image from its source; a
			// failed load shows the load-failed drawable.
			builder.cacheInMemory(false);
			builder.cacheOnDisk(false);
			builder.resetViewBeforeLoading(false);
			builder.considerExifParams(false);
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory but drops
			// alpha.
			builder.bitmapConfig(Bitmap.Config.RGB_565); 
			DisplayImageOptions opts = builder.build();
			ImageLoader.getInstance().displayImage(item.url, item.imageView, opts);
			// Each view is tagged with its page index.
			item.imageView.setTag(i);
			holders.put(i, item);
		}
	}
	
	@Override
	public int getCount() {
		return (imageUrls != null ? imageUrls.size() : 0);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		PageItem item = holders.get(position);
		if (item != null) {
			// The view is only detached and stays in holders, so instantiateItem can re-add the
			// same loaded view later.
			container.removeView(item.imageView);
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageItem item = holders.get(position);
		if (item != null) {
			container.addView(item.imageView);
			return item.imageView;
		}
		// Reached only for an index that setImageUrls never filled.
		return null;		
	}

}
