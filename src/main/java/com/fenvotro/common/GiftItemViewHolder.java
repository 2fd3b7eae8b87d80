/*
 * Caches the views of one gift row, whose four slots each hold the same six views. Each slot has
 * the clickable button, the gift image, a mask overlay, a got overlay, the countdown text and the
 * button text. GiftAdapter stores the holder in the row's tag and picks a slot's fields by index 0
 * to 3.
 */
package com.fenvotro.common;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GiftItemViewHolder {
    public RelativeLayout firstButton = null;
    public ImageView firstImage = null;
    public ImageView firstImageMask = null;
    public ImageView firstImageGot = null;
    public TextView firstTimeText = null;
    public TextView firstText = null;

    public RelativeLayout secondButton = null;
    public ImageView secondImage = null;
    public ImageView secondImageMask = null;
    public ImageView secondImageGot = null;
    public TextView secondTimeText = null;
    public TextView secondText = null;

    public RelativeLayout thirdButton = null;
    public ImageView thirdImage = null;
    public ImageView thirdImageMask = null;
    public ImageView thirdImageGot = null;
    public TextView thirdTimeText = null;
    public TextView thirdText = null;

    public RelativeLayout fourthButton = null;
    public ImageView fourthImage = null;
    public ImageView fourthImageMask = null;
    public ImageView fourthImageGot = null;
    public TextView fourthTimeText = null;
    public TextView fourthText = null;
}
