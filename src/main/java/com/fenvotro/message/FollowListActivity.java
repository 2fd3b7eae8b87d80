/*
 * Shows a screen of follow items taken from the IM center's shared followItems list. onCreate
 * copies each item into followList, marks unread ones as read, then binds FollowListAdapter. Each
 * row shows the sender, the time, the message, the post's text and image, and a quoted line when
 * the item has followToStr. The adapter listens for both avatar and post-image loads and repaints
 * whichever visible row they belong to. Tapping an avatar opens a user page, tapping a row opens
 * the post detail, and onDestroy detaches the adapter from items it still listens on.
 */
package com.fenvotro.message;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
import com.fenvotro.core.FollowImInfo;
import com.fenvotro.discovery.FeedsDetailActivity;
import com.fenvotro.discovery.ScrollViewListView;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yuezan.UserActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FollowListActivity extends BaseStatusBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton = null;
	private ScrollViewListView listView = null;
	/**
	 * Gets its activity field in onCreate; getView needs it for inflation and onClick needs it to
	 * start activities.
	 */
	private FollowListAdapter adapter = new FollowListAdapter();

	/**
	 * Filled once in onCreate; row index i shows followList.get(i), and list position i + 1 maps
	 * to the same item.
	 */
	public ArrayList<FollowImInfo> followList = new ArrayList<FollowImInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_list);

		backButton = (Button) findViewById(R.id.follow_list_title_back);
		backButton.setOnClickListener(this);

		listView = (ScrollViewListView) findViewById(R.id.follow_listview);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		// These are the IM center's own objects, so clearing isNew here is seen there too;
		// updateInfo runs only for items that were new.
		for (int i = 0; i < AppManager.getInstance().getImCenter().followItems.size(); i++) {
			FollowImInfo info = (FollowImInfo) AppManager.getInstance()
					.getImCenter().followItems.get(i);
			if (info.isNew) {
				info.isNew = false;
				AppManager.getInstance().getImClient().updateInfo(info);
			}
			followList.add(info);
		}

		// Must precede setAdapter, because getView inflates through LayoutInflater.from(activity).
		adapter.activity = this;
		listView.setAdapter(adapter);

		// Registering here lets the back key and title button leave through popActivity on the
		// same router.
		AppManager.getInstance().getAppRouter().addActivity(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics
		MobclickAgent.onPageStart("FollowPager");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng analytics
		MobclickAgent.onPageEnd("FollowPager");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only listeners still equal to this adapter are cleared, so another screen that took over
		// an item keeps its listener.
		for (FollowImInfo info : followList) {
			if (info.listener == adapter) {
				info.listener = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets an OK result and pops through the router; returning true stops super's default back
		// handling.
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
		// Same exit path as the back key in onKeyDown.
		case R.id.follow_list_title_back:
			setResult(RESULT_OK, new Intent());
			AppManager.getInstance().getAppRouter().popActivity();
			break;
		}
	}

	/**
	 * Acts as the row adapter, the avatar click handler and the image listener at once. getItem
	 * and getItemId return the index rather than the item, so lookups go through followList.
	 */
	public class FollowListAdapter extends BaseAdapter implements
			View.OnClickListener, FollowImInfo.FollowImageListener {

		public Activity activity = null;

		/**
		 * Sent with both loadImage and loadFeedsImage; both callbacks drop results whose type
		 * differs.
		 */
		private int type = 1;

		@Override
		public int getCount() {
			return followList.size();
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
			FollowViewHolder holder;
			// Reuses a recycled view only when it carries a holder tag; otherwise inflates a new
			// row and caches all eight sub-views in a holder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new FollowViewHolder();

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.message_follow_item, null);
				holder.avatar = (RoundImageView) convertView
						.findViewById(R.id.followuserimage);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.follow_from_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.follow_time);
				holder.infoView = (TextView) convertView
						.findViewById(R.id.follow_info);
				holder.messageView = (TextView) convertView
						.findViewById(R.id.follow_message);
				holder.feedsImageView = (ImageView) convertView
						.findViewById(R.id.follow_feeds_img);
				holder.feedsContentView = (TextView) convertView
						.findViewById(R.id.follow_feeds_content);
				holder.toContentView = (TextView) convertView
						.findViewById(R.id.follow_to_content);
				convertView.setTag(holder);
			} else {
				holder = (FollowViewHolder) convertView.getTag();
			}

			FollowImInfo info = (FollowImInfo) followList.get(index);
			holder.nameView.setText(info.fromUserName);
			holder.timeView.setText(CommonFunction.formatTimeAgo(info.time));

			// A null followToStr selects the first fixed caption, and any non-null value the
			// second; the same test below decides whether the quoted line is shown.
			if (info.followToStr==null) {
				holder.infoView.setText("评论了你的动态");
			} else {
				holder.infoView.setText("回复了你的评论");
			}
			
			holder.messageView.setText(info.followString);
			holder.feedsContentView.setText(info.feedsContent);

			// The quoted text is appended after a fixed label wrapped in a grey font tag, and
			// Html.fromHtml turns that into styled text. Rows without followToStr hide this view
			// with GONE.
			if (info.followToStr!=null) {
				holder.toContentView.setVisibility(View.VISIBLE);
				Spanned text = Html.fromHtml("<font color='#999999'>我" + " 评论：</font>" + info.followToStr);
				holder.toContentView.setText(text);
			} else {
				holder.toContentView.setVisibility(View.GONE);
			}

			// Registering before the loads means a later avatar or post-image callback for this
			// index reaches this adapter.
			info.listener = this;
			String imageUrl = info.loadImage(index, type);
			if (imageUrl != null) {
				ImageLoader.getInstance().displayImage(imageUrl, holder.avatar);
			} else {
				ImageLoader.getInstance().displayImage(
						"drawable://2130838117",
						holder.avatar);
			}
			// The sender id is stored on the avatar view itself so that onClick can read it back;
			// every bound row shares this one adapter as click listener.
			holder.avatar.setTag(info.fromId);
			holder.avatar.setOnClickListener(this);
			
			// Same pattern as the avatar: a returned URL is shown at once, otherwise the bundled
			// default drawable is shown until onFeedsImageLoaded supplies one.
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
			// Results tagged with another type are ignored.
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
			// Worked example: itemIndex 0 with visible positions 0 to 5 gives 1, in range, so
			// child 0 - 0 + 1 = 1 gets the new avatar. Off-screen rows are left for getView to
			// bind later.
			if (itemIndex + 1 >= visibleFirstPosition
					&& itemIndex + 1 <= visibleLastPosition) {
				// child views are shifted by one from the adapter index
				View view = listView.getChildAt(itemIndex
						- visibleFirstPosition + 1);
				if (view != null && view.getTag() != null) {
					Log.i("GreatListAdapter", "update view:not null");
					FollowViewHolder holder;
					holder = (FollowViewHolder) view.getTag();
					ImageLoader.getInstance().displayImage(imageUrl, holder.avatar);
				} else {
					Log.i("GreatListAdapter", "update view:null");
				}
			}
		}

		@Override
		public void onFeedsImageLoaded(int itemIndex, int type, String imageUrl) {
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
			// Same position-to-child mapping as onImageLoaded, but updates the post image instead
			// of the avatar.
			if (itemIndex + 1 >= visibleFirstPosition
					&& itemIndex + 1 <= visibleLastPosition) {
				View view = listView.getChildAt(itemIndex
						- visibleFirstPosition + 1);
				if (view != null && view.getTag() != null) {
					Log.i("GreatListAdapter", "update view:not null");
					FollowViewHolder holder;
					holder = (FollowViewHolder) view.getTag();
					ImageLoader.getInstance().displayImage(imageUrl, holder.feedsImageView);
				} else {
					Log.i("GreatListAdapter", "update view:null");
				}
			}

		}

		@Override
		public void onClick(View v) {
			// Views without a tag are ignored; otherwise the tag is the fromId stored in getView.
			if (v == null || v.getTag() == null) {
				return;
			}
			String fromId = (String) v.getTag();
			// When the tapped sender is the signed-in user, the user's own page opens with no
			// extras; otherwise the other-user profile opens with the id under "userid" inside a
			// nested bundle.
			if (AppManager.getInstance().getUserDbHelper().userId
					.equals(fromId)) {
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

	public class FollowViewHolder {

		public RoundImageView avatar = null;
		public TextView nameView = null;
		public TextView timeView = null;
		public TextView infoView = null;
		public ImageView feedsImageView = null;
		public TextView feedsContentView = null;
		public TextView messageView = null;
		public TextView toContentView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position p maps to followList index p - 1. Only the post id is real data; the name and
		// image extras carry fixed text.
		FollowImInfo followImInfo = (FollowImInfo) followList.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(this, FeedsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("feedsid", followImInfo.feedsId);
		bundle.putString("feedsusername", "未获取");
		bundle.putString("feedsuserimage", "未获取");
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

}
