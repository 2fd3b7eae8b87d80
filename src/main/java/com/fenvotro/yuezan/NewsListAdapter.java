/*
 * Shows news entries one per row in an XListView. A focus-pictures entry becomes a paged carousel
 * with six dots and a caption; any other entry becomes a row with picture, title, intro, follow
 * and praise counts, time and play icon. updateTitle appends entries. dataVersion goes up with
 * every notifyDataSetChanged and is stamped on each carousel adapter and passed to picture
 * lookups. reportResult, loadPage and showMessage later patch one visible row in place, and
 * reportResult and showMessage act only when the version they carry equals the current one.
 */
package com.fenvotro.yuezan;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.maxwin.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter implements NewsListView {

	private boolean pendingRefresh = false;
	private List<NewsListItem> items;
	/**
	 * Number of one-image holders created so far; each new holder takes the next value as its
	 * index, which getView logs.
	 */
	private int holderCount = 0;
	private XListView listView = null;
	/**
	 * Goes up once per notifyDataSetChanged. It is stamped on carousel adapters, passed to picture
	 * lookups and compared in reportResult and showMessage.
	 */
	private int dataVersion = 0;
	/**
	 * Supplies follow and praise counts and the activity given to each carousel adapter.
	 */
	private NewsListFragment dataSource = null;

	private Context context;

	private String channelName;

	private List<View> views;

	public NewsListAdapter(Context context, NewsListFragment dataSource) {
		super();
		Log.i("NewsListItemAdapter", "newlistitemadapter");
		this.context = context;
		this.dataSource = dataSource;

		items = new ArrayList<NewsListItem>();
	}
	
	@Override
	public void bindListView(XListView listView){
		this. listView = listView;
	}

	@Override
	public void openUrl(String channelName) {
		this.channelName = channelName;
	}

	@Override
	public void refresh() {
		items.clear();
	}

	@Override
	public int getCount() {
		// One row per entry, focus entries included.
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
	public void updateTitle(int position, String title) {
		NewsListItem item = new NewsListItem(position, title, this);
		items.add(item);
	}

	@Override
	public int getItemViewType(int position) {
		return getItem2(position).type == NewsListItem.ItemType.Focus_Pics ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int nViewType = getItemViewType(position);

		NewsListItem item = getItem2(position);
		if (nViewType == 0) // 焦点
		{
			// A new focus row gets a fresh carousel adapter stamped with the current dataVersion.
			// It is filled with any picture URLs this entry already has, keyed by page index.
			if (convertView == null || convertView.getTag() == null) {
				view = (View) LayoutInflater.from(context).inflate(
						R.layout.news_listview_item_three,
						null);

				FocusPicsHolder yzholder = new FocusPicsHolder();
				yzholder.viewPager = (ViewPager) view.findViewById(R.id.yzscroll_viewpager);

				FocusPicsAdapter adapter = new FocusPicsAdapter(context,
						dataSource.getActivity());

				adapter.version = dataVersion;
				adapter.setData(item);

				ArrayList<String> urls = item.getFocusPicUrls(position,dataVersion);
				if (urls != null) {
					for (int i = 0; i < urls.size(); i++) {
						adapter.addPic(i, urls.get(i));
					}
				}

				yzholder.adapter = adapter;

				// The pager spans the screen width at a 12:5 ratio; for example, 1080 wide gives
				// 1080*5/12 = 450 tall. context is cast to Activity here, so a non-Activity
				// context throws ClassCastException.
				ViewGroup.LayoutParams lp = yzholder.viewPager.getLayoutParams();

				// 获得屏幕宽度
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				lp.width = dm.widthPixels;
				lp.height = lp.width * 5 / 12;

				// Six indicator dots, v_dot0 through v_dot5, are handed to the holder in that
				// order.
				yzholder.dots = new ArrayList<View>();
				View dot;
				dot = (View) view.findViewById(R.id.v_dot0);
				yzholder.addDot(dot);
				dot = (View) view.findViewById(R.id.v_dot1);
				yzholder.addDot(dot);
				dot = (View) view.findViewById(R.id.v_dot2);
				yzholder.addDot(dot);
				dot = (View) view.findViewById(R.id.v_dot3);
				yzholder.addDot(dot);
				dot = (View) view.findViewById(R.id.v_dot4);
				yzholder.addDot(dot);
				dot = (View) view.findViewById(R.id.v_dot5);
				yzholder.addDot(dot);

				yzholder.viewPager.setLayoutParams(lp);
				yzholder.viewPager.setAdapter(adapter);
				yzholder.infoText = (TextView) view.findViewById(R.id.picinfotext);
				yzholder.viewPager.setOnPageChangeListener(yzholder.pageChangeListener);

				yzholder.setFocusPics(item.getFocusPics());

				yzholder.start();

				view.setTag(yzholder);
			} else {
				FocusPicsHolder yzholder = (FocusPicsHolder) convertView.getTag();
				// A recycled carousel is rebuilt only when its adapter was made under an older
				// dataVersion. While the version matches, the view is returned as is, without
				// rebinding to this entry.
				if(yzholder.adapter.version!=dataVersion)
				{
					yzholder.viewPager.removeAllViews();
					
					yzholder.adapter = new FocusPicsAdapter(context,
							dataSource.getActivity());

					yzholder.adapter.version = dataVersion;
					yzholder.adapter.setData(item);

					ArrayList<String> urls = item.getFocusPicUrls(position,dataVersion);
					if (urls != null) {
						for (int i = 0; i < urls.size(); i++) {
							yzholder.adapter.addPic(i, urls.get(i));
						}
					}

					yzholder.setFocusPics(item.getFocusPics());

					yzholder.start();

					yzholder.viewPager.setAdapter(yzholder.adapter);
				}
			}
			
			Log.i("NewsListItemAdapter","fouce view position:"+position);
			
			
		} else {
			OneImageHolder holder = null;
			
			// Only a null convertView leads to inflation, so a recycled one-image row is expected
			// to carry its OneImageHolder tag.
			if (convertView == null) {
				view = (View) LayoutInflater.from(context).inflate(
						R.layout.news_listview_item_one, null);
				holder = new OneImageHolder();
				holder.newsImage = (ImageView) view.findViewById(R.id.newsimage);
				holder.title = (TextView) view.findViewById(R.id.newstitle);
				holder.text = (TextView) view.findViewById(R.id.newstext);
				holder.relayIcon = (ImageView) view.findViewById(R.id.newsrelay);
				holder.relayCount = (TextView) view.findViewById(R.id.newsrelaycount);
				holder.greatIcon = (ImageView) view.findViewById(R.id.newsgreat);
				holder.greatCount = (TextView) view.findViewById(R.id.newsgreatcount);
				holder.time = (TextView) view.findViewById(R.id.newstime);
				holder.videoIcon = (ImageView) view.findViewById(R.id.newsvedio);
				
				// Serial numbers start at 1, since holderCount starts at 0.
				holderCount++;
				holder.index = holderCount;
				
				view.setTag(holder);
				
				Log.i("NewsListItemAdapter", "create new view position:"+position+"holderindex:"+holder.index);
				
			} else {
				holder = (OneImageHolder) convertView.getTag();
				view = convertView;
				Log.i("NewsListItemAdapter", "use old view position:"+position+" holderindex:"+holder.index);
			}

			// With no picture URL for this entry and version, the placeholder drawable is shown;
			// otherwise the image loader fills the view asynchronously.
			String imagePath = item.getNewsPicUrl(position,dataVersion);
			if (imagePath != null) {
				ImageLoader.getInstance().displayImage(imagePath, holder.newsImage);

			} else {
				holder.newsImage.setImageResource(R.drawable.news);
			}
			holder.title.setText(item.title);
			holder.text.setText(item.intro);

			holder.relayIcon.setImageResource(R.drawable.news_relay_normal);

			holder.relayCount.setText(String.valueOf(dataSource
					.getFollowCount(position))
					+ "跟帖");

			// The follow count is hidden at zero but keeps its space; the praise count below is
			// shown even at zero.
			if (dataSource.getFollowCount(position) == 0) {
				holder.relayCount.setVisibility(View.INVISIBLE);
			} else {
				holder.relayCount.setVisibility(View.VISIBLE);
			}

			holder.greatIcon.setImageResource(R.drawable.news_great_normal);

			holder.greatCount.setText(String.valueOf(dataSource
					.getPraiseCount(position)));
			holder.time.setText(item.createdAt);

			// classId 1 shows the play icon; any other value hides it.
			if (item.classId == 1) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setImageResource(R.drawable.video_play);
			} else {
				holder.videoIcon.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	@Override
	public NewsListItem getItem2(int position) {
		// Indexes the entry list directly; an out-of-range position throws
		// IndexOutOfBoundsException.
		return items.get(position);
	}
	
	@Override
	public void notifyDataSetChanged() {
		dataVersion++;
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return getItemViewType(position)!=0;
	}
	
	/**
	 * Delivers one carousel page picture. If the versions match and the row is on screen, url is
	 * added to its adapter at picIndex. List positions run one ahead, so position 0 is list
	 * position 1; with first visible position 0 it is child 1.
	 */
	@Override
	public void reportResult(int position,int version, int picIndex,String url) {
		if(version==dataVersion)
		{
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();			
			
			Log.i("NewsListItemAdapter", "update itemindex:" + position);
			Log.i("NewsListItemAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
			Log.i("NewsListItemAdapter", "update visibleLastPosition:" + visibleLastPosition);
			
			int type = getItemViewType(position);
			
			if(position+1>=visibleFirstPosition&&position+1<=visibleLastPosition)
			{
				View view = listView.getChildAt(position-visibleFirstPosition+1);
				// Only a focus row carries a FocusPicsHolder tag, so other row types are skipped.
				if(type==0&&view!=null)
				{
					FocusPicsHolder yzholder = (FocusPicsHolder) view.getTag();
					yzholder.adapter.addPic(picIndex, url);
				}								
			}			
		}
	}
	
	
	
	/**
	 * Rewrites the follow and praise counts of one visible one-image row, with no version check.
	 * Rows off screen pick up the counts on their next getView.
	 */
	@Override
	public void loadPage(int position)
	{
		int visibleFirstPosition = listView.getFirstVisiblePosition();
		int visibleLastPosition = listView.getLastVisiblePosition();
		
		Log.i("NewsListItemAdapter", "update itemindex:" + position);
		Log.i("NewsListItemAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
		Log.i("NewsListItemAdapter", "update visibleLastPosition:" + visibleLastPosition);
		
		int type = getItemViewType(position);
		
		if(position+1>=visibleFirstPosition&&position+1<=visibleLastPosition)
		{
			View view = listView.getChildAt(position-visibleFirstPosition+1);
			if(type!=0&&view!=null)
			{
				OneImageHolder holder = (OneImageHolder)view.getTag();
				holder.relayCount.setText(String.valueOf(dataSource.getFollowCount(position)) + "跟帖");

				if (dataSource.getFollowCount(position) == 0) {
					holder.relayCount.setVisibility(View.INVISIBLE);
				} else {
					holder.relayCount.setVisibility(View.VISIBLE);
				}

				holder.greatCount.setText(String.valueOf(dataSource
						.getPraiseCount(position)));
			}
		}

	}
	
	/**
	 * Like loadPage, but it acts only for the current dataVersion and also loads url as the row's
	 * picture.
	 */
	@Override
	public void showMessage(int position, int version, String url)
	{
		if(version==dataVersion)
		{
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();			
			
			Log.i("NewsListItemAdapter", "update itemindex:" + position);
			Log.i("NewsListItemAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
			Log.i("NewsListItemAdapter", "update visibleLastPosition:" + visibleLastPosition);
			
			int type = getItemViewType(position);
			
			if(position+1>=visibleFirstPosition&&position+1<=visibleLastPosition)
			{
				View view = listView.getChildAt(position-visibleFirstPosition+1);
				if(type!=0&&view!=null)
				{
					OneImageHolder holder = (OneImageHolder)view.getTag();
					ImageLoader.getInstance().displayImage(url, holder.newsImage);

					holder.relayCount.setText(String.valueOf(dataSource
							.getFollowCount(position)) + "跟帖");

					if (dataSource.getFollowCount(position) == 0) {
						holder.relayCount.setVisibility(View.INVISIBLE);
					} else {
						holder.relayCount.setVisibility(View.VISIBLE);
					}

					holder.greatCount.setText(String.valueOf(dataSource
							.getPraiseCount(position)));
				}
			}
			
		}
	}


	/**
	 * Null for a focus entry, else the entry's url field.
	 */
	public String getImageUrl(int position,int version) {
		NewsListItem item = getItem2(position);
		if (item.type == NewsListItem.ItemType.Focus_Pics)
			return null;
		return item.url;
	}

	/**
	 * Null for a focus entry, else its title.
	 */
	public String getTitle(int position,int version) {
		NewsListItem item = getItem2(position);
		if (item.type == NewsListItem.ItemType.Focus_Pics)
			return null;
		return item.title;
	}

	/**
	 * Returns the entry's snapshot field as the link, or null for a focus entry.
	 */
	public String getLink(int position,int version) {
		NewsListItem item = getItem2(position);		
		if (item.type == NewsListItem.ItemType.Focus_Pics)
			return null;
		return item.snapshot;
	}

	@Override
	public NewsListItem findItem(int position, int version) {
		NewsListItem item = getItem2(position);
		if (item.type == NewsListItem.ItemType.Focus_Pics)
			return null;
		return item;
	}
	
	/**
	 * Views of one one-image row, kept as the row's tag. index stays -1 until getView assigns a
	 * serial number.
	 */
	class OneImageHolder {
		public ImageView newsImage = null;
		public TextView title = null;
		public TextView text = null;
		public ImageView relayIcon = null;
		public TextView relayCount = null;
		public ImageView greatIcon = null;
		public TextView greatCount = null;
		public TextView time = null;
		public ImageView videoIcon = null;
		public int index = -1;
	}


}
