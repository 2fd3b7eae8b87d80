/*
 * Backs a ranking list of FanItem entries. The first three positions each use their own layout
 * (fans_top1, fans_top2 and fans_top3), and later positions use ranklist_item with a rank number.
 * When no row is given, getView inflates the layout for the position's type and tags a
 * RankViewHolder on it; otherwise it reuses the tagged holder, and in both cases it binds name,
 * count and avatar. A row click opens UserActivity for the signed-in user's own entry and
 * OtherUserProfileActivity with a "userid" bundle for anyone else. renderCount counts getView
 * calls.
 */
package com.fenvotro.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yuezan.UserActivity;

import java.util.List;

public class FansRankAdapter extends BaseAdapter {
	Context context;
	/**
	 * Public and assigned directly from the constructor argument; getCount treats null as empty.
	 */
	public List<FanItem> rankItems;
	/**
	 * Starts at 1 and rises by one on every getView call, including repeated calls for the same
	 * position.
	 */
	public int renderCount = 1;
	public FansRankAdapter(Context mContext,List<FanItem> items){
		this.rankItems = items;
		this.context=mContext;
	}
	@Override
	public int getCount() {
		return rankItems == null ? 0 : rankItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rankItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Positions 0, 1 and 2 each have their own type; all other rows share type 3.
		// ListView requires this to stay below getViewTypeCount.
		return position < 3 ? position : 3;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the largest type returned by getItemViewType.
		return 4;
	}
	/**
	 * Holds a row's views; rankView is filled only for ranklist_item rows, because the top-three
	 * layouts get no rank label here.
	 */
	public class RankViewHolder{
		BootstrapCircleThumbnail avatarView;
		TextView nameView;
		TextView rankView;
		TextView countView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder viewHolder;
		final FanItem item = (FanItem) getItem(position);
		// The type picks the layout. The ListView passes back only a recycled row of the same
		// type, so the tagged holder matches the layout each branch expects.
		int type = getItemViewType(position);
		if(type == 0){
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fans_top1, null);
				viewHolder = new RankViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.countView = (TextView) convertView
						.findViewById(R.id.count);
				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_image);
				viewHolder.nameView.setText(item.name);
				viewHolder.countView.setText(item.count);
				viewHolder.avatarView.setNetImage(item.avatarUrl);
				convertView.setTag(viewHolder);
			} else {
				// On a reused row the views are looked up again and all three fields are rebound,
				// because the row last showed another entry.
				viewHolder = (RankViewHolder) convertView.getTag();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.countView = (TextView) convertView
						.findViewById(R.id.count);
				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_image);

				viewHolder.nameView.setText(item.name);
				viewHolder.countView.setText(item.count);
				viewHolder.avatarView.setNetImage(item.avatarUrl);
			}
		}
		else if(type == 1){
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fans_top2, null);
				viewHolder = new RankViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.countView = (TextView) convertView
						.findViewById(R.id.count);
				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_image);
				viewHolder.nameView.setText(item.name);
				viewHolder.countView.setText(item.count);
				viewHolder.avatarView.setNetImage(item.avatarUrl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RankViewHolder) convertView.getTag();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.countView = (TextView) convertView
						.findViewById(R.id.count);

				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_image);
				viewHolder.nameView.setText(item.name);
				viewHolder.countView.setText(item.count);
				viewHolder.avatarView.setNetImage(item.avatarUrl);
			}
		}
		else if(type == 2){
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fans_top3, null);
				viewHolder = new RankViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.countView = (TextView) convertView
						.findViewById(R.id.count);
				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_image);
				viewHolder.nameView.setText(item.name);
				viewHolder.countView.setText(item.count);
				viewHolder.avatarView.setNetImage(item.avatarUrl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RankViewHolder) convertView.getTag();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.countView = (TextView) convertView
						.findViewById(R.id.count);

				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_image);
				viewHolder.nameView.setText(item.name);
				viewHolder.countView.setText(item.count);
				viewHolder.avatarView.setNetImage(item.avatarUrl);
			}
		}
		else{
			if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ranklist_item, null);
			viewHolder = new RankViewHolder();
			viewHolder.rankView = (TextView) convertView
					.findViewById(R.id.rank_num);
			// The rank label is the one-based position followed by a dot; for example, position 3,
			// the first row that uses this layout, gives "4.".
			viewHolder.rankView.setText(Integer.toString(position+1)+".");
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.count);
			viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
					.findViewById(R.id.user_image);
			viewHolder.nameView.setText(item.name);
			viewHolder.countView.setText(item.count);
			viewHolder.avatarView.setNetImage(item.avatarUrl);
			convertView.setTag(viewHolder);
		} else {
			Log.d("MyBaseAdapter", "旧的convertView,position="+position + "type:"+type);
			viewHolder = (RankViewHolder) convertView.getTag();
			viewHolder.rankView = (TextView) convertView
					.findViewById(R.id.rank_num);
			viewHolder.rankView.setText(Integer.toString(position+1)+".");
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.count);

			viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
					.findViewById(R.id.user_image);
			viewHolder.nameView.setText(item.name);
			viewHolder.countView.setText(item.count);
			viewHolder.avatarView.setNetImage(item.avatarUrl);
		}
		}
		renderCount += 1;
		// The listener is replaced on each call, so it captures this position's item.
		convertView.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The own entry opens UserActivity with no extras; anyone else opens
				// OtherUserProfileActivity, with the id under "userid" in the "bundle" extra.
				if(AppManager.getInstance().getUserDbHelper().userId.equals(item.userId)) {
					Intent intent = new Intent();
					intent.setClass(context, UserActivity.class);
					context.startActivity(intent);
				}
				else {
					Intent intent = new Intent(context, OtherUserProfileActivity.class);
					Bundle data = new Bundle();
					data.putString("userid", item.userId);
					intent.putExtra("bundle", data);
					context.startActivity(intent);
				}
			}
		});		
		return convertView;
	}
}
