/*
 * Adapter for a detail list with an image row at position 0, an owner caption row at position 1,
 * and then one row per listData entry, offset by 2: either a title row or a reply row. detailData
 * supplies the picture, the caption and a grid of like counts, which mark up to two hot spots on
 * the picture with praise overlays. listData supplies the replies and a rotating set of content
 * items shown as sliding notifications over the picture. getView records where the image row sits.
 * The notification, overlay-visibility and heart methods then find that row's child view through
 * the list and act on its holder. dataVersion rises on every notifyDataSetChanged, so updateAvatar
 * can drop avatar results that belong to an older binding.
 */
package com.fenvotro.discovery;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.common.AppJumper;
import com.fenvotro.common.TextViewFixTouchConsume;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.GreatManager;
import com.fenvotro.core.GuideManager;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.NetImageView;
import com.maxwin.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.gitonway.lee.niftynotification.lib.PraiseOverlay;
import com.gitonway.lee.niftynotification.lib.PraiseOverlayItem;
import tyrantgit.widget.HeartLayout;
import guide.view.highlight.ItemLoader;

public class FeedsDetailListAdapter extends BaseAdapter implements View.OnClickListener {
	public enum ItemType {
        FeedsDetailItemType_image, 
        FeedsDetailItemType_relay
     }
    /**
     * Cleared by release; the methods that use listView or activity must not be called after that.
     */
    private FeedsDetailActivity activity = null;
	/**
	 * Both data holders are replaced wholesale by the setters below, which do not refresh the
	 * list; the caller has to call notifyDataSetChanged.
	 */
	private ComboGrid detailData = new ComboGrid();
	private FollowItemList listData = new FollowItemList();
	
	private RelativeLayout titleLayout = null;
    private XListView listView = null;
    /**
     * -1 means no notification has been placed yet; otherwise it holds the top offset of the last
     * one, measured from the picture's top, so that computeNotifyY can avoid it.
     */
    private int lastNotifyPosY = -1;
    
    /**
     * Set on each showThumbSlider call from the side of the screen the notification starts on.
     */
    private Effects sliderType;
    private boolean notifyEnabled = false;
    
    /**
     * Praise overlays currently attached to the image row's bottomLayout; layoutGreatMap removes
     * them all and rebuilds the list.
     */
    public List<PraiseOverlay> overlays = new ArrayList<PraiseOverlay>();
    public boolean greatVisible = true;
    /**
     * Incremented by notifyDataSetChanged; passed to loadPic while binding and compared in
     * updateAvatar.
     */
    private int dataVersion = 0;
    
	/**
	 * Adapter position of the image row, stored when getView binds type 0; isEnabled and every
	 * visible-row lookup depend on it.
	 */
	private int itemIndex = 0;
	
	/**
	 * Position of the owner row as last bound; getNotifyInfo and getFeedItem treat later positions
	 * as reply rows.
	 */
	public int ownerPosition = 1;
	
	/**
	 * Looks views up in the activity's layout, so the activity's content view must already be set.
	 */
	public  FeedsDetailListAdapter(FeedsDetailActivity activity_) {
		activity = activity_;
		listView = (XListView)activity.findViewById(R.id.feeds_listview);
		titleLayout = (RelativeLayout)activity.findViewById(R.id.feedsdetail_tittle_layout);
	}
	
	public void release() {
		activity = null;
		listView = null;
		titleLayout = null;
	}

	@Override
	public int getCount() {
       // Two fixed rows (image and owner) plus one per follow entry; an empty list still yields 2.
       return 2 + listData.items.size();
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
	public int getItemViewType(int position) {
        // The four values must stay in step with getViewTypeCount: 0 image, 1 owner, 2 title row,
        // 3 reply row.
        if(position==0) {
        	return 0;
        } else if(position==1) {
        	return 1;
        } else {
        	int newPosition = position-2;
        	if(listData.getItemType(newPosition) == FollowItemList.FollowItemType.followitem_type_title) {
        		return 2;
        	} else {
        		return 3;
        	}
        }
	}
	
	@Override
	public int getViewTypeCount() {
		   return 4;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The image row and title rows are disabled. Example with itemIndex 0: position 0 gives
		// false, position 1 gives true, and position 2 gives true unless listData entry 0 is a
		// title.
		if (position != itemIndex) {
			if (position < 2) {
				return true;
			} else {
				if (listData.getItemType(position- 2) != FollowItemList.FollowItemType.followitem_type_title) {
					return true;
				} 
			}
		}
		
		return false;
	}

	public void setDetailData(ComboGrid data) {
		detailData = data;
	}
	
	public void setListData(FollowItemList data) {
		listData = data;
	}
	
	public void setNotifyEnabled(boolean enabled) {
		notifyEnabled = enabled;
	}
	
	/**
	 * Flips the flag and returns the new value.
	 */
	public boolean toggleNotifyEnabled() {
		notifyEnabled = !notifyEnabled;
		return notifyEnabled;
	}
	/**
	 * Shows one sliding notification over the part of the picture that lies between the bottom of
	 * the title bar and the list height. It does nothing when notifications are off, the image row
	 * is off screen, or the visible part is under 20dp.
	 */
	public void refreshNotifyView() {
	    if(notifyEnabled) {
			
	        int visibleFirstPosition = listView.getFirstVisiblePosition();
	        int visibleLastPosition = listView.getLastVisiblePosition();
	        Log.i("FeedsDetailListAdapter", "update itemindex:"+itemIndex);
	        Log.i("FeedsDetailListAdapter", "update visibleFirstPosition:"+visibleFirstPosition);
	        Log.i("FeedsDetailListAdapter", "update visibleLastPosition:"+visibleLastPosition);
	        
	        // Lets the row count as visible when it sits one before the first visible position.
	        // Child views are indexed one higher than adapter position minus first visible
	        // position; every row lookup in this class uses that same +1 offset.
	        if(itemIndex>=(visibleFirstPosition-1) && itemIndex<=visibleLastPosition) {
	        	// need to add notify
	        	Log.i("FeedsDetailListAdapter", "start to add view "); 
	        	View itemView = listView.getChildAt(itemIndex-visibleFirstPosition+1);
	        	if(itemView!=null) {
	        		Object tagObject = itemView.getTag();
	        		if(tagObject!=null) {
	        			 // Assumes the child holds the LikeItemViewHolder set by getView for type
	        			 // 0.
	        			 LikeItemViewHolder holder = (LikeItemViewHolder)tagObject;
	        			
	        			 
	        			 int[] topLayoutIndex = new int[2];
	        			 holder.topLayout.getLocationOnScreen(topLayoutIndex);
	        			 
	        			 // The list height serves as the lower screen limit against which the
	        			 // picture's screen y is compared.
	        			 int listViewLength = (this.listView.getBottom()-this.listView.getTop());
	        			
	        			 
	        			 int[] titleLayoutIndex = new int[2];
	        			 titleLayout.getLocationOnScreen(titleLayoutIndex);
	        			
	        			 int titleLayoutHeigth = (titleLayout.getBottom()-titleLayout.getTop());
	        			
	        			 // length of the image hidden under the title bar
	        			 int unShowLengthUp = (titleLayoutIndex[1]+titleLayoutHeigth)-topLayoutIndex[1]+1;
	        			
	        			 // holder.itemType holds the picture height in pixels (set in getView);
	        			 // bail out when the hidden top part leaves fewer than about 9 pixels.
	        			 if(unShowLengthUp+9>holder.itemType) {
	        				 return;
	        			 }
	        			 
	        			 int unShowLengthDown =0;
	        			 // Pixels of the picture that extend past the list height.
	        			 if(topLayoutIndex[1]+holder.itemType>listViewLength) {
	        				 unShowLengthDown =(topLayoutIndex[1]+holder.itemType)-listViewLength;
	        			 }
	        			 
	        			 Log.i("FeedsDetailListAdapter", "unShowLengthUp:"+unShowLengthUp+" unShowLengthDown:"+unShowLengthDown);
	        			 
	        			 // Example: height 600, 51 hidden on top, 0 below, gives 549 visible
	        			 // pixels.
	        			 int showLength = holder.itemType-unShowLengthUp-unShowLengthDown;
	        			 
	        			 int notifyHeight = DisplayUtils.dip2px(activity, 20);
	        			 
	        			 if(showLength>notifyHeight) {
	        				 // compute the  point to display
	        				 
	        				// x:
	        				int x = (int)(Math.random()*(holder.itemIndex-notifyHeight))+1;
	        				
	        				// y:
	        				int y = computeNotifyY(showLength,notifyHeight,unShowLengthUp);
	        				
	        				// -1 from computeNotifyY means no free gap next to the previous
	        				// notification.
	        				if(y!=-1) { 
	        				    showThumbSlider(x,y,20,holder);
	        				}
	        				
	        				 
	        			 }  
	        			 
	        		}
	        	}
	        }
	    }
	}
	
	public boolean  isItemVisible() {
	    int visibleFirstPosition = listView.getFirstVisiblePosition();
	    int visibleLastPosition = listView.getLastVisiblePosition();
	    if(itemIndex>=(visibleFirstPosition-1) && itemIndex<=visibleLastPosition) {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * Returns a top offset from the picture's top for a notification of notifyHeight that fits in
	 * the visible span. When there was no earlier notification, or the earlier one lies outside
	 * the span, it picks any random slot. Otherwise it prefers the gap above the earlier one, then
	 * the gap below it. If neither gap exceeds notifyHeight it returns -1.
	 */
	private int computeNotifyY(int showLength,int notifyHeight,int unShowLengthUp ) {
		int y = -1;
		if(lastNotifyPosY==-1) {
			 // Range is unShowLengthUp+1 to unShowLengthUp+showLength-notifyHeight, so the whole
			 // notification stays inside the visible part.
			 y = (int)(Math.random()*(showLength-notifyHeight))+1;
			 y = y+unShowLengthUp;
			 lastNotifyPosY = y;
		} else {
			// Largest top offset that still fits. Example: showLength 549, notifyHeight 60 and 51
			// hidden on top give 540.
			int unShowDown = (showLength-notifyHeight+unShowLengthUp);
			// The earlier notification lies entirely above or below the visible span, so it cannot
			// overlap and any slot will do.
			if(lastNotifyPosY+notifyHeight<unShowLengthUp || lastNotifyPosY>unShowDown+notifyHeight) {
				 y = (int)(Math.random()*(showLength-notifyHeight))+1;
				 y = y+unShowLengthUp;
		    } else {
		    	if(lastNotifyPosY-unShowLengthUp>notifyHeight) {
		    		// Example: previous at 300 with 51 hidden and height 60 gives a gap of 249. y
		    		// lands in 52..240, so y+60 never passes 300.
		    		y = (int)(Math.random()*(lastNotifyPosY-unShowLengthUp-notifyHeight))+1;
		    		y = y+unShowLengthUp;
		    	} else {
		    		if(unShowDown-lastNotifyPosY>notifyHeight) {
		    			double m = Math.random();
		    			// Example: previous at 100 with 51 hidden leaves too small a gap above;
		    			// unShowDown 540 gives yp in 1..380 and y in 161..540, starting below the
		    			// previous box.
		    			int yp =(int)(m*(unShowDown-lastNotifyPosY-notifyHeight))+1;
		    			
		    			y = lastNotifyPosY+notifyHeight+yp;
		    			
		    		} 
		    	}
		    }
			
			Log.i("position", "showLength:"+showLength+" notifyHeight:"+notifyHeight); 
			Log.i("position", "unShowLengthUp:"+unShowLengthUp+" mLastAddNotifyPosY:"+lastNotifyPosY); 
			Log.i("position", "y:"+y); 
			
			// Stored even when y is -1, so the next call again treats the whole span as free.
			lastNotifyPosY = y;
		}
		
		return y;
	    
	}
	
	/**
	 * Picks the slider direction from which half of the screen x lies in, then advances
	 * listData.position cyclically through contentItems. It shows that item's summary and picUrl
	 * icon anchored to the picture's topLayout.
	 */
	public void showThumbSlider(int x,int y,int width,LikeItemViewHolder holder)
	{
	    if (holder.topLayout == null) {
	    	Log.i("ImageViewGroup", "mImageViewGroup is null");
	        return;
	    }

			Configuration animConf;
			
			// Right half of the screen uses the right-hand slider. The two configurations differ
			// only in setSide(2)/setSide(1) and the extra setFromRight(true).
			if(x>(DisplayUtils.getScreenWidth(activity)/2)) {
				sliderType = Effects.thumbSliderRight;
				
				animConf = new Configuration.Builder()
	                .setAnimDuration(250L)
	                .setDispalyDuration(1500L)
	                .setBackgroundColor("#88BDC3C7")
	                .setTextColor("#FF444444")
	                .setIconBackgroundColor("#00ffffff")
	                .setSide(2)
	                .setViewWidth(width)
	                .setViewHeight(200)
	                .setTextLines(1)
	                .setTextGravity(Gravity.CENTER)
	                .setPosition(x, y)
	                .setTextSize(12)
	                .setFromRight(true)
	                .build();
			} else {
				sliderType = Effects.thumbSlider;
				
				animConf = new Configuration.Builder()
	                .setAnimDuration(250L)
	                .setDispalyDuration(1500L)
	                .setBackgroundColor("#88BDC3C7")
	                .setTextColor("#FF444444")
	                .setIconBackgroundColor("#00ffffff")
	                .setSide(1)
	                .setViewWidth(width)
	                .setViewHeight(200)
	                .setTextLines(1)
	                .setTextGravity(Gravity.CENTER)
	                .setPosition(x, y)
	                .setTextSize(12)
	                .build();
			}
			
			// With no content items nothing is shown and position is left unchanged.
			if(listData.contentItems.size()==0) {
				return;
			}
			
			// Advances before reading, so the item shown is the one after the stored position.
			// Example: size 3, position 2, moves to 3 and wraps to 0.
			listData.position++;
			if(listData.position>=listData.contentItems.size()) {
				listData.position = 0;
			}
			
			FollowItemInfo item = listData.contentItems.get(listData.position);
			String summary = item.summary;
			
			Log.i("iconurl", "iconurl1:"+item.picUrl);
			
			NiftyNotificationView.build(activity, summary,sliderType, holder.topLayout, animConf).setIcon(item.picUrl).show();
	}
	
	/**
	 * Image and reply rows reuse a recycled view when it carries a holder; owner and title rows
	 * are always inflated fresh.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type==0) {    //图片
			LikeItemViewHolder holder = null;
			
			if(holder==null && convertView!=null) {
			    Object tagObject = convertView.getTag();
			    if(tagObject!=null) {
	   		        holder = (LikeItemViewHolder)tagObject;
	    		}
			}
			
			if(holder==null) {
				holder = new LikeItemViewHolder();
				
				convertView = LayoutInflater.from(activity).inflate(R.layout.feeds_image_item_layout, null);
				
				 holder.picView = (NetImageView)convertView.findViewById(R.id.feedsimageview);
				 holder.topLayout = (RelativeLayout)convertView.findViewById(R.id.mLayout);
				 
				 holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.mGreatLayout);
				 
				 holder.heartLayout  = (HeartLayout)convertView.findViewById(R.id.heart_layout);
				 
				 
			}
			 
			 holder.picView.setOnClickListener(activity);
			 holder.picView.setOnTouchListener(activity);
			 
			 ViewGroup.LayoutParams layoutParams = holder.picView.getLayoutParams();
			 double wid = DisplayUtils.getScreenWidth(activity);
			 // The picture is as wide as the screen, and its height scales by
			 // detailData.level/detailData.score. Example: width 1080, level 4, score 3 gives
			 // 1440.
			 double c = wid*detailData.level/detailData.score;
			 // The holder's itemType field stores the picture height and its itemIndex field
			 // stores the screen width. refreshNotifyView, layoutGreatMap and playHeartAnimation
			 // read them as such.
			 holder.itemType = (int)c;
			 layoutParams.height = (int)c;
			 holder.picView.setLayoutParams(layoutParams);
			
			 holder.itemIndex = DisplayUtils.getScreenWidth(activity);
			 holder.picView.setImageNetScaled(detailData.description,ImageView.ScaleType.FIT_XY);
			 // Tagging the row lets the later getChildAt lookups recover this holder.
			 convertView.setTag(holder);
			 
			 itemIndex = position;
			 
			 // Rebuilds the praise overlays only when detailData.count differs from the count this
			 // holder was last laid out for.
			 layoutGreatMap(holder);
			 
			 if(holder.picView!=null) {
				 ItemLoader loader = AppManager.getInstance().getActionManager().showTip(GuideManager.GuideType.feeds_image, activity, holder.picView);
				 // Replaces slot 2 of the activity's loaders list, so that list must already hold
				 // at least three entries.
				 activity.loaders.set(2, loader);
				 
			 }
			
			 
		} else if(type==1) {
			FeedsViewHolder holder = new FeedsViewHolder();
			holder.itemType = FeedsViewHolder.FeedsRowType.itemType_owner_info;
			convertView = LayoutInflater.from(activity).inflate(R.layout.feeds_owner_item_layout, null);
			((NetImageView)convertView.findViewById(R.id.feedsuserimage)).setImageNetResource(activity.userImage);
			TextViewFixTouchConsume showTextView = (TextViewFixTouchConsume)convertView.findViewById(R.id.feedsshowtext);
			((TextView)convertView.findViewById(R.id.feedsusername)).setText(activity.userName);
			((TextView)convertView.findViewById(R.id.feeds_report)).setOnClickListener(activity);
			
			StringBuffer hashTag = new StringBuffer();
			StringBuffer showText = new StringBuffer();
			// A null result means the title has no hashtag, and it is shown as plain text.
			if(CommonFunction.splitHashtag(detailData.title,hashTag,showText)==null) {
				showTextView.setText(detailData.title);
			} else {
				// The anchor makes Html.fromHtml create a URLSpan over the hashtag, and its range
				// is read back below.
				String topicText = "<a href=\"1\"><b>"+hashTag+"</b></a>";
				Spanned text = Html.fromHtml(topicText+showText);
				int length = text.length();
				URLSpan[] urlSpans = ((Spannable) text).getSpans(0, length,URLSpan.class);
				SpannableStringBuilder ss = new SpannableStringBuilder(text);
				// Removes every copied span, the bold style as well, so only the spans set in the
				// loop remain.
				ss.clearSpans(); // should clear old spans
				
				showTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
				
				for(URLSpan urlSpan : urlSpans) {
					Log.i("topic_debug", "topicId"+detailData.ownerId);
					// The topic jump is attached only when ownerId is neither 0 nor -1; the link
					// colour is applied either way.
					if(detailData.ownerId!=0&&detailData.ownerId!=-1) {
						AppJumper receiver = new AppJumper(activity, "app://topic/"+detailData.ownerId);
						ss.setSpan(new TopicSpan(receiver), ((Spannable) text).getSpanStart(urlSpan), 
						((Spannable) text).getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					ss.setSpan(new ForegroundColorSpan(Color.rgb(28, 170, 205)),  ((Spannable) text).getSpanStart(urlSpan), 
					((Spannable) text).getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				showTextView.setText(ss);
			}
			
			// Recorded so that getNotifyInfo and getFeedItem know where reply rows begin.
			ownerPosition = position;
			convertView.setTag(holder);
		} else {
			if(type==2) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.feeds_relay_title_layout, null);
				TextView titleView = (TextView)convertView.findViewById(R.id.follow_title);
				// Title text comes from the follow entry at position-2.
				titleView.setText(listData.items.get(position-2).title);
			} else {
				if(type==3) {   //回复
					FeedsViewHolder holder = null;
					
					if(holder==null && convertView!=null) {
					    Object tagObject = convertView.getTag();
					    if(tagObject!=null) {
			   		        holder = (FeedsViewHolder)tagObject;
			    		}
					}
					
					if(holder==null) {
						holder = new FeedsViewHolder();
						
						convertView = LayoutInflater.from(activity).inflate(R.layout.feeds_relay_item_layout, null);
						
						holder.avatarView = (ImageView)convertView.findViewById(R.id.feedsuserimage);
						holder.badgeView = (ImageView)convertView.findViewById(R.id.feedsgreat);
						holder.timeText = (TextView)convertView.findViewById(R.id.feedsgreatcount);
						holder.nameText = (TextView)convertView.findViewById(R.id.feedsusername);
						holder.contentText = (TextViewFixTouchConsume)convertView.findViewById(R.id.feedsshowtext);
						holder.containerLayout = (LinearLayout)convertView.findViewById(R.id.relay_great);
						
						convertView.setTag(holder);
						 
					}
					holder.itemType = FeedsViewHolder.FeedsRowType.itemType_relay_info; 
					if(position>=2) {
						FollowItemInfo item = listData.items.get(position-2);
						 
						// The badge shows one of two fixed drawables depending on whether this
						// reply is already liked.
						if(item.liked) {
							ImageLoader.getInstance().displayImage("drawable://2130838070",holder.badgeView);
						} else {
							ImageLoader.getInstance().displayImage("drawable://2130838071",holder.badgeView);
						}
						
						// When picTaskId is not -1, the text is prefixed with a linked name taken
						// from imageUrl. The link jumps to that user id, under the same ownerId
						// condition as the caption.
						if(item.picTaskId!=-1) {
							String userName = "回复<a href=\"1\">"+item.imageUrl+"</a>:";
							 
							 Spanned text = Html.fromHtml(userName+item.summary);
							 int length = text.length();
						     URLSpan[] urlSpans = ((Spannable) text).getSpans(0, length,URLSpan.class);
						     SpannableStringBuilder ss = new SpannableStringBuilder(text);
						     ss.clearSpans(); // should clear old spans
						      
						     holder.contentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
						      
						     for(URLSpan urlSpan : urlSpans) {
						         Log.i("topic_debug", "topicId"+detailData.ownerId);
						          if(detailData.ownerId!=0&&detailData.ownerId!=-1) {
						        	  AppJumper receiver = new AppJumper(activity, "app://user/"+item.picTaskId);
								      ss.setSpan(new TopicSpan(receiver), ((Spannable) text).getSpanStart(urlSpan), 
								      ((Spannable) text).getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								      
						          }
							      ss.setSpan(new ForegroundColorSpan(Color.rgb(28, 170, 205)),  ((Spannable) text).getSpanStart(urlSpan), 
								      ((Spannable) text).getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						         
						      }
							
							 holder.contentText.setText(ss);
						} else {
							holder.contentText.setText(item.summary);
						}
						
						holder.nameText.setText(item.nickname);
						// The name and avatar both carry an AppJumper tag built from
						// item.updateTime, which this adapter's onClick runs.
						AppJumper receiver = new AppJumper(activity, "app://user/"+item.updateTime);
						holder.nameText.setTag(receiver);
						
						holder.nameText.setOnClickListener(this);
						holder.avatarView.setTag(receiver);
						holder.avatarView.setOnClickListener(this);
						
						

						// Bundles the item id, the position and the count and icon views, so
						// onClick can update this row in place without rebinding.
						GreatTag greatTag = new GreatTag();
						greatTag.targetId = item.itemId;
						greatTag.position = position;
						greatTag.countView = holder.timeText;
						greatTag.iconView = holder.badgeView;
						
						holder.containerLayout.setTag(greatTag);
						holder.containerLayout.setOnClickListener(this);
						
						holder.timeText.setText(String.valueOf(item.likeCount));
						
						// A null result shows a fixed placeholder drawable; position and
						// dataVersion match what updateAvatar checks.
						String resId = item.loadPic(position, dataVersion);
						if(resId==null) {
							ImageLoader.getInstance().displayImage("drawable://2130838117",holder.avatarView);
						} else {
							ImageLoader.getInstance().displayImage(resId,holder.avatarView);
						}
					}
				}
			}
	   }
		
		return convertView;
	}
	
	
	/**
	 * Finds the grid cell with the highest neighbourhood like sum, then the best cell not adjacent
	 * to it. Each becomes a praise overlay, larger for the first. Cells are square, one tenth of
	 * the screen width on a side.
	 */
	private void layoutGreatMap(LikeItemViewHolder holder) {
		if(holder.boundIndex!=detailData.count) {
            int cellSize = holder.itemIndex/10;
		    for(int i=0;i<overlays.size();i++) {
			    (overlays.get(i)).remove();
			
		    }
		
		    overlays.clear();
		
		
            // Both searches use a strict greater-than, so ties keep the earliest index; cells with
            // a larger neighbour score -1 and are never picked.
            int firstCreateIndex = -1;
            int firstGreateCount = 0;
            {
	            for(int i=0;i<detailData.comboGrid.size();i++) {
			       int greatCount = countGreatNeighbors(i,detailData.columns,detailData.comboGrid.size());
			       if(greatCount>firstGreateCount) {
		       	      firstGreateCount = greatCount;
			          firstCreateIndex = i;
			       }
		
		        }
            }
            
            int secondCreateIndex = -1;
            int secondGreateCount = 0;
            {
                for(int i=0;i<detailData.comboGrid.size();i++) {
		           int greatCount = countGreatNeighbors(i,detailData.columns,detailData.comboGrid.size());
		           if(greatCount>secondGreateCount) {
		             // Cells touching the first pick, including the pick itself, are skipped, so
		             // the second overlay lands elsewhere.
		             if(isNearby(i,firstCreateIndex,detailData.columns)) {
	            	 } else {
	            	    secondGreateCount = greatCount;
	            	    secondCreateIndex = i;
	                 }
		
		          }
                }                   
		    
            }
			Log.i("createmap", "firstcreate:"+firstCreateIndex); 
			Log.i("createmap", "firstGreateCount:"+firstGreateCount); 
			Log.i("createmap", "secondGreate:"+secondCreateIndex); 
			Log.i("createmap", "secondGreateCount:"+secondGreateCount); 
            
            // A pick is drawn only when its neighbourhood sum is above zero.
            if(firstCreateIndex!=-1&&firstGreateCount!=0) {
            	addMapItem(1,firstCreateIndex,cellSize,detailData.columns,holder.itemType,holder.itemIndex,holder,firstGreateCount);
		    }
		
		    if(secondCreateIndex!=-1&&secondGreateCount!=0) {
		        addMapItem(2,secondCreateIndex,cellSize,detailData.columns,holder.itemType,holder.itemIndex,holder,secondGreateCount);
		    }
		
		    // The visibility flag is applied here only when a rebuild happens; setGreatVisible and
		    // toggleGreatVisible handle later changes.
		    if(greatVisible) {
		    	holder.bottomLayout.setVisibility(View.VISIBLE);
			    for(int i=0;i<overlays.size();i++) {
			        (overlays.get(i)).popIn(i);
			
		    }
		    } else {
			    holder.bottomLayout.setVisibility(View.INVISIBLE);
		    }
		}
	
	    // Stored even when nothing was rebuilt, so rebinding with the same count leaves the
	    // overlays alone.
	    holder.boundIndex = detailData.count;
	}
	
	/**
	 * Sums the cell and up to eight neighbours. Column checks stop wrapping across the left and
	 * right edges, and index bounds stop it running off the top and bottom. It returns -1 as soon
	 * as a neighbour exceeds the running total, not the centre value alone. Example, three
	 * columns, grid 1,5,0 / 2,4,1 / 0,0,0, index 4: 4+2+1+1+5+0+0+0+0 = 13.
	 */
	private int countGreatNeighbors(int index,int columnCount,int count) {
		 int row = index/columnCount;
		 int column = index%columnCount;
		 
		 int resultCount = detailData.comboGrid.get(index);
		 
		 Log.i("createmap", "greateCount:"+resultCount); 
		 
		 if((index-1>=0) && (column>0)) {
		    int neightbour = detailData.comboGrid.get(index-1);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 }
		 
		 if((index+1)<count && (column+1<columnCount)) {
		    int neightbour = detailData.comboGrid.get(index+1);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 }
		 
		 if((index-1-columnCount)>=0 && (column>0)) {
		    int neightbour = detailData.comboGrid.get(index-1-columnCount);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 }
		 
		 if((index-columnCount)>=0) {
		    int neightbour = detailData.comboGrid.get(index-columnCount);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 }
		 
		 if((index+1-columnCount)>=0 && (column+1<columnCount)) {
		    int neightbour = detailData.comboGrid.get(index+1-columnCount);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 } 
		 
		 if((index-1+columnCount<count) && (column>0)) {
		    int neightbour = detailData.comboGrid.get(index-1+columnCount);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 }
		 
		 if((index+columnCount)<count) {
		    int neightbour = detailData.comboGrid.get(index+columnCount);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 } 
		 
		 if((index+1+columnCount)<count && (column+1<columnCount)) {
		    int neightbour = detailData.comboGrid.get(index+1+columnCount);
		    if(neightbour>resultCount) {
		    	return -1;
		    }
		    resultCount += neightbour;
		 }
		 return resultCount;
	}
	
	/**
	 * True when both cells are within one row and one column of each other, which includes the
	 * same cell.
	 */
	private boolean isNearby(int index1,int index2,int columnCount) {
		int row1 = index1/columnCount;
		int column1 = index1%columnCount;
		
		int row2 = index2/columnCount;
		int column2 = index2%columnCount;
		
		int row = row1-row2;
		int column = column1-column2;
		
		if(row>=-1 && row<=1) {
			if(column>=-1 && column<=1) {
			    return true;
		    }
		}
		
		return false;
    }
	
	/**
	 * Centres a box of 1.5 cells (type 1) or 1.2 cells on the grid cell and clamps it inside the
	 * picture. Example: cell 108, type 1 width 162, column 9, row 0: x = 972+54-81 = 945, which
	 * overflows 1080 and becomes 917; y = -27 becomes 0.
	 */
	private void addMapItem(int type,int index,int mSingleWidth,int columnCount,int imageHeight, int imageWidth,LikeItemViewHolder holder,int count) {
		int pos_x = index%columnCount;
	    int pos_y = index/columnCount;
	    
	    Log.i("createmap", "pos_x:"+pos_x); 
	    Log.i("createmap", "pos_y:"+pos_y); 
	    
        int width;
        if(type==1) {
            width = (int)(mSingleWidth*1.5f);
        } else {
            width = (int)(mSingleWidth*1.2f);
	    }

	
	    int show_x = pos_x*mSingleWidth + mSingleWidth/2 - width/2;//x坐标位置（向右平移mSingleWidth/2）

	    int show_y = pos_y*mSingleWidth + mSingleWidth/2  - width/2;//y坐标位置（下移mSingleWidth/2）

	    if(show_x<0) {
	    	show_x=0;
	    }
	    if(show_y<0) {
	    	show_y=0;
	    }
	    
	    Log.i("createmappox", "show_x:"+show_x); 
		Log.i("createmappox", "viewsize:"+width); 
		Log.i("createmappox", "imagewidth:"+imageWidth); 
		
	    if(show_x+width>=imageWidth) {
	    	show_x = imageWidth-width-1;
	    }
	    if(show_y+width>=imageHeight) {
	    	show_y = imageHeight-width-1;
	    }
	    
	    Log.i("createmappox", "show_x:"+show_x); 
	    
	    PraiseOverlayItem item = new PraiseOverlayItem();
	        
        item.setPosition(show_x, show_y);
        item.label = String.valueOf(count);
		    
		    Log.i("createmap", "add to map: x:"+show_x+" y:"+show_y); 

        item.setWidth(width);
        // The overlay is three quarters as tall as it is wide.
        item.setHeight(width*3/4);
        
	    PraiseOverlay loader = PraiseOverlay.build(activity,holder.bottomLayout,item);
	        loader.setImage("drawable://2130838098");
	        loader.show();
        
        // Kept so the next rebuild can remove it and the visibility methods can replay popIn.
        overlays.add(loader);
	}

	
	/**
	 * Stores the flag and, when the image row is on screen, shows or hides its bottomLayout and
	 * replays each overlay's popIn with its index.
	 */
	public void setGreatVisible(boolean visible) {
	     greatVisible = visible;
	        int visibleFirstPosition = listView.getFirstVisiblePosition();
	        int visibleLastPosition = listView.getLastVisiblePosition();
	        
	        if(itemIndex>=(visibleFirstPosition-1) && itemIndex<=visibleLastPosition) {
	        	View itemView = listView.getChildAt(itemIndex-visibleFirstPosition+1);
	        	if(itemView!=null) {
	        		Object tagObject = itemView.getTag();
	        		if(tagObject!=null) {
	        			 LikeItemViewHolder holder = (LikeItemViewHolder)tagObject;
	        			 if(greatVisible) {
	        		    	holder.bottomLayout.setVisibility(View.VISIBLE);
	        			    for(int i=0;i<overlays.size();i++) {
	        			        (overlays.get(i)).popIn(i);
	        			
	        		    }
	        		    } else {
	        			    holder.bottomLayout.setVisibility(View.INVISIBLE);
	        		    }
	        			 
	        		}
	        	}
	        }
	}
	
	
	/**
	 * Same as setGreatVisible with the flag inverted; returns the new value.
	 */
	public boolean toggleGreatVisible() {
		greatVisible = !greatVisible;
        int visibleFirstPosition = listView.getFirstVisiblePosition();
        int visibleLastPosition = listView.getLastVisiblePosition();
        
        if(itemIndex>=(visibleFirstPosition-1) && itemIndex<=visibleLastPosition) {
        	View itemView = listView.getChildAt(itemIndex-visibleFirstPosition+1);
        	if(itemView!=null) {
        		Object tagObject = itemView.getTag();
        		if(tagObject!=null) {
        			 LikeItemViewHolder holder = (LikeItemViewHolder)tagObject;
        			 if(greatVisible) {
        		    	holder.bottomLayout.setVisibility(View.VISIBLE);
        			    for(int i=0;i<overlays.size();i++) {
        			        (overlays.get(i)).popIn(i);
        			
        		    }
        		    } else {
        			    holder.bottomLayout.setVisibility(View.INVISIBLE);
        		    }
        			 
        		}
        	}
        }
        
        return greatVisible;
	}
	
	/**
	 * x and y are fractions of the picture, with y counted up from the bottom. Example: width
	 * 1080, height 1440, x 0.5, y 0.25 gives 540 and 1080.
	 */
	public void playHeartAnimation(int type,float x,float y,float delay) {
		
        int visibleFirstPosition = listView.getFirstVisiblePosition();
        int visibleLastPosition = listView.getLastVisiblePosition();

        if(itemIndex>=(visibleFirstPosition-1) && itemIndex<=visibleLastPosition) {
        	Log.i("FeedsDetailListAdapter", "start to add view x:"+x+" y:"+y); 
        	View itemView = listView.getChildAt(itemIndex-visibleFirstPosition+1);
        	if(itemView!=null) {
        		Object tagObject = itemView.getTag();
        		if(tagObject!=null) {
        			 LikeItemViewHolder holder = (LikeItemViewHolder)tagObject;
        			 float txp = holder.itemIndex*x;
        			 float typ = holder.itemType*(1-y);
        			 holder.heartLayout.a(type, txp, typ,delay);
        		}
        	}
        }
	}
	
	
	public void updateAvatar(int position,int dataVersion_,String resId) {
		// Results for an older binding are dropped because the rows may have moved since the load
		// began.
		if(dataVersion_!=dataVersion) {
			return;
		} 
		
        int visibleFirstPosition = listView.getFirstVisiblePosition();
        int visibleLastPosition = listView.getLastVisiblePosition();
        Log.i("FeedsDetailListAdapter", "update itemindex:"+position);
        Log.i("FeedsDetailListAdapter", "update visibleFirstPosition:"+visibleFirstPosition);
        Log.i("FeedsDetailListAdapter", "update visibleLastPosition:"+visibleLastPosition);
        
        // Unlike the image-row checks, this test has no allowance for the position one before the
        // first visible.
        if(position>=visibleFirstPosition && position<=visibleLastPosition) {
        	View itemView = listView.getChildAt(position-visibleFirstPosition+1);
        	if(itemView!=null) {
        		Object tagObject = itemView.getTag();
        		if(tagObject!=null) {
        			Log.i("FeedsDetailListAdapter", "update view:not null");
        			// Assumes the row at that position is a reply row whose tag is a
        			// FeedsViewHolder.
        			FeedsViewHolder holder =(FeedsViewHolder)tagObject;
		        	ImageLoader.getInstance().displayImage(resId, holder.avatarView);
        		} else {
        		   Log.i("FeedsDetailListAdapter", "update view:null");
        		}
        		
        	}
        }
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Incremented before the refresh, so loads started under the previous binding fail
		// updateAvatar's check.
		dataVersion++;
		super.notifyDataSetChanged();
	}
	
	/**
	 * The owner row yields the feed and source ids, and later rows add the follow entry at
	 * index-2. The image row and other earlier indexes yield null. Example: index 3 reads listData
	 * entry 1.
	 */
	public FeedsItem getNotifyInfo(int index) {
		if(index==ownerPosition) {
		    FeedsItem item = new FeedsItem();
		    item.feedsId = detailData.itemId;
			item.relayId = detailData.sourceId;
			
			return item;
		} else {
		    if(index>ownerPosition) {
		        FeedsItem item = new FeedsItem();
		        FollowItemInfo followItem = listData.items.get(index-2);
		        item.feedsId = detailData.itemId;
			    item.relayId = followItem.updateTime;
			    item.content = followItem.nickname;
			    item.relayContent = followItem.summary;
				
				return item;
		    }
		}
       
        return null;
	}
	
	/**
	 * Returns the follow entry for a row after the owner row, and null for the image and owner
	 * rows.
	 */
	public FollowItemInfo getFeedItem(int position) {
		if(position>ownerPosition) {
			return listData.items.get(position-2);
		}
		
		return null;
	}
	
	private class GreatTag {
		public long targetId = -1;
		public int position = -1;
		public TextView countView = null;
		public ImageView iconView = null;
	}
	
	/**
	 * An AppJumper tag runs its jump. A GreatTag flips the like state through the manager, then
	 * adjusts the shown count and icon locally. Any exception, such as count text that is not a
	 * number, is swallowed.
	 */
	@Override
	public void onClick(View view) {
        if(view.getTag()!=null) {
        	if(view.getTag() instanceof AppJumper) {
        		try {
        			AppJumper receiver = (AppJumper)(view.getTag());
				    receiver.doJump();
			    } catch (Exception ex) {
			    }
        	} else {
        		if(view.getTag() instanceof GreatTag) {
             	try {
			    	GreatTag greatTag = (GreatTag)view.getTag();
				    Log.i("greate_debug", "do greate");
				    FollowItemInfo item = getFeedItem(greatTag.position);
				    if(item!=null) {
				        if(item.liked) {
				    	   AppManager.getInstance().getGreatManager().deleteGreat(GreatManager.GreatType.YzGreateCtype_follows, (int)greatTag.targetId,null);
				     	   int greatCount = Integer.parseInt(greatTag.countView.getText().toString());
				     	   // The count shown never drops below zero.
				     	   if(greatCount>0) {
				     		   greatCount--;
				     	   } else {
				     		   greatCount = 0;
				     	   }
				    	   greatTag.countView.setText(String.valueOf(greatCount));
				    	   
				           ImageLoader.getInstance().displayImage("drawable://2130838071",greatTag.iconView);
				           item.liked = false;
				        } else {
					      AppManager.getInstance().getGreatManager().addGreat(GreatManager.GreatType.YzGreateCtype_follows, (int)greatTag.targetId,null);
					      int greatCount = Integer.parseInt(greatTag.countView.getText().toString());
     		   
     		          greatCount++;
     		   
     		          greatTag.countView.setText(String.valueOf(greatCount));
         		   
                      ImageLoader.getInstance().displayImage("drawable://2130838070",greatTag.iconView);
                      item.liked = true;
         		
					   }
				    }
				    
			    } catch (Exception ex) {
			    }
        	}  
        }
       }
	}
	
	 /**
     * TextView点击span效果处理.
     */
     private class TopicSpan extends ClickableSpan {
    	/**
    	 * Jump target fixed at construction and run on each tap of the span.
    	 */
    	private AppJumper action = null; 
          
        TopicSpan(AppJumper receiver) {
    		  action = receiver;
    	}
    	  
	    @Override
	    public void onClick(View widget) {
	    	Log.i("topic_debug", "dojump");   
	        action.doJump();
	    }
	          
	    @Override
	    public void updateDrawState(TextPaint ds) {
	        ds.setColor(ds.linkColor);// 设置字体颜色
	        ds.setUnderlineText(false); // 去除下划线
	      }
	  }
	 
}
