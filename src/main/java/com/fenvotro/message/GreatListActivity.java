/*
 * Shows a screen of like notices taken from the IM center's shared greatItems list. onCreate
 * copies each item into greatList, marks unread ones as read, then binds GreatListAdapter. Each
 * row shows the sender, the time, a caption built from the like count, and the liked post's text
 * and image. The adapter listens for avatar and post-image loads and repaints the matching visible
 * row. Tapping an avatar opens a user page, tapping a row opens the post detail by feedsId, and
 * onDestroy detaches the adapter from items it still listens on.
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
import com.fenvotro.core.GreatImInfo;
import com.fenvotro.discovery.FeedsDetailActivity;
import com.fenvotro.discovery.ScrollViewListView;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yuezan.UserActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public class GreatListActivity extends BaseStatusBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton = null;
	private ScrollViewListView listView = null;
	/**
	 * Its activity field is set in onCreate before the list is bound; inflation and avatar
	 * navigation both use it.
	 */
	private GreatListAdapter adapter = new GreatListAdapter();

	/**
	 * A LinkedList, so each get(index) in getView and onItemClick walks the nodes to that index
	 * rather than jumping there.
	 */
	public LinkedList<GreatImInfo> greatList = new LinkedList<GreatImInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_great_list);

		backButton = (Button) findViewById(R.id.great_list_title_back);
		backButton.setOnClickListener(this);

		listView = (ScrollViewListView) findViewById(R.id.great_listview);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		// These items are shared with the IM center, so clearing isNew changes them there as well;
		// updateInfo runs only for items that were new.
		for (int i = 0; i < AppManager.getInstance().getImCenter().greatItems.size(); i++) {
			GreatImInfo info = AppManager.getInstance().getImCenter().greatItems
					.get(i);
			if (info.isNew) {
				info.isNew = false;
				AppManager.getInstance().getImClient().updateInfo(info);
			}
			greatList.add(info);
		}

		// Set before setAdapter, because the first getView call inflates through this activity.
		adapter.activity = this;
		listView.setAdapter(adapter);

		// Lets the back key and title button leave through the router's popActivity.
		AppManager.getInstance().getAppRouter().addActivity(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics
		MobclickAgent.onPageStart("GreatPager");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng analytics
		MobclickAgent.onPageEnd("GreatPager");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears only listeners still pointing at this adapter; items another adapter has since
		// claimed are left alone.
		for (GreatImInfo info : greatList) {
			if (info.listener == adapter) {
				info.listener = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets an OK result and pops through the router; returning true stops super from also
		// handling the key.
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
		// Same exit path as the back key.
		case R.id.great_list_title_back:
			setResult(RESULT_OK, new Intent());
			AppManager.getInstance().getAppRouter().popActivity();
			break;
		}
	}

	/**
	 * getItem and getItemId return the index, not the item, so every lookup goes through
	 * greatList. The adapter also handles avatar taps and both kinds of image callback.
	 */
	public class GreatListAdapter extends BaseAdapter implements
			View.OnClickListener, GreatImInfo.GreatImageListener {

		public Activity activity = null;

		/**
		 * Sent with each image request; both callbacks ignore results carrying any other type.
		 */
		private int type = 1;

		@Override
		public int getCount() {
			return greatList.size();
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
			GreatViewHolder holder;
			// Inflates a new row only when there is no recycled view with a holder tag; otherwise
			// it reuses the cached sub-views.
			if (convertView == null || convertView.getTag() == null) {
				holder = new GreatViewHolder();

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.message_great_item, null);
				holder.avatar = (RoundImageView) convertView
						.findViewById(R.id.greatuserimage);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.great_from_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.great_time);
				holder.infoView = (TextView) convertView
						.findViewById(R.id.great_info);
				holder.feedsImageView = (ImageView) convertView
						.findViewById(R.id.great_feeds_img);
				holder.feedsContentView = (TextView) convertView
						.findViewById(R.id.great_feeds_content);
				convertView.setTag(holder);
			} else {
				holder = (GreatViewHolder) convertView.getTag();
			}

			GreatImInfo info = (GreatImInfo) greatList
					.get(index);
			holder.nameView.setText(info.fromUserName);
			holder.timeView.setText(CommonFunction.formatTimeAgo(info.time));
			// The count is placed between two fixed text pieces, so a count of 3 gives the first
			// piece, then "3", then the second.
			holder.infoView.setText("对你送出了" + info.count + "个赞");
			holder.feedsContentView.setText(info.feedsContent);

			// Registered before the loads so that later callbacks for this index reach this
			// adapter. A null URL shows the bundled default drawable.
			info.listener = this;
			String imageUrl = info.loadImage(index, type);
			if (imageUrl != null) {
				ImageLoader.getInstance().displayImage(imageUrl, holder.avatar);
			} else {
				ImageLoader.getInstance().displayImage(
						"drawable://2130838117",
						holder.avatar);
			}
			// The avatar view stores the sender id for onClick to read back; every bound row
			// shares this adapter as its click listener.
			holder.avatar.setTag(info.fromId);
			holder.avatar.setOnClickListener(this);
			// Same pattern for the post image: a returned URL is shown at once, otherwise the
			// default drawable stays until onFeedsImageLoaded runs.
			String feedsImageUrl = info.loadFeedsImage(index, type);
			if (feedsImageUrl != null) {				
				ImageLoader.getInstance().displayImage(feedsImageUrl, holder.feedsImageView);
			} else {
				ImageLoader.getInstance().displayImage(
						"drawable://2130838117",
						holder.feedsImageView);
			}

			return convertView;
		}

		@Override
		public void onImageLoaded(int itemIndex, int type, String imageUrl) {
			// Results for another type are ignored.
			if (type != this.type) {
				return;
			}

			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("GreatListAdapter", "update itemindex:" + itemIndex);
			Log.i("GreatListAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("GreatListAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);
			// Worked example: itemIndex 6 with visible positions 3 to 9 gives 7, in range, so
			// child 6 - 3 + 1 = 4 is updated. Rows outside that range are skipped and pick up the
			// image when getView binds them again.
			if (itemIndex + 1 >= visibleFirstPosition
					&& itemIndex + 1 <= visibleLastPosition) {
				// child views are shifted by one from the adapter index
				View view = listView.getChildAt(itemIndex - visibleFirstPosition + 1);
				if (view!=null && view.getTag()!=null) {
					Log.i("GreatListAdapter", "update view:not null");
					GreatViewHolder holder;
					holder = (GreatViewHolder) view.getTag();
					ImageLoader.getInstance().displayImage(imageUrl, holder.avatar);	
				} else {
					Log.i("GreatListAdapter", "update view:null");
				}
			}
		}

		@Override
		public void onFeedsImageLoaded(int itemIndex, int type,
				String imageUrl) {
			if (type != this.type) {
				return;
			}

			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("GreatListAdapter", "update itemindex:" + itemIndex);
			Log.i("GreatListAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("GreatListAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);
			// Same position-to-child mapping as onImageLoaded, but sets the post image.
			if (itemIndex + 1 >= visibleFirstPosition
					&& itemIndex + 1 <= visibleLastPosition) {
				View view = listView.getChildAt(itemIndex - visibleFirstPosition + 1);
				if (view!=null && view.getTag()!=null) {
					Log.i("GreatListAdapter", "update view:not null");
					GreatViewHolder holder;
					holder = (GreatViewHolder) view.getTag();
					ImageLoader.getInstance().displayImage(imageUrl, holder.feedsImageView);	
				} else {
					Log.i("GreatListAdapter", "update view:null");
				}
			}

		}

		@Override
		public void onClick(View v) {
			// Untagged views are ignored; the tag is the fromId stored in getView.
			if (v==null || v.getTag()==null) {
				return ;
			}
			String fromId = (String)v.getTag();
			// The signed-in user's own id opens the user's own page with no extras; any other id
			// opens the profile screen with "userid" inside a nested bundle.
			if (AppManager.getInstance()
					.getUserDbHelper().userId.equals(fromId)) {
				Intent intent = new Intent();
				intent.setClass(activity, UserActivity.class);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, OtherUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", fromId);
				intent.putExtra("bundle", bundle);
				activity.startActivity(intent);
			}
		}

	}

	public class GreatViewHolder {

		public RoundImageView avatar = null;
		public TextView nameView = null;
		public TextView timeView = null;
		public TextView infoView = null;
		public ImageView feedsImageView = null;
		public TextView feedsContentView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position p maps to greatList index p - 1. Only feedsid carries item data; the name and
		// image extras are fixed text.
		GreatImInfo greatImInfo = (GreatImInfo) greatList
				.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(this, FeedsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("feedsid", greatImInfo.feedsId);
		bundle.putString("feedsusername", "未获取");
		bundle.putString("feedsuserimage", "未获取");
		intent.putExtra("bundle", bundle);
		startActivity(intent);	
	}

}
