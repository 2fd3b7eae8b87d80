/*
 * Binds nearby-people items into recycled rows of an XListView: avatar, gender icon, name,
 * distance with relative time, and a flow of tag labels. Avatars are shown through the Universal
 * Image Loader singleton, using the path that each item's loadHeadPic returns. dataVersion counts
 * notifyDataSetChanged calls. refreshImage redraws one visible row's avatar only while the version
 * it is given still matches.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.rendafen.yuezan.R;
import com.maxwin.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class NearPeopleAdapter extends BaseAdapter {

	private Context context = null;
	private int reservedCount = 0, reservedIndex = 0, reservedState = 0;
	private List<NearPeopleItem> items = new ArrayList<NearPeopleItem>();
	/**
	 * Passed with each avatar load in getView; refreshImage ignores any version that differs from
	 * this one.
	 */
	private int dataVersion = 0;
	private XListView listView = null;

	public NearPeopleAdapter(Context context, XListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Indexes at or beyond the size give null instead of throwing.
	 */
	public NearPeopleItem getItemAt(int index) {
		if (items != null) {
			if (items.size() > index) {
				return items.get(index);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Stores a back-reference to this adapter in the item. The list only redraws after
	 * notifyDataSetChanged is called.
	 */
	public void addItem(NearPeopleItem item) {
		item.itemAdapter = this;
		items.add(item);

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;// 不禁用任何一行
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row caches its views in a ViewHolder kept as the view tag, and a recycled row
		// reads that holder back. Every field below must therefore be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nearpeople_frame_item_two, null);
			holder.image = (ImageView) convertView.findViewById(R.id.nearpeople_image);
			holder.sex = (ImageView) convertView.findViewById(R.id.nearpeople_sex);
			holder.name = (TextView) convertView.findViewById(R.id.nearpeople_name);
			holder.sign = (TextView) convertView.findViewById(R.id.nearpeople_sign);
			holder.info = (TextView) convertView.findViewById(R.id.nearpeople_info);
			holder.gameZone = (TextView) convertView.findViewById(R.id.nearpeople_gamezone);
			holder.gameZone.setVisibility(View.INVISIBLE);
			holder.tags = (FlowLayout) convertView.findViewById(R.id.tags_flowlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NearPeopleItem item = items.get(position);
		String imgPath = item.loadHeadPic(position, dataVersion);
		if (imgPath != null) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgPath, holder.image);
		} else {
			holder.image.setImageResource(R.drawable.beauty_loading);
		}

		holder.name.setText(item.name);
		holder.gameZone.setText(item.mobileName);

		String infoText = null;
		// Until details are loaded, a fixed distance text is shown instead of formatting
		// item.distance.
		if (item.detailLoaded) {
			infoText = CommonFunction.formatDistance((int) item
					.distance) + "   " + item.getRelativeTime();
		} else {
			infoText = "100公里以上" + "   " + item.getRelativeTime();
		}
		holder.info.setText(infoText);

		// Any value other than "M" or "F" hides the icon with GONE, so it takes no space.
		if (item.sex.equals("M")) {
			holder.sex.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://2130838191", holder.sex);
		} else if (item.sex.equals("F")) {
			holder.sex.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://2130838404",
					holder.sex);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
		
		// Old tag views from a recycled row are removed first. Each tag then gets its own TextView
		// with 5dp left and right margins.
		if (item.tags != null&&item.tags.size()>0) {
			holder.tags.removeAllViews();
			holder.tags.setVisibility(View.VISIBLE);
			for (int i = 0; i < item.tags.size(); i++) {
				ViewGroup.MarginLayoutParams myLayoutParams = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView myTextView = (TextView) LayoutInflater.from(context)
						.inflate(R.layout.item_textview, null);
				myLayoutParams.setMargins(
						com.fenvotro.discovery.DisplayUtils.dip2px(context,
								5.0F),
						0,
						com.fenvotro.discovery.DisplayUtils.dip2px(context,
								5.0F), 0);
				myTextView.setText(item.tags.get(i));
				myTextView.setTextSize(11);
				holder.tags.addView(myTextView, myLayoutParams);
			}
		}
		else {
			holder.tags.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {

		// The version is bumped before observers are notified, so rows rebound afterwards carry
		// the new version.
		dataVersion++;

		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		public ImageView image = null;
		public ImageView sex = null;
		public TextView name = null;
		public TextView sign = null;
		public TextView info = null;
		public TextView gameZone = null;
		public FlowLayout tags = null;
	}

	public void refreshImage(int position, int version, String imagePath) {

		// A different version means the data changed after the load started, so nothing is
		// redrawn.
		if (version == dataVersion) {
			int visibleFirstPosition = listView
					.getFirstVisiblePosition();
			int visibleLastPosition = listView
					.getLastVisiblePosition();

			Log.i("SNSNearPeopleAdapter", "update position:" + position);
			Log.i("SNSNearPeopleAdapter", "update path:" + imagePath);
			Log.i("SNSNearPeopleAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("SNSNearPeopleAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);

			// 直接更新Listview的某一行
			if (position + 1 >= visibleFirstPosition && position + 1 <= visibleLastPosition) {
			
				Log.i("SNSNearPeopleAdapter", "update childat:"+(position-visibleFirstPosition+1)+" childcount:"+listView.getChildCount());
				
				View itemView = listView.getChildAt(
						(position - visibleFirstPosition + 1));

				// getChildAt gives null when that index has no child, and the update is then
				// dropped.
				if (itemView == null) {
					Log.i("SNSNearPeopleAdapter", "view null");
					return;
				}
				
				Log.i("SNSNearPeopleAdapter", "view holder"+itemView.getTag());

				ViewHolder holder = (ViewHolder) itemView.getTag();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imagePath, holder.image);
			}
		}
	}
}
