/*
 * Supplies banner pages for a ViewPager from a list of FocusViewItemInfo. setItems builds every
 * page up front, one holder per index, and asks each item for its picture. Items whose picture
 * arrives later call onPictureReady with the same index to swap the image in. instantiateItem and
 * destroyItem only attach and detach these cached views.
 */
package com.fenvotro.common;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendafen.yuezan.R;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter implements FocusViewItemInfo.PictureReadyListener {
    private class PageHolder {
        public FocusViewItemInfo item;
        public View view;
        public ImageView image = null;
    }

    private ArrayList<FocusViewItemInfo> items;
    /**
     * Holders keyed by page index; the index also ties picture callbacks to their page.
     */
    private SparseArray<PageHolder> holders = new SparseArray<>();
    private Activity activity = null;

    public BannerPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<FocusViewItemInfo> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i ++) {
            PageHolder holder = new PageHolder();
            holder.item = items.get(i);
            holder.view = LayoutInflater.from(activity).inflate(R.layout.scroll_viewpager_item_one, null);
            holder.image = (ImageView)holder.view.findViewById(R.id.scroll_viewpager_item_one_image);

            // The item itself handles clicks on its page.
            holder.view.setOnClickListener(items.get(i));

            // Passing the index and this lets the item report a later picture through
            // onPictureReady with the same index. A null result shows the default drawable for
            // now.
            String picturePath = items.get(i).loadItemPicture(i,this);
            if (picturePath == null) {
                ImageLoader.getInstance().displayImage("drawable://2130838197",
                        holder.image);
            } else {
                ImageLoader.getInstance().displayImage(picturePath, holder.image);
            }

            holder.image.setTag(i);
            holders.put(i, holder);
        }
    }

    @Override
    public void onPictureReady(int index, String path) {
        Log.i("FocusViewItemInfo","updateItemImage path:" + path + "index:" + index);
        // An index with no holder, such as a callback before setItems ran, is only logged.
        PageHolder holder = holders.get(index);
        if (holder != null) {
            ImageLoader.getInstance().displayImage(path, holder.image);
        } else {
            Log.i("FocusViewItemInfo","null path:" + path + "index:" + index);
        }
    }

    @Override
    public int getCount() {
        // Zero before setItems runs, so the pager shows no pages.
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = holders.get(position);
        if (holder != null) {
            // The holder is kept, so the same view is added back when the page returns.
            container.removeView(holder.view);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder =  holders.get(position);
        if (holder != null) {
            container.addView(holder.view);
            return holder.view;
        }
        // Positions without a holder return null and add no view.
        return null;
    }
}
