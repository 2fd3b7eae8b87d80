/*
 * Holds the header row's views, filled once in ThemeDetailAdapter.getView and stored as the row's
 * tag, so getView and setHeader can update them without searching the layout.
 */
package com.fenvotro.discovery;

import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotro.yuezan.NetImageView;

public class ThemeHeaderHolder {
	public RelativeLayout infosLayout = null;
	public NetImageView titleImage = null;
	public NetImageView infoImage = null;
	public TextView titleText = null;
	public TextView introText = null;
	public RadioButton newRadio = null;
	public RadioButton hotRadio = null;
	public TextView feedsCountText = null;
	public TextView peopleCountText = null;
	public TextView eventsCountText = null;
}
