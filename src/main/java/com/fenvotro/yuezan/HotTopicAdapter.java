/*
 * Backs a list of hot topics in which rows 0 and 1 are fixed header layouts (picture and word) and
 * every later row is a topic card. Each card shows a FanRankItem's title, subtitle, summary and
 * snapshot image. Views are created once per type and reused: header rows are inflated and left as
 * they are, while topic rows are re-bound from their ViewHolder on reuse. Tapping a topic row
 * opens ThemeDetailActivity with the item's topicId.
 */
package com.fenvotro.yuezan;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.discovery.FanRankItem;
import com.fenvotro.discovery.ThemeDetailActivity;

import java.util.List;

public class HotTopicAdapter extends BaseAdapter {
	private List<FanRankItem> topics;
	Context context;
	public HotTopicAdapter(Context context,List<FanRankItem> topics) {
		this.topics = topics;
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	// row 0 is the picture header, row 1 the word header, the rest are topic items
	@Override
	public int getItemViewType(int position) {
		int type;
		if (position == 0) {
			type = 1;
		}else if(position == 1) {
			type = 2;
		}else {
			type = 0;
		}
		return type;
	}
	@Override
	public int getViewTypeCount() {
		return 40;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FanRankItem item = (FanRankItem) getItem(position);
		ViewHolder holder;
		int type = getItemViewType(position);
		// A new view is inflated by type, and only topic rows get a ViewHolder stored as the tag.
		if (convertView == null) {
			Log.d("MyBaseAdapter", "新建convertView,position="+position+"type:"+type);
			if (type == 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.hot_topic_list_pic, null);
			}else if (type == 2) {
				convertView = LayoutInflater.from(context).inflate(R.layout.hot_topic_list_word, null);
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.hot_topic_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.listView01Item01);
				holder.subtitle = (TextView) convertView.findViewById(R.id.listView01Item02);
				holder.summary = (TextView) convertView.findViewById(R.id.listView01Item03);
				holder.title.setText(item.title);
				holder.subtitle.setText(item.subtitle);
				holder.summary.setText(item.summary);
				holder.snapshot = (ImageView) convertView.findViewById(R.id.snapshot);
				// The snapshot is loaded asynchronously into the row's ImageView from the item's
				// imageUrl.
				ImageLoader.getInstance().displayImage(item.imageUrl, holder.snapshot);
				convertView.setTag(holder);
			}
		}else {
			Log.d("MyBaseAdapter", "旧的convertView,position="+position+"type:"+type);
			holder = (ViewHolder) convertView.getTag();
			// A reused view is rebound only for topic rows, since header layouts carry no item
			// data.
			if (type == 0) {
				holder.title = (TextView) convertView.findViewById(R.id.listView01Item01);
				holder.subtitle = (TextView) convertView.findViewById(R.id.listView01Item02);
				holder.summary = (TextView) convertView.findViewById(R.id.listView01Item03);
				holder.title.setText(item.title);
				holder.subtitle.setText(item.subtitle);
				holder.summary.setText(item.summary);
				holder.snapshot = (ImageView) convertView.findViewById(R.id.snapshot);
				ImageLoader.getInstance().displayImage(item.imageUrl, holder.snapshot);
			}
		}
        if (type == 0) {
        	// The listener is replaced on every bind, so a reused row opens the topic it now shows
        	// and not the one it showed before.
        	convertView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(context, ThemeDetailActivity.class);
    				Bundle bundle = new Bundle();
    				// ThemeDetailActivity receives the topic under the "topic_id" key.
    				bundle.putInt("topic_id", item.topicId);
    				Log.d("HotTopicAdatper", "点击的话题id是"+item.topicId);
    				intent.putExtras(bundle);
    				context.startActivity(intent);
    			}
    		});

		}
		return convertView;
	}
	
	public class EmptyHolder  { 
    }
	
	public class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView summary;
		ImageView snapshot;
	}


}
