/*
 * Lays news entries out two per row for an XListView: each adapter row draws the entries at list
 * indexes row*2 and row*2+1, and a row typed as focus pictures gets a null view. updateTitle fills
 * the entry list, and getView sizes and binds both cells. loadPage and showMessage later patch the
 * follow label and picture of one on-screen cell in place. dataVersion goes up with every
 * notifyDataSetChanged and is passed to picture lookups, and showMessage drops a result carrying
 * an older number.
 */
package com.fenvotro.yuezan;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.discovery.DisplayUtils;
import com.maxwin.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GridListAdapter extends BaseAdapter implements NewsListView {

	private boolean hasMore = false;
	private List<NewsListItem> items;
	private int pageIndex = 0;
	/**
	 * Gives loadPage and showMessage the visible range used to find a live row, so bindListView
	 * must run before either is called.
	 */
	private XListView listView = null;
	/**
	 * Goes up once per notifyDataSetChanged. getView passes it to getNewsPicUrl, and showMessage
	 * compares against it.
	 */
	private int dataVersion = 0;
	/**
	 * Supplies follow counts through getFollowCount and is the click listener set on every cell.
	 */
	private NewsListFragment dataSource = null;

	/**
	 * Cells per row. getCount, getView, loadPage and showMessage use it to convert between entry
	 * index and row.
	 */
	private int columns = 2;

	private Context context;
	private String channelName;

	private List<View> views;

	/**
	 * Starts with an empty entry list. Rows appear only after updateTitle calls followed by a
	 * notifyDataSetChanged.
	 */
	public GridListAdapter(Context context, NewsListFragment dataSource) {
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
		return (items.size() + 1) / columns;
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

		if (position != 0) // 第一个是焦点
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
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int nViewType = getItemViewType(position);
		if (nViewType == 0) // 焦点
		{
			// Rows of type 0 are given a null view.
			view = null;
		} else {
			GridItemHolder holder = null;
			// A recycled view without a holder tag is inflated anew, just like no view at all, so
			// the holder used below is never null.
			if (convertView == null || (GridItemHolder) convertView.getTag() == null) {
				view = (View) LayoutInflater.from(context).inflate(
						R.layout.news_listview_item_four,
						null);
				holder = new GridItemHolder();
				holder.firstContainer = (RelativeLayout) view.findViewById(R.id.one_video);
				holder.firstImage = (ImageView) view.findViewById(R.id.one_newsimage);
				holder.firstVideoIcon = (ImageView) view.findViewById(R.id.one_newsvedio);
				holder.firstText = (TextView) view.findViewById(R.id.one_newstext);
				holder.firstTime = (TextView) view.findViewById(R.id.one_newstime);
				holder.firstRelay = (TextView) view.findViewById(R.id.one_newsrelay);

				holder.secondContainer = (RelativeLayout) view.findViewById(R.id.two_video);				
				holder.secondImage = (ImageView) view.findViewById(R.id.two_newsimage);
				holder.secondVideoIcon = (ImageView) view.findViewById(R.id.two_newsvedio);
				holder.secondText = (TextView) view.findViewById(R.id.two_newstext);
				holder.secondTime = (TextView) view.findViewById(R.id.two_newstime);
				holder.secondRelay = (TextView) view.findViewById(R.id.two_newsrelay);				

				view.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			// Sizes come from the screen width. Three 6dp gutters are taken off, the image height
			// is half the rest times 2/3, and each cell gets half the rest. For example, on a
			// 1080px screen where 6dp = 18px: 1080-54 = 1026, height 1026/2*2/3 = 342, cell width
			// 513.
			int pix = DisplayUtils.dip2px(context, 6);			
						
			int scrWidth = DisplayUtils.getScreenWidth(context)-pix*3;
			int scrHeight = (int)((scrWidth)/2*2/3);
			
			scrWidth /= 2;
			
			// Row r shows entries 2r and 2r+1. For example, row 2 shows entries 4 and 5; with only
			// 5 entries its second cell is hidden below.
			int index1 = position * columns;
			int index2 = position * columns + 1;
			if (index1 < items.size()) {
				
				holder.firstContainer.setVisibility(View.VISIBLE);				
				// The container's tag carries the entry index for the shared click listener.
				holder.firstContainer.setTag(index1);
				holder.firstContainer.setOnClickListener(dataSource);				
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.firstContainer.getLayoutParams();
				lp.width = scrWidth;
				holder.firstContainer.setLayoutParams(lp);

				NewsListItem item = getItem2(index1);
								
				String path = item.getNewsPicUrl(index1,dataVersion);
				
				FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams)holder.firstImage.getLayoutParams();
				// The image is set 1.5dp narrower and 1dp shorter than the cell.
				lparams.width = scrWidth - DisplayUtils.dip2px(context, 1.5f);
				lparams.height = scrHeight - DisplayUtils.dip2px(context, 1) ;
				holder.firstImage.setLayoutParams(lparams);
				
				// With no picture URL the cell shows the placeholder drawable; otherwise the image
				// loader fills the view asynchronously.
				if (path != null)
					ImageLoader.getInstance().displayImage(path, holder.firstImage);
				else
					holder.firstImage.setImageResource(R.drawable.news);

				holder.firstText.setText(item.title);
				holder.firstTime.setText(item.createdAt);
				holder.firstRelay.setText(String.valueOf(dataSource
						.getFollowCount(index1)) + "跟帖");
				Log.i("testvideo", "index:"+index1+" relaycount:"+dataSource.getFollowCount(index1));
				// The follow label, suffixed with 跟帖, is hidden when the count is zero. INVISIBLE
				// keeps its space, so the cell layout does not shift.
				if (dataSource.getFollowCount(index1) == 0) {
					holder.firstRelay.setVisibility(View.INVISIBLE);
				} else {
					holder.firstRelay.setVisibility(View.VISIBLE);
				}
				
				// classId 1 shows the play icon over the picture; any other value hides it.
				if (item.classId == 1) {
					holder.firstVideoIcon.setVisibility(View.VISIBLE);
					holder.firstVideoIcon.setImageResource(R.drawable.video_play);
				} else {
					holder.firstVideoIcon.setVisibility(View.INVISIBLE);
				}
			}
			else {
				// No entry exists for this cell, so it is hidden but keeps its space in the row.
				holder.firstContainer.setVisibility(View.INVISIBLE);
			}

			if (index2 < items.size()) {
				holder.secondContainer.setVisibility(View.VISIBLE);
				holder.secondContainer.setTag(index2);
				holder.secondContainer.setOnClickListener(dataSource);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.secondContainer.getLayoutParams();
				lp.width = scrWidth;
				holder.secondContainer.setLayoutParams(lp);

				NewsListItem item = getItem2(index2);
								
				String path = item.getNewsPicUrl(index2,dataVersion);
				
				FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams)holder.secondImage.getLayoutParams();
				lparams.width = scrWidth - DisplayUtils.dip2px(context, 1.5f);
				lparams.height = scrHeight - DisplayUtils.dip2px(context, 1);
				holder.secondImage.setLayoutParams(lparams);
				
				if (path != null)
					ImageLoader.getInstance().displayImage(path, holder.secondImage);
				else
					holder.secondImage.setImageResource(R.drawable.news);

				holder.secondText.setText(item.title);
				holder.secondTime.setText(item.createdAt);
				Log.i("testvideo", "index:"+index2+" relaycount:"+dataSource.getFollowCount(index2));
				holder.secondRelay.setText(String.valueOf(dataSource
						.getFollowCount(index2)) + "跟帖");
				if (dataSource.getFollowCount(index2) == 0) {
					holder.secondRelay.setVisibility(View.INVISIBLE);
				} else {
					holder.secondRelay.setVisibility(View.VISIBLE);
				}
				
				if (item.classId == 1) {
					holder.secondVideoIcon.setVisibility(View.VISIBLE);
					holder.secondVideoIcon.setImageResource(R.drawable.video_play);
				} else {
					holder.secondVideoIcon.setVisibility(View.INVISIBLE);
				}

			}
			else {
				// Hidden when index2 is out of range. For example, with 5 entries the row 2 cell
				// at index 5 is hidden.
				holder.secondContainer.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	@Override
	public NewsListItem getItem2(int position) {
		return items.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		dataVersion++;
		super.notifyDataSetChanged();
	}

	@Override
	public void reportResult(int position,int version, int picIndex,String snapShot) {
	}


	
	/**
	 * Rewrites only the follow label of one entry's cell, and only while its row is on screen. For
	 * example, entry 5 gives row 2, column 1. List positions run one ahead of rows, so the row is
	 * checked as position 3; with first visible position 1 it is child 2-1+1 = 2.
	 */
	@Override
	public void loadPage(int position)
	{
		int rowNum = position/columns;
		int columnIndex = position%columns;
		
		int visibleFirstPosition = listView.getFirstVisiblePosition();
		int visibleLastPosition = listView.getLastVisiblePosition();
		
		Log.i("NewsListItemAdapter", "update itemindex:" + position);
		Log.i("NewsListItemAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
		Log.i("NewsListItemAdapter", "update visibleLastPosition:" + visibleLastPosition);
		
		// The view type is read for the row number, just as getView typed the row.
		int type = getItemViewType(rowNum);
		
		if(rowNum+1>=visibleFirstPosition&&rowNum+1<=visibleLastPosition)
		{
			View view = listView.getChildAt(rowNum-visibleFirstPosition+1);
			// A missing child or a focus row is left alone; off-screen rows show the count on
			// their next getView.
			if(type!=0&&view!=null)
			{
				GridItemHolder holder = (GridItemHolder)view.getTag();
				Log.i("testvideo", "relaycount1:"+dataSource.getFollowCount(position));
				
				if(columnIndex==0)
				{
					holder.firstRelay.setText(String.valueOf(dataSource.getFollowCount(position)) + "跟帖");

					if (dataSource.getFollowCount(position) == 0) {
						holder.firstRelay.setVisibility(View.INVISIBLE);
					} else {
						holder.firstRelay.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					holder.secondRelay.setText(String.valueOf(dataSource.getFollowCount(position)) + "跟帖");

					if (dataSource.getFollowCount(position) == 0) {
						holder.secondRelay.setVisibility(View.INVISIBLE);
					} else {
						holder.secondRelay.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	
	/**
	 * Same row lookup as loadPage, but it acts only when version equals the current dataVersion.
	 * It also loads url into the cell's picture.
	 */
	@Override
	public void showMessage(int position, int version, String url)
	{
		int rowNum = position/columns;
		int columnIndex = position%columns;
		
		// A version from before the last notifyDataSetChanged is ignored, since the rows may now
		// hold other entries.
		if(version==dataVersion)
		{
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();			
			
			Log.i("NewsListItemAdapter", "update itemindex:" + position);
			Log.i("NewsListItemAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
			Log.i("NewsListItemAdapter", "update visibleLastPosition:" + visibleLastPosition);
			
			int type = getItemViewType(rowNum);
			
			if(rowNum+1>=visibleFirstPosition&&rowNum+1<=visibleLastPosition)
			{
				View view = listView.getChildAt(rowNum-visibleFirstPosition+1);
				if(type!=0&&view!=null)
				{
					GridItemHolder holder = (GridItemHolder)view.getTag();
					Log.i("testvideo", "relaycount2:"+dataSource.getFollowCount(position));
					
					if(columnIndex==0)
					{
						ImageLoader.getInstance().displayImage(url, holder.firstImage);
						holder.firstRelay.setText(String.valueOf(dataSource.getFollowCount(position)) + "跟帖");

						if (dataSource.getFollowCount(position) == 0) {
							holder.firstRelay.setVisibility(View.INVISIBLE);
						} else {
							holder.firstRelay.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						ImageLoader.getInstance().displayImage(url, holder.secondImage);
						holder.secondRelay.setText(String.valueOf(dataSource.getFollowCount(position)) + "跟帖");

						if (dataSource.getFollowCount(position) == 0) {
							holder.secondRelay.setVisibility(View.INVISIBLE);
						} else {
							holder.secondRelay.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	@Override
	public NewsListItem findItem(int position,int version) {
		NewsListItem item = getItem2(position);
		if (item.type == NewsListItem.ItemType.Focus_Pics)
			return null;
		return item;
	}

	/**
	 * Holds the child views of both cells of one row. It is built once per inflated row and kept
	 * as the row's tag, so getView, loadPage and showMessage reach the views without findViewById.
	 */
	public class GridItemHolder {
		public ImageView firstImage = null;
		public ImageView firstVideoIcon = null;
		public TextView firstText = null;
		public RelativeLayout firstContainer = null;
		public TextView firstTime = null;
		public TextView firstRelay = null;
		public ImageView secondImage = null;
		public ImageView secondVideoIcon = null;
		public TextView secondText = null;
		public RelativeLayout secondContainer = null;
		public TextView secondTime = null;
		public TextView secondRelay = null;
	}

}
