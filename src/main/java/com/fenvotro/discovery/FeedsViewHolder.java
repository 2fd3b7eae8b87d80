/*
 * Caches the views of one feed row (avatar, name, time, badge, content text and container)
 * together with a row kind that defaults to the relay-info row.
 */
package com.fenvotro.discovery;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotro.common.TextViewFixTouchConsume;

public class FeedsViewHolder
{
	public static enum FeedsRowType
	{
		itemType_owner_info,//发布者信息
		itemType_relay_info//转发信息
	}
	public ImageView avatarView=null;
	public TextView nameText=null;
	public TextView timeText=null;
	public ImageView badgeView=null;
	public TextViewFixTouchConsume contentText=null;
	public FeedsRowType itemType=FeedsRowType.itemType_relay_info;
	public LinearLayout containerLayout=null;
}
