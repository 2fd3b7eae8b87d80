/*
 * Adapts a list of FeedsDetailInfo items into cells for an XListView. Each cell shows a cover
 * image, a user image, the item's thumbUrl as text and its type as a count. addItem makes this
 * adapter the item's picture listener, and getView hands each item its row position and the
 * current generation. onPicLoaded and onCoverLoaded redraw an on-screen cell only while that
 * generation still matches, and each notifyDataSetChanged starts a new one. setListView must run
 * before any picture callback, since both callbacks read the list's visible range.
 */
package com.fenvotro.discovery;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.yuezan.ScaleImageView;
import com.maxwin.waterfallxlistview.XListView;

import java.util.ArrayList;

public class BeautyAdapter extends BaseAdapter implements View.OnClickListener,
		PicLoadListener {
	public ArrayList<FeedsDetailInfo> items = null;
	private Context context = null;
	private XListView listView = null;

	/**
	 * Bumped by every notifyDataSetChanged. The picture callbacks drop results carrying a
	 * different value, so a load started before the data changed never lands in a reused cell.
	 */
	private int generation = 0;

	public BeautyAdapter(Context context) {
		this.context = context;
		items = new ArrayList<FeedsDetailInfo>();
	}

	public void setListView(XListView listView2) {
		listView = listView2;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, including negative ones, give null rather than throwing.
		return position < items.size() && position >= 0 ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onPicLoaded(int position, int index, String path) {
		// only loads started for the current data generation are applied
		if (index == generation) {
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("SNSBeautyAdapter", "update position:" + position);
			Log.i("SNSBeautyAdapter", "update path:" + path);
			Log.i("SNSBeautyAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("SNSBeautyAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);
			// Adapter position p sits at list position p + 1, so the test asks whether that row is
			// on screen, and the child index is p minus the first visible position plus one. For
			// example, p = 4 with first visible 3 checks 5 against the range and picks child 2.
			if (position + 1 >= visibleFirstPosition
					&& position + 1 <= visibleLastPosition) {
				Log.i("SNSBeautyAdapter", "update childat:"
						+ (position - visibleFirstPosition + 1) + " childcount:"
						+ listView.getChildCount());
				
				View v = listView.getChildAt(position
						- visibleFirstPosition + 1);
				if (v == null)
					Log.i("SNSBeautyAdapter", "view null");
				else {
					Log.i("SNSBeautyAdapter", "view holder" + v.getTag());
					// The row's tag is the BeautyViewHolder set in getView, so the image goes
					// straight into the on-screen view without rebinding the row.
					BeautyViewHolder holder = (BeautyViewHolder) v.getTag();
					ImageLoader.getInstance().displayImage(path, holder.userImageView);
				}

			}
		}

	}

	public class BeautyViewHolder {
		public TextView userIdView = null;
		public ScaleImageView imageView = null;
		public ImageView userImageView = null;
		public ImageView greatIcon = null;
		public TextView greatCountView = null;
		public ImageView pushGreatIcon = null;
	}

	@Override
	public void onCoverLoaded(int position, int index, String path) {
		if (index == generation) {
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("SNSBeautyAdapter", "update position:" + position);
			Log.i("SNSBeautyAdapter", "update path:" + path);
			Log.i("SNSBeautyAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("SNSBeautyAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);
			if (position + 1 >= visibleFirstPosition
					&& position + 1 <= visibleLastPosition) {
				Log.i("SNSBeautyAdapter", "update childat:"
						+ (position - visibleFirstPosition + 1) + " childcount:"
						+ listView.getChildCount());
				
				// Same position mapping as onPicLoaded, but the result goes into the large cover
				// image.
				View v = listView.getChildAt(position
						- visibleFirstPosition + 1);
				if (v == null)
					Log.i("SNSBeautyAdapter", "view null");
				else {
					Log.i("SNSBeautyAdapter", "view holder" + v.getTag());
					BeautyViewHolder holder = (BeautyViewHolder) v.getTag();
					ImageLoader.getInstance().displayImage(path, holder.imageView);
				}

			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BeautyViewHolder holder = null;

		FeedsDetailInfo item = items.get(position);
		// A recycled cell already carries its holder as its tag; only a fresh cell is inflated and
		// searched.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.beauty_item_layout, null);
			holder = new BeautyViewHolder();
			holder.imageView = (ScaleImageView) (convertView
					.findViewById(R.id.beauty_image));
			holder.userIdView = (TextView) convertView
					.findViewById(R.id.beauty_userid);
			holder.userImageView = (ImageView) convertView
					.findViewById(R.id.beauty_userimage);
			holder.greatIcon = (ImageView) convertView
					.findViewById(R.id.beauty_greatimage);
			holder.greatCountView = (TextView) convertView
					.findViewById(R.id.beauty_greatcount);
			holder.pushGreatIcon = (ImageView) convertView
					.findViewById(R.id.beauty_pushgreatimage);
			convertView.setTag(holder);
		} else
			holder = (BeautyViewHolder) convertView.getTag();

		// The item gets this position and generation; addItem made this adapter its listener. A
		// null result shows a fixed drawable resource instead.
		String url = item.loadCoverPic(position, generation);
		if (url != null)
			ImageLoader.getInstance().displayImage(url, holder.imageView);
		else
			ImageLoader.getInstance()
					.displayImage("drawable://2130837952",
							holder.imageView);

		holder.userIdView.setText(item.thumbUrl);

		String picurl = item.loadPic(position, generation);
		if (picurl != null)
			ImageLoader.getInstance().displayImage(picurl, holder.userImageView);
		else
			ImageLoader.getInstance()
					.displayImage("drawable://2130838308",
							holder.userImageView);
		ImageLoader.getInstance()
				.displayImage("drawable://2130838198",
						holder.greatIcon);

		holder.greatCountView.setText(String.valueOf(item.type));

		ImageLoader.getInstance()
				.displayImage("drawable://2130838196",
						holder.pushGreatIcon);
		// The icon carries its own row position as its tag, separate from the cell's holder tag,
		// so onClick can read which row it belongs to.
		holder.pushGreatIcon.setTag(position);
		holder.pushGreatIcon.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The generation moves on before the redraw, so getView passes the new value to each item.
		generation++;
		super.notifyDataSetChanged();
	}

	/**
	 * Does not notify the list; a later notifyDataSetChanged is needed before the list reflects
	 * the change.
	 */
	public void clearItems() {
		items.clear();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			int index = (Integer) v.getTag();
		}
	}

	public void addItem(FeedsDetailInfo newInfo) {
		newInfo.listener = this;
		items.add(newInfo);
	}

	/**
	 * Takes a list position that counts the list's leading row, so position 1 reads items[0] and
	 * position 0 throws IndexOutOfBoundsException. The two getters below map the same way.
	 */
	public long getIdAt(int position) {
		return items.get(position - 1).newsId;
	}

	public String getUserName(int position) {
		return items.get(position - 1).thumbUrl;
	}
	public String getUserImage(int position) {
		return items.get(position - 1).picUrl;
	}
}
