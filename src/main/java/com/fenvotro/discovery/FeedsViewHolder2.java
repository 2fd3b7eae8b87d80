/*
 * Holds the views of one feed row so they are looked up only once; every field is null until the
 * code that inflates the row fills it.
 */
package com.fenvotro.discovery;

import android.widget.ImageView;
import android.widget.TextView;

public class FeedsViewHolder2  {
	public ImageView avatarView = null;
	public TextView nameView = null;
	public TextView timeView = null;
	public ImageView picView = null;
	
	public TextView likeCountView = null;
	public ImageView heartView = null;
	public TextView commentView = null;
	public TextView shareView = null;
	public TextView contentView = null;	
	public ImageView moreView = null;	
	public ImageView badgeView = null;

    /**
     * Selection flag, false by default; nothing in this class reads it.
     */
    public  boolean  selected = false;
}
