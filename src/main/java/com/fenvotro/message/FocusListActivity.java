/*
 * Shows a screen of follow events taken from the IM center's shared focusItems list. onCreate
 * copies each item into focusList, marks unread ones as read, then binds FocusListAdapter. The
 * adapter fills FocusViewHolder rows and registers itself as each item's image listener, so an
 * avatar that finishes loading later can repaint its row if that row is on screen. Tapping a row
 * opens the sender's profile, and onDestroy detaches the adapter from items it still listens on.
 * List positions run one higher than focusList indexes throughout.
 */
package com.fenvotro.message;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.common.RoundImageView;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.FocusImInfo;
import com.fenvotro.discovery.ScrollViewListView;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FocusListActivity extends BaseStatusBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton = null;
	private ScrollViewListView listView = null;
	/**
	 * Created with the activity, but it cannot inflate rows until onCreate sets its activity
	 * field.
	 */
	private FocusListAdapter adapter = new FocusListAdapter();
	
	/**
	 * Filled once in onCreate in the IM center's order; the adapter reads it by row index, so row
	 * order matches this list's order.
	 */
	public ArrayList<FocusImInfo> focusList = new ArrayList<FocusImInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_list);
		
		backButton = (Button)findViewById(R.id.focus_list_title_back);
		backButton.setOnClickListener(this);
		
		listView = (ScrollViewListView)findViewById(R.id.focus_listview);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);					
		listView.setPullRefreshEnable(false);  
		
		// The items are the IM center's own objects, so clearing isNew here also changes them
		// there; updateInfo is called only for items that were new, which leaves already-read
		// items untouched.
		for (int i=0; i<AppManager.getInstance().getImCenter().focusItems.size(); i++) {
			FocusImInfo info = (FocusImInfo)AppManager.getInstance().getImCenter().focusItems.get(i);
			if (info.isNew) {
				info.isNew = false;
				AppManager.getInstance().getImClient().updateInfo(info);
			}
			focusList.add(info);
		}
		
		// Must run before setAdapter, because getView inflates rows through
		// LayoutInflater.from(activity).
		adapter.activity = this;
		listView.setAdapter(adapter);
		
		// Registering with the app router lets both exit paths below leave through popActivity on
		// the same router.
		AppManager.getInstance().getAppRouter().addActivity(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Umeng analytics
		MobclickAgent.onPageStart("FocusPager");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Umeng analytics
		MobclickAgent.onPageEnd("FocusPager");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only listeners still pointing at this adapter are cleared, so an item whose listener was
		// later taken by another adapter keeps it.
		for (FocusImInfo info : focusList)
		{
			if (info.listener == adapter)
			{
				info.listener = null;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets an OK result with an empty intent and pops through the router; returning true
		// consumes the key, so the default back handling in super does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, new Intent());
			AppManager.getInstance().getAppRouter().popActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same exit path as the hardware back key in onKeyDown.
		case R.id.focus_list_title_back:
			setResult(RESULT_OK, new Intent());
			AppManager.getInstance().getAppRouter().popActivity();
			break;
		}
	}
	
	/**
	 * Row count is focusList's size; getItem and getItemId both return the position index rather
	 * than the item, so callers look items up in focusList themselves, as onItemClick does.
	 */
	public class FocusListAdapter extends BaseAdapter implements FocusImInfo.FocusImageListener {

		public Activity activity = null;
		
		/**
		 * Passed to loadImage with each request and compared in onImageLoaded; callbacks carrying
		 * any other type are ignored.
		 */
		private int type = 1;
		
		@Override
		public int getCount() {
			return focusList.size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			FocusViewHolder holder;
			// A recycled view is reused only if it carries a holder tag; otherwise a new row is
			// inflated and its sub-views are cached in a fresh holder, so later binds skip
			// findViewById.
			if (convertView == null || convertView.getTag() == null) {
				holder = new FocusViewHolder();

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.message_focus_item, null);
				holder.avatar = (RoundImageView) convertView.findViewById(R.id.focususerimage);
				holder.nameView = (TextView) convertView.findViewById(R.id.focus_from_name);
				holder.contentView = (TextView)convertView.findViewById(R.id.focus_content);
				holder.ageView = (TextView) convertView.findViewById(R.id.focus_from_age);
				holder.sexView = (ImageView) convertView.findViewById(R.id.focus_from_sex);
				
				convertView.setTag(holder);
			} else {
				holder = (FocusViewHolder) convertView.getTag();
			}
				
			FocusImInfo info = (FocusImInfo)focusList.get(index);
			holder.nameView.setText(info.fromUserName);
			holder.ageView.setText(String.valueOf(CommonFunction.calculateAge(info.fromUserBirthday)));
			// The focus flag chooses between two fixed captions, each placed after the relative
			// time from formatTimeAgo.
			if (info.focus) {
				holder.contentView.setText(CommonFunction.formatTimeAgo(info.time)+" 关注了你");				
			} else {
				holder.contentView.setText(CommonFunction.formatTimeAgo(info.time)+" 对你取消了关注");
			}
			// Only "M" and "F" show a bundled icon; any other value hides the view with GONE, so
			// it takes no space in the row.
			if (info.fromUserSex.equals("M")) {
				holder.sexView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("drawable://2130838191",
						holder.sexView);
			} else if (info.fromUserSex.equals("F")) {
				holder.sexView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("drawable://2130838404",
						holder.sexView);
			} else {
				holder.sexView.setVisibility(View.GONE);
			}
			
			// The adapter is set as listener before loadImage, so a load that finishes later
			// reaches onImageLoaded with this index. When no URL is returned yet, a bundled
			// default drawable is shown.
			info.listener = this;
			String imageUrl = info.loadImage(index, type);
			if (imageUrl!=null) {
				ImageLoader.getInstance().displayImage(imageUrl, holder.avatar);
			} else {
				ImageLoader.getInstance().displayImage("drawable://2130838117", holder.avatar);
			}
			
			return convertView;
		}

		@Override
		public void onImageLoaded(int itemIndex, int type, String imageUrl) {
			// Also skips results for other types that may share this listener.
			if (type != this.type) {
				return ;
			}
			
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("FocusListAdapter", "update itemindex:" + itemIndex);
			Log.i("FocusListAdapter", "update visibleFirstPosition:" + visibleFirstPosition);
			Log.i("FocusListAdapter", "update visibleLastPosition:" + visibleLastPosition);
			// Worked example: itemIndex 4 with visible positions 2 to 8 gives 5, which lies in
			// range, so child 4 - 2 + 1 = 3 is updated. Rows off screen are skipped and pick up
			// the image when getView binds them again.
			if (itemIndex + 1 >= visibleFirstPosition && itemIndex + 1 <= visibleLastPosition) {
				// child views are shifted by one from the adapter index
				View view = listView.getChildAt(itemIndex - visibleFirstPosition + 1);
				if (view!=null && view.getTag()!=null) {
					Log.i("FocusListAdapter", "update view:not null");
					FocusViewHolder holder;
					holder = (FocusViewHolder) view.getTag();
					ImageLoader.getInstance().displayImage(imageUrl, holder.avatar);
				} else {
					Log.i("FocusListAdapter", "update view:null");
				}
			}
			
		}

	}
	
	public class FocusViewHolder {

		public RoundImageView avatar = null;
		public TextView nameView = null;
		public TextView contentView = null;
		public TextView ageView=null;
		public ImageView sexView=null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position p maps to focusList index p - 1, so tapping position 3 opens the profile for
		// focusList.get(2); the user id goes inside a nested bundle under "bundle".
		FocusImInfo focusImInfo = (FocusImInfo)focusList.get(position-1);
		if (focusImInfo != null) {
			//go to userprofile activity
			Intent intent = new Intent();
			intent.setClass(this, OtherUserProfileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", focusImInfo.fromId);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

}
