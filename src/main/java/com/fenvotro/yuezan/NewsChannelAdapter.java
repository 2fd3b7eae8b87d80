/*
 * List adapter over news channels parsed from a JSON array. parseChannels turns each element's
 * integer id and URL-decoded name into a Channel and appends it. getCount and getView then show
 * each name in a row layout. The list is only ever added to, so parsing twice keeps the earlier
 * channels.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendafen.yuezan.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsChannelAdapter extends BaseAdapter {

	private List<Channel> channels = new ArrayList<Channel>();
	private Context context = null;
	
	public NewsChannelAdapter(Context context) {
		Log.i("NewsChannelAdapter", "new NewsChannelAdapter");
		this.context = context;
	}
	/**
	 * Inner, non-static class, so each instance needs an enclosing adapter.
	 */
	public class Channel {
		public int id;
		public String name;
	}
	
	public boolean parseChannels(String jsonStr) {
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			// Elements parsed before a failing one stay in the list even though false is returned.
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonItem = (JSONObject)jsonArray.get(i);
				Channel item = new Channel();
				item.id = jsonItem.getInt("id");
				// URLDecoder turns '+' into a space and %XX sequences, read as UTF-8, into
				// characters.
				item.name = URLDecoder.decode(jsonItem.getString("name"), "UTF-8");
				Log.i("NewsChannelAdapter", "channel: id:"+item.id+" name:"+item.name);
				channels.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Channel at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			// A row passed back by the list is reused, and only its text is reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.news_channel_item_layout, null);
		}
		Channel channel = channels.get(position);
		TextView itemText = (TextView)convertView.findViewById(R.id.news_channel_item_text);
		itemText.setText(channel.name);
		return convertView;
	}

}
