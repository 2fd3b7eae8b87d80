/*
 * Backs a pull-to-refresh list whose first row is a banner and whose later rows each show up to
 * three tool icons. addTool appends tools from JSON objects, and row r, slot c maps to tool
 * (r-1)*3+c. getView binds each icon slot to its ToolItem, which either returns a local icon path
 * at once or later calls updateItemIcon. Every notifyDataSetChanged bumps dataVersion, and that
 * callback compares versions so it can skip downloads requested before the data changed. Icon
 * clicks go to the fragment passed in.
 */
package com.fenvotro.yuezan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendafen.yuezan.R;
import com.fenvotro.discovery.DisplayUtils;
import com.maxwin.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * getCount recomputes this value, and getRowItemCount reads it to find the last row, so it
	 * must reflect the current tools list.
	 */
	private int rowCount = 0;
	private XListView listView = null;
	private Button headerButton = null;
	/**
	 * Incremented by each notifyDataSetChanged and stamped into every icon request.
	 */
	private int dataVersion = 0;
	private int itemWidth = 0;
	private ToolsFragment fragment = null;
	
	private String bannerUrl = null;
	private List<ToolItem> tools = null;

	public ToolsAdapter(Context context, int itemWidth, ToolsFragment fragment) {
		super();
		this.context = context;
		this.itemWidth = itemWidth;
		this.fragment = fragment;
	}
	
	public void setListView(XListView listView) {
		this.listView = listView;
	}
		
	/**
	 * Must run before addTool, clearItems or getCount, all of which dereference tools.
	 */
	public void initItems() {
		rowCount = 1;
	
		tools = new ArrayList<ToolItem>();
	}
	
	public void clearItems() {
		tools.clear();
	}
	
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	
	public void addTool(JSONObject jobj) throws JSONException {		
		String status = jobj.getString("status");
		// Only entries whose status is the string "1" are kept, and others are skipped. A missing
		// status, name, icon_url or api_url key throws JSONException to the caller.
		if(status.equals("1")) {
			ToolItem item = new ToolItem();
			
			item.name = jobj.getString("name");
			item.iconUrl = jobj.getString("icon_url");
			item.apiUrl = jobj.getString("api_url");
			item.adapter = this;
			
			tools.add(item);
			Log.i("ToolsListItemAdapter", "add one tool item name:" + item.name);
		}
	}
	
	@Override
	public int getCount() {
		// The count is one banner row plus one row per started group of three tools. For example,
		// 6 tools give 6/3+1 = 3 rows, 7 tools give 7/3+2 = 4 rows, and no tools gives only the
		// banner row.
		if(tools.size()%3 == 0) {
			rowCount = tools.size()/ 3 + 1;
		}
		else {
			rowCount = tools.size()/ 3 + 2;
		}
		
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is type 0 and every other row is type 1. getViewTypeCount reports these 2 types so
		// the list hands back recycled views of the matching type.
		return position == 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
	    return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// The banner is inflated anew on every call even when a view is recycled, so its size,
		// click handler and image are always rebuilt. Icon rows reuse the recycled view and its
		// ViewHolder.
		if(convertView == null || type == 0) {
			if(type == 0) {
				// banner header row
				convertView = LayoutInflater.from(context).inflate(R.layout.tools_listitem_imagetitle_layout, parent, false);
				convertView.getLayoutParams().width = DisplayUtils.getScreenWidth(context);
				// The banner height is 5/9 of the screen width, so a 1080 px wide screen gives 600
				// px.
				convertView.getLayoutParams().height = DisplayUtils.getScreenWidth(context) * 5 / 9;
				Button findButton = (Button)convertView.findViewById(R.id.button_title_find);
				findButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();      
						intent.setClass(context, CommonWebViewActivity.class);
						
						Bundle bundle = new Bundle();
						
						bundle.putString("weburl", "http://www.lolhelper.cn/player.php");
						bundle.putString("name", "tools_gamerecord");
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);
					}
					
				});
				NetImageView bannerImageView = (NetImageView)convertView.findViewById(R.id.tools_bk_image);
				Log.i("tools_debug", "bannerImageUrl:" + bannerUrl);
				// With no banner URL, a bundled drawable given by its resource id is shown
				// instead.
				if(bannerUrl == null) {
					ImageLoader.getInstance().displayImage("drawable://2130838307", bannerImageView);
				}
				else {
					bannerImageView.setImageNetResource(bannerUrl);
				}
				System.gc();
			}
			else {
				convertView = LayoutInflater.from(context).inflate(R.layout.tools_listitem_toolbutton_layout, parent, false);
				holder = new ViewHolder();
				// Each icon is a square one third of the width passed to the constructor, for
				// example 1080 / 3 = 360 px.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth/3, itemWidth/3);
				ImageView icon = (ImageView)convertView.findViewById(R.id.button_tools_one);
				icon.setLayoutParams(lp);
				// The fragment handles the click and reads the ToolItem from the icon's tag, which
				// is set further below.
				icon.setOnClickListener(fragment);
				holder.icons.add(icon);
				
				icon = (ImageView)convertView.findViewById(R.id.button_tools_two);
				icon.setLayoutParams(lp);
				icon.setOnClickListener(fragment);
				holder.icons.add(icon);
				
				icon = (ImageView)convertView.findViewById(R.id.button_tools_three);
				icon.setOnClickListener(fragment);
				icon.setLayoutParams(lp);
				holder.icons.add(icon);
				
				convertView.setTag(holder);
			}
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}		
		
		if(type != 0 && holder != null) {
			int count = getRowItemCount(position);
			for(int i = 0; i < 3; ++i) {
				final ImageView icon = holder.icons.get(i);
				if(i < count) {
					icon.setVisibility(View.VISIBLE);
					final ToolItem item = getToolAt(position, i);
					// The tag ties a recycled icon to its current tool. The delayed display below
					// checks the tag, so a view reused for another tool in the meantime does not
					// get this icon.
					icon.setTag(item);
					final String iconPath = item.loadIcon(position, i, dataVersion);
					if(iconPath != null) {					
						// Shows a local icon after a random delay of 0 to 49 ms, posted to the
						// thread running getView.
						new Handler().postDelayed(new Runnable() {
					        @Override  
					        public void run() {  
					        	if(icon.getTag() == item)
					        		ImageLoader.getInstance().displayImage(iconPath, icon);
					        }  
					    }, (new Random()).nextInt(50));  					
					}
					else {
						// A null path means the icon is not local yet, so a placeholder drawable
						// fills the slot until updateItemIcon replaces it.
						ImageLoader.getInstance().displayImage("drawable://2130838308", icon);
					}
				}
				else {
					// INVISIBLE rather than GONE keeps the empty slot's space in a short last row.
					icon.setVisibility(View.INVISIBLE);
				}
			}
		}		
		return convertView;
	}

	class ViewHolder {
		public List<ImageView> icons = new ArrayList<ImageView>();
	}

	// row 0 is the banner, the last row may hold fewer than three tools
	private int getRowItemCount(int row) {
		int count = 3;
		// With 7 tools rowCount is 4, so row 3 holds 7 % 3 = 1 tool and rows 1 and 2 hold 3 each.
		if(row == rowCount - 1) {
			if(tools.size()%3 == 0)
				return 3;
			else 
				return tools.size()%3;
		}
		else if(row == 0) {
			return 0;
		}

		return count;
	}
	
	private ToolItem getToolAt(int row, int col) {
		// Row 2, slot 1 maps to (2-1)*3+1 = tool 4.
		int index = (row - 1) * 3 + col;
		return tools.get(index);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The version is bumped before the base call, so views rebuilt as a result request icons
		// with the new version.
		dataVersion++;
		super.notifyDataSetChanged();
	}
	
	public void updateItemIcon(int row, int col, int version, String path) {
		// ignore icons requested for an older data set
		if(version != dataVersion)
			return;
		int visibleFirstPosition = listView.getFirstVisiblePosition();
		int visibleLastPosition = listView.getLastVisiblePosition();
		
		Log.i("ToolsListItemAdapter", "update position:" + row);
		Log.i("ToolsListItemAdapter", "update itemindex:" + col);
		Log.i("ToolsListItemAdapter", "update path:" + path);
		
		Log.i("ToolsListItemAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
		Log.i("ToolsListItemAdapter", "update visibleLastPosition:" + visibleLastPosition);
		
		int type = getItemViewType(col);
		
		// Only rows now on screen are updated. The check compares row + 1 with list positions, and
		// the child index is row - visibleFirstPosition + 1. For example, first visible position 2
		// and row 3 give child 2. Rows off screen get their icon when getView next binds them.
		if(row + 1 >= visibleFirstPosition && row + 1 <= visibleLastPosition) {
			View listItem = listView.getChildAt(row - visibleFirstPosition + 1);
			ViewHolder holder = (ViewHolder)listItem.getTag();
			ImageView icon = holder.icons.get(col);
			ImageLoader.getInstance().displayImage(path, icon);
		}
	}
}
