/*
 * Backs a list of fans. getView turns each FanEntry into a row with an avatar, a name, tag chips,
 * a sex icon and a follow button, and addTags fills the tag row within a fixed width budget.
 * Pressing the follow button sends a follow or unfollow GET through YzCommonNative, with this
 * adapter as the callback, and stores the returned id in followTaskId or unfollowTaskId. The
 * OnNative callbacks compare incoming ids against those two fields to pick a toast. Tapping a row
 * opens UserActivity for the signed-in user's own entry and OtherUserProfileActivity with a
 * "userid" bundle for anyone else.
 */
package com.fenvotro.discovery;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.rendafen.yuezan.R;
import com.fenvotro.common.DrawableButton;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yuezan.UserActivity;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.util.ArrayList;
import java.util.List;

public class FansListAdapter extends BaseAdapter implements View.OnClickListener,YzCommonEvent {
	/**
	 * Used to inflate rows, load drawables, show toasts and start the profile activities.
	 */
	Context context;
	/**
	 * Assigned from the constructor argument, so it is the caller's list itself; getCount treats
	 * null as an empty list.
	 */
	private List<FanEntry> fans;
	/**
	 * Id of the latest unfollow request, -1 before any. Each press overwrites it, so only the
	 * newest unfollow reply is matched in the callbacks, and replies to earlier unfollows raise no
	 * toast.
	 */
	private long unfollowTaskId = -1;
	/**
	 * Id of the latest follow request, -1 before any, overwritten by each press in the same way.
	 */
	private long followTaskId = -1;
	private boolean busy = false;
	public FansListAdapter(Context mContext,List<FanEntry> fanEntryList){
		this.fans = fanEntryList;
		this.context=mContext;
	}
	@Override
	public int getCount() {
		return fans == null ? 0 : fans.size();
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Row 0 gets type 1 and every other row gets type 0, so the list keeps two recycle pools;
		// both types inflate the same fanslist_item layout in getView.
		return position == 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type from getItemViewType, which is 1.
		return 2;
	}
	/**
	 * Caches a row's child views; it is stored on the row with setTag and read back when the row
	 * is recycled.
	 */
	public class FansViewHolder{
		BootstrapCircleThumbnail avatarView;
		TextView nameView;
		TextView subtitleView;
		DrawableButton focusButton;
		TextView countView;
		LinearLayout tagsLayout;
		ImageView sexView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FansViewHolder viewHolder;
		final FanEntry fan = (FanEntry) getItem(position);
		
		//convertView为null的时候初始化convertView。
	      if (convertView == null) {
	            Log.d("MyBaseAdapter", "新建convertView,position="+position);            
	            convertView = LayoutInflater.from(context).inflate(R.layout.fanslist_item, null);
	            viewHolder= new FansViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.focusButton = (DrawableButton) convertView
						.findViewById(R.id.focus_btn);
				viewHolder.tagsLayout = (LinearLayout) convertView
						.findViewById(R.id.tags_zone);
				LinearLayout parent2 = (LinearLayout)viewHolder.tagsLayout;
				// addTags empties the tag container first, so the same call works for a fresh row
				// and for a recycled row that still holds another fan's tags.
				addTags(parent2, ((FanEntry) fan).tags);
				for(int i=0; i<fan.tags.size(); i++)
					Log.i("MyFansActivity", "tag["+i+"]:"+ fan.tags.get(i));

				viewHolder.nameView.setText(fan.name);

				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_snapshot);
				viewHolder.avatarView.setNetImage(fan.avatarUrl);
				// setCompoundDrawables draws with the drawable's current bounds, so they are set
				// to its minimum size first; without this the icon has zero size and does not
				// show.
				fan.icon.setBounds(0, 0, fan.icon.getMinimumWidth(), fan.icon.getMinimumHeight());
				viewHolder.focusButton.setCompoundDrawables(fan.icon, null, null, null);
                // The signed-in user's own entry gets no follow button.
                if(AppManager.getInstance().getUserDbHelper().userId.equals(fan.userId)){
                    viewHolder.focusButton.setVisibility(View.GONE);
                }
				Log.d("MyBaseAdapter", "fanslist.userid:"+fan.userId+" mUserID:"+
						AppManager.getInstance().getUserDbHelper().userId);
				viewHolder.sexView = (ImageView) convertView
						.findViewById(R.id.fans_sex);
				// Only "M" and "F" show an icon, each loaded from a local drawable through
				// ImageLoader; any other value hides the view.
				if(fan.sex.equals("M")) {
					viewHolder.sexView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("drawable://2130838191", viewHolder.sexView);
				}
				else if(fan.sex.equals("F")) {
					viewHolder.sexView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("drawable://2130838404", viewHolder.sexView);
				}
				else viewHolder.sexView.setVisibility(View.GONE);

	            // Stored so that the recycled branch can fetch the holder with getTag.
	            convertView.setTag(viewHolder);
	      } else {
	            Log.d("MyBaseAdapter", "旧的convertView,position="+position);
	            // The views are looked up again and every field is rebound, because a recycled row
	            // still shows whichever fan it last displayed.
	            viewHolder= (FansViewHolder) convertView.getTag();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.focusButton = (DrawableButton) convertView
						.findViewById(R.id.focus_btn);
				viewHolder.tagsLayout = (LinearLayout) convertView
						.findViewById(R.id.tags_zone);

	            LinearLayout parent2 = (LinearLayout)viewHolder.tagsLayout;
				addTags(parent2, ((FanEntry) fan).tags);
				viewHolder.nameView.setText(fan.name);

				viewHolder.avatarView = (BootstrapCircleThumbnail) convertView
						.findViewById(R.id.user_snapshot);
				viewHolder.avatarView.setNetImage(fan.avatarUrl);
				fan.icon.setBounds(0, 0, fan.icon.getMinimumWidth(), fan.icon.getMinimumHeight());
				viewHolder.focusButton.setCompoundDrawables(fan.icon, null, null, null);
				// Unlike the new-row branch, visibility is set both ways here, because a recycled
				// row may come from the user's own entry, where the button was hidden.
				if(AppManager.getInstance().getUserDbHelper().userId.equals(fan.userId))
					viewHolder.focusButton.setVisibility(View.GONE);
				else
					viewHolder.focusButton.setVisibility(View.VISIBLE);

				viewHolder.sexView = (ImageView) convertView
						.findViewById(R.id.fans_sex);
				if(fan.sex.equals("M")) {
					viewHolder.sexView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("drawable://2130838191", viewHolder.sexView);
				}
				else if(fan.sex.equals("F")) {
					viewHolder.sexView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("drawable://2130838404", viewHolder.sexView);
				}
				else viewHolder.sexView.setVisibility(View.GONE);

				Log.d("MyBaseAdapter", "fanslist.userid:"+fan.userId +" mUserID:"+
						AppManager.getInstance().getUserDbHelper().userId);
	      }

		// This is the same view as viewHolder.focusButton, held in a final local so that the
		// listener below can change its icon.
		final DrawableButton focusButton = (DrawableButton) convertView
				.findViewById(R.id.focus_btn);
		// A fresh listener is attached on every call, so it captures this position's fan rather
		// than the fan the recycled row showed before.
		viewHolder.focusButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v){
				// When already followed, the request goes to unfollowApi and is tracked as
				// unfollowTaskId, whose success toast reads "取消关注成功". The icon and fan.followed
				// change at once; the reply only raises a toast and never reverts them.
				if(fan.followed == true){
					String path = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().unfollowApi)
							+fan.userId;
					unfollowTaskId = YzCommonNative.getCommon().httpGetRequest(path, FansListAdapter.this);
					Drawable icon = context.getResources().getDrawable(R.drawable.addfocus);
					icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
					focusButton.setCompoundDrawables(icon, null, null, null);
					fan.icon = icon;
					fan.followed = false;
				}
				else{
					String path = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().followApi)
							+fan.userId;
					followTaskId = YzCommonNative.getCommon().httpGetRequest(path, FansListAdapter.this);
					Resources res =context.getResources();
					Drawable icon;
					// A relation of "D" or "T" picks the eachother_focused icon; any other value
					// picks focused_icon.
					if(fan.relation.equals("D") || fan.relation.equals("T"))
						icon = res.getDrawable(R.drawable.eachother_focused);
					else
						icon = res.getDrawable(R.drawable.focused_icon);
					icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
					focusButton.setCompoundDrawables(icon, null, null, null);
					fan.icon = icon;
					fan.followed = true;
				}
			}
		});

		convertView.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The own entry opens UserActivity with no extras; anyone else opens
				// OtherUserProfileActivity, with the id under "userid" inside a Bundle stored as
				// the "bundle" extra.
				if(AppManager.getInstance().getUserDbHelper().userId.equals(fan.userId)) {
					Intent intent = new Intent();
					intent.setClass(context, UserActivity.class);
					context.startActivity(intent);
				}
				else {
					Intent intent = new Intent(context, OtherUserProfileActivity.class);
					Bundle data = new Bundle();
					data.putString("userid", fan.userId);
					intent.putExtra("bundle", data);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * No-op; button and row clicks are handled by the listeners set in getView.
	 */
	@Override
	public void onClick(View v)        {
	}
	@Override
	public void OnNativeHttpRequestCompleted(long taskId, String data) {
		if (unfollowTaskId == taskId){
			Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
		}
		if (followTaskId == taskId){
			Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void OnNativeHttpRequestError(long taskId, int errorCode, String data) {
		// Errors for either tracked request show the same "网络不给力" toast after logging the code;
		// nothing rolls back the icon or the followed flag that the click already changed.
		Log.i("MyFansActivity", "error:"+errorCode);
		if (unfollowTaskId == taskId){
			Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
		}
		if (followTaskId == taskId){
			Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void OnNativeDownError(long taskId, int errorCode) {
		// The download callbacks of YzCommonEvent only log in this adapter.
		Log.i("MyFansActivity", "OnNativeDownError:"+"taskid:"+taskId+" errorcode:"+errorCode);
		
		
	}
	@Override
	public void OnNativeDownCompleted(long taskId) {
		Log.i("HotTopicActivity", "OnNativeDownCompleted:"+taskId);
		
	}
	/**
	 * Replace the views in parent with tagList.
	 * 
	 * @param parent
	 * @param tagList
	 *            the string list of tags to be added to parent
	 */
	@SuppressWarnings("deprecation")
	public void addTags(ViewGroup parent, ArrayList<String> tagList) {
		// Clearing first keeps a recycled row from showing the previous fan's tags.
		parent.removeAllViews();
		// Fixed width budget; leftWidth is reduced after every tag, whether or not that tag is
		// shown.
		int totalWidth = 460;
		int leftWidth = totalWidth;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Paint fPaint = new Paint();

		// Inflated only to read the tag style's padding and text size for measuring; it is never
		// added to the layout.
		TextView template = (TextView) inflater.inflate(R.layout.item_fan_tags, null);
		final int pleft = template.getCompoundPaddingLeft();
		final int pright = template.getCompoundPaddingRight();
		int lineSpace = 15;
		LinearLayout.LayoutParams paramLong = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each tag gets a right gap of lineSpace, which matches the lineSpace subtracted from
		// leftWidth in the loop.
		paramLong.setMargins(0, 0, lineSpace, 0);

		fPaint.setTextSize(template.getTextSize());

		LinearLayout layout = new LinearLayout(context); // 表示在同一行的标签控件集
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Every shown tag goes into this single horizontal row; no second row is created.
		parent.addView(layout);

		LinearLayout.LayoutParams marginParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		marginParam.setMargins(0, 40, 0, 0);

		for (int i = 0; i < tagList.size(); ++i) {
			// The tag is padded with one space on each side, and the padded text is what gets
			// measured and shown.
			String tag = " " + (String) tagList.get(i) + " ";
			float textWidth = fPaint.measureText(tag);
			float tagWidth = pleft + pright + textWidth;

			// only tags that still fit into the remaining width are shown
			if (leftWidth >= tagWidth) {
				addTagView(inflater, layout, paramLong, tag);
			}

			// The width is charged even for a skipped tag. Example with paddings of 10 and 10: a
			// tag measuring 100.3 costs 120.3 and leaves (int)(460-120.3+0.5)-15 = 325. A next tag
			// costing 330 is skipped yet leaves (int)(-4.5)-15 = -19, so no later tag can show.
			leftWidth = (int) (leftWidth - tagWidth + 0.5F) - lineSpace;
		}
	}

	private void addTagView(LayoutInflater inflater, ViewGroup parent,
			LinearLayout.LayoutParams params, String tag) {
		// Each tag is a fresh TextView from item_fan_tags, and all tags share the same params
		// object.
		TextView view = (TextView) inflater.inflate(R.layout.item_fan_tags, null);
		view.setText(tag);
		parent.addView(view, params);
	}
}
