/*
 * Backs an XListView with FeedsDetailInfo entries that the fragment supplies, and binds each
 * entry's text, counts and images into a recycled row held by a FeedsViewHolder2. Every added
 * entry gets this adapter as its listener. When its loadPic or loadCoverPic results arrive,
 * onPicLoaded or onCoverLoaded repaints only the matching visible row. refreshCount is raised on
 * each notifyDataSetChanged and travels with every image request, so results from before the last
 * data change are ignored. In mine mode each row's delete badge carries its entry and sends clicks
 * to the fragment, which later calls removeItem.
 */
package com.fenvotro.discovery;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.yuezan.CommonFunction;
import com.maxwin.xlistview.XListView;

import java.util.LinkedList;

public class UserEventsAdapter extends BaseAdapter implements PicLoadListener{

	/**
	 * Rows in display order. getView indexes it by list position directly, while getFeedId,
	 * getUserName and getUserImage subtract one for the header.
	 */
	private LinkedList<FeedsDetailInfo> items = new LinkedList<FeedsDetailInfo>();;
	public Activity activity = null;
	/**
	 * Starts at 0 and only grows. The value current when a row is bound is passed to loadPic and
	 * loadCoverPic.
	 */
	public int refreshCount = 0;
	private XListView listView = null;
	/**
	 * Fixed at construction. Only userEventsType_mine shows the delete badge.
	 */
	private UserEventsFragment.UserEventsType type = UserEventsFragment.UserEventsType.userEventsType_hot;
	/**
	 * Receives delete-badge clicks. The fragment's onClick tells them apart by view id.
	 */
	private UserEventsFragment clickListener = null;
	
	public UserEventsAdapter(Activity act, XListView listV, UserEventsFragment.UserEventsType t, UserEventsFragment ce){
		activity = act;
		listView = listV;
		type = t;
		clickListener = ce;
	}
	
	public void clear(){
		items.clear();
	}
	
	public void addItem(FeedsDetailInfo info){
		Log.i("UserEventsAdapter", "add item:" + info.newsId);
		// Registered before the entry is stored, so image results for this entry are delivered to
		// this adapter.
		info.listener = this;
		items.add(info);
	}
	
	public void removeItem(FeedsDetailInfo item){
		// rank holds the position recorded the last time getView bound this entry in mine mode. A
		// value of -1 removes nothing.
		if(item.rank != -1){
			items.remove(item.rank);
		}
	}
	
	@Override
	public int getCount() {
		Log.i("UserEventsAdapter", "size:" + items.size());
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry. The fragment reads entries through the index
		// accessors at the end of this class instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedsViewHolder2 holder;
		// A view without a holder tag is never reused, and a fresh row is inflated instead.
		if (convertView != null && (convertView.getTag() != null)) {
			holder = (FeedsViewHolder2) convertView.getTag();
		} else {			
			convertView = LayoutInflater.from(activity).inflate(R.layout.feedslistitem_layout, null);
			holder = new FeedsViewHolder2();
			holder.avatarView = (ImageView) (convertView
					.findViewById(R.id.feedsuserimage));
			holder.nameView = (TextView) (convertView
					.findViewById(R.id.feedsusername));
			holder.timeView = (TextView) (convertView
					.findViewById(R.id.feedsgreatcount));
			holder.picView = (ImageView) (convertView
					.findViewById(R.id.feedsgreat));
			holder.likeCountView = (TextView) (convertView
					.findViewById(R.id.feedsrelaycount));
			holder.heartView = (ImageView) (convertView
					.findViewById(R.id.feedsrelay));
			holder.commentView = (TextView) (convertView
					.findViewById(R.id.feedstimetext));
			holder.shareView = (TextView) (convertView
					.findViewById(R.id.feedslocationtext));
			holder.contentView = (TextView) (convertView
					.findViewById(R.id.feedsinfotext));
			holder.moreView = (ImageView) (convertView
					.findViewById(R.id.feedsinfoimage));
			holder.badgeView = (ImageView) (convertView.findViewById(R.id.deletefeedsbt));
			FrameLayout layout = (FrameLayout)convertView.findViewById(R.id.feedsimage_layout);
			ViewGroup.LayoutParams layoutP = layout.getLayoutParams();
			// The image frame is three quarters of the screen width, for example 1080 px wide
			// gives 810 px. It is set only on inflation because recycled rows keep it.
			layoutP.height = 0 + DisplayUtils.getScreenWidth(activity) * 3 / 4;
			layout.setLayoutParams(layoutP);
			convertView.setTag(holder);
		}
		
		FeedsDetailInfo info = (FeedsDetailInfo)items.get(position);
		holder.nameView.setText(info.thumbUrl);
		holder.timeView.setText(String.valueOf(info.type));
		// The badge icon is loaded for every row, even when the branch below hides it.
		ImageLoader.getInstance().displayImage("drawable://2130838030", holder.badgeView);
		if(type == UserEventsFragment.UserEventsType.userEventsType_mine){
			holder.badgeView.setVisibility(View.VISIBLE);
			// Records the position so that removeItem can find this entry after the fragment
			// confirms deletion.
			info.rank = position;
			holder.badgeView.setTag(info);
			holder.badgeView.setOnClickListener(clickListener);
		}
		else {
			// GONE rather than INVISIBLE, so the badge takes no space outside mine mode.
			holder.badgeView.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage("drawable://2130838218", holder.picView);
		holder.likeCountView.setText(String.valueOf(info.count));
		ImageLoader.getInstance().displayImage("drawable://2130838217", holder.heartView);
		holder.commentView.setText(info.getRelativeTime());
		holder.shareView.setText(info.getDisplayName());

		StringBuffer tagSb = new StringBuffer();
		StringBuffer contentSb = new StringBuffer();
		
        // A null result means the title is shown as plain text. Otherwise the tag part is colored
        // and followed by the remaining content, all rendered as HTML.
        if( CommonFunction.splitHashtag(info.title, tagSb,contentSb) == null){
        	holder.contentView.setText(info.title);
        }else{
        	String html = "<font color='#1caacd'>"+ tagSb + "</font>"; 
        	Spanned options = Html.fromHtml(html+contentSb);   
            holder.contentView.setText(options);
        }
		
		// selected is true when content equals picUrl. onPicLoaded then also paints the loaded
		// file into moreView.
		holder.selected = info.content.equals(info.picUrl);
		// FIT_XY is used unless content equals coverUrl, in which case CENTER_CROP is used.
		if (!info.content.equals(info.coverUrl))
		{
			holder.moreView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else
		{
			holder.moreView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		// A null path shows a placeholder drawable. The image may later arrive through
		// onPicLoaded, tagged with this same position and refreshCount.
		String path = info.loadPic(position, refreshCount);
		if(path != null){
			ImageLoader.getInstance().displayImage(path, holder.avatarView);
		}
		else{
			ImageLoader.getInstance().displayImage("drawable://2130838117", holder.avatarView);
		}
		
		path = info.loadCoverPic(position, refreshCount);
		if(path != null){
			ImageLoader.getInstance().displayImage(path, holder.moreView);
		}
		else{
			ImageLoader.getInstance().displayImage("drawable://2130838117", holder.moreView);
		}
		Log.i("UserEventsAdapter", "getview item:" + position);
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Incremented before super, so views rebound after the change request images under the new
		// generation.
		refreshCount++;
		Log.i("UserEventsAdapter", "notifyDataSetChanged:" + refreshCount);
		super.notifyDataSetChanged();
	}
	
	@Override
	public void onPicLoaded(int index, int refresh, String filePath) {
		// Results tagged with an older refreshCount are dropped, because positions may have
		// shifted since the request.
		if(refresh == refreshCount){
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("UserEventsAdapter", "update itemindex:" + index);
			Log.i("UserEventsAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
			Log.i("UserEventsAdapter", "update visibleLastPosition:" + visibleLastPosition);
			// The data index plus one is its list position. For example, index 4 with visible
			// positions 3 to 8 gives position 5, which is in range. Off-screen rows are skipped
			// and get their image when getView binds them again.
			if(index + 1 < visibleFirstPosition || index + 1 > visibleLastPosition)
				return;
			
			// child index is offset by one for the list header
			int indexInView = index - visibleFirstPosition + 1;
			
			// With index 4 and first visible position 3, this reads child 2 of the list.
			View itemConvertView = listView.getChildAt(indexInView);
			if(itemConvertView != null && (itemConvertView.getTag() != null)){
				FeedsViewHolder2 holder = (FeedsViewHolder2) itemConvertView.getTag();
				ImageLoader.getInstance().displayImage(filePath, holder.avatarView);
				// moreView gets the same file only when the bound entry's content matched its
				// picUrl.
				if (holder.selected)
				{
					ImageLoader.getInstance().displayImage(filePath, holder.moreView);
				}
			}
		}
	}
	
	@Override
	public void onCoverLoaded(int index, int refresh, String filePath)
	{
		// Uses the same generation and visibility checks as onPicLoaded, but updates only the
		// cover view.
		if(refresh == refreshCount){
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("UserEventsAdapter", "update itemindex:" + index);
			Log.i("UserEventsAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
			Log.i("UserEventsAdapter", "update visibleLastPosition:" + visibleLastPosition);
			if(index + 1 < visibleFirstPosition || index + 1 > visibleLastPosition)
				return;
			
			int indexInView = index - visibleFirstPosition + 1;
			
			View itemConvertView = listView.getChildAt(indexInView);
			if(itemConvertView != null && (itemConvertView.getTag() != null)){
				FeedsViewHolder2 holder = (FeedsViewHolder2) itemConvertView.getTag();
				ImageLoader.getInstance().displayImage(filePath, holder.moreView);
			}
		}
	}
	
	public long getFeedId(int index){
		// index is a list position that counts the header, so position 1 maps to the first entry.
		return items.get(index - 1).newsId;
	}
	
	public String getUserName(int index){
		return items.get(index - 1).thumbUrl;
	}
	
	public String getUserImage(int index){
		return items.get(index - 1).picUrl;
	}
}
