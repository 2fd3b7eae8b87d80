/*
 * Holds the views of a liked-item row plus the index, type and bound index it was filled for;
 * boundIndex starts at -1.
 */
package com.fenvotro.discovery;

import android.widget.RelativeLayout;

import com.fenvotro.yuezan.NetImageView;

import tyrantgit.widget.HeartLayout;

public class LikeItemViewHolder {
    public RelativeLayout topLayout = null;
    public RelativeLayout bottomLayout = null;

    public NetImageView picView = null;
    public HeartLayout heartLayout = null;

    public int itemIndex = 0;
    public int itemType = 0;
    public int boundIndex = -1;
}
