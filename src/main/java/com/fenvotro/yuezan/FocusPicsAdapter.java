/*
 * Makes one ImageView page per focus picture of a NewsListItem and keeps each file given by addPic
 * under its page index. A file can arrive before or after its page exists. addPic shows it at once
 * on a live page, and instantiateItem shows a stored file when it creates the page. pages holds
 * only the pages currently in the pager, because destroyItem removes them.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvotro.common.AppJumper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pages of a news list's picture carousel, one per focus picture of its item. A picture shows
 * once addPic gives its file; a tap on a page follows the picture's link.
 */
public class FocusPicsAdapter extends PagerAdapter {

	/** The list's data version this adapter was filled for. */
	public int version = 0;

	private final Context context;
	private final FragmentActivity activity;
	private List<ProfileData> pics = null;
	/**
	 * setData clears neither map, so a file stays under its index until addPic overwrites it.
	 */
	private final SparseArray<String> files = new SparseArray<String>();
	private final SparseArray<ImageView> pages = new SparseArray<ImageView>();

	public FocusPicsAdapter(Context context, FragmentActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void setData(NewsListItem item) {
		pics = item.getFocusPics();
		notifyDataSetChanged();
	}

	public void addPic(int index, String url) {
		files.put(index, url);
		ImageView page = pages.get(index);
		if (page != null) {
			ImageLoader.getInstance().displayImage(url, page);
		}
	}

	@Override
	public int getCount() {
		return pics == null ? 0 : pics.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The link is read when the page is made, from the list given to the latest setData.
		final String link = pics.get(position).imageUrl;
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AppJumper(activity, link).doJump();
			}
		});
		if (files.get(position) != null) {
			ImageLoader.getInstance().displayImage(files.get(position), page);
		}
		pages.put(position, page);
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pages.remove(position);
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is itself the ImageView, so identity is the match.
		return view == object;
	}
}
