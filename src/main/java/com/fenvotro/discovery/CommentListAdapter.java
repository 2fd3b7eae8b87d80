/*
 * Binds comment entries to list rows for a news-comment screen, choosing a heading row or a full
 * comment row from each entry's type. A comment row shows the author, text, praise count and time.
 * Tapping the avatar opens the user's own profile or another user's profile. Tapping the like zone
 * toggles a like through a native HTTP GET, whose callbacks come back to this adapter. Tapping any
 * row passes a reply prefix to the activity's input. Like state and praise count are stored on the
 * CommentItem, so a rebuilt row shows what the last tap left.
 */
package com.fenvotro.discovery;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.NewsCommentActivity;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yuezan.UserActivity;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.util.List;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener,YzCommonEvent
{
	private List<CommentItem> comments;
	NewsCommentActivity activity;
	/**
	 * Task id returned by the latest like request; OnNativeHttpRequestCompleted compares incoming
	 * ids against it.
	 */
	private long likeRequestId = -1;
	/**
	 * Task id of the latest unlike request, overwritten on each unlike tap.
	 */
	private long unlikeRequestId = -1;
	private long commentRequestId = -1;
	private boolean pending=false;
	
	public CommentListAdapter(NewsCommentActivity activity, List<CommentItem> comments)
	{
		this.comments = comments;
		this.activity=activity;
	}
	
	@Override
	public int getCount() 
	{
		// A null list counts as zero rows, so the list shows nothing instead of throwing.
		return this.comments == null ? 0 : this.comments.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.comments.get(position);
	}
	@Override
	public long getItemId(int arg0) {
		// The row id is the position itself, so ids shift when entries are inserted or removed.
		return arg0;
	}
	
	/**
	 * Heading rows fill only introText; comment rows fill every other field.
	 */
	public class CommentViewHolder{
		BootstrapCircleThumbnail avatarView;
		TextView userNameText;
		TextView userSignText;
		TextView praiseCountText;
		TextView commentTimeText;
		ImageView likeButton;
		TextView introText;
		LinearLayout likeZone;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 reports type 1 and every other position type 0, while getView picks the
		// layout from item.type.
		return position==0?1:0;
	}
	
	@Override
	public int getViewTypeCount() {
		
		// Two view types, matching the two values getItemViewType returns.
		return 2;
	}
	
	/**
	 * With no recycled view, inflates the heading or the comment layout, binds it and wires its
	 * listeners. With a recycled view, it inflates and wires a new layout the same way, so the
	 * passed view is replaced. In both cases the row-wide click listener is attached last.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		 final CommentItem item = (CommentItem)getItem(position);
		 CommentViewHolder holder;
		if (convertView == null) 
		{ 
			  Log.d("MyBaseAdapter","新建convertView,position="+position);	
              // Only the exact type "title" gets the heading layout; any other type value gets the
              // comment layout.
              if (item.type.equals("title"))
		  		{
		  			convertView = LayoutInflater.from(activity).inflate(R.layout.commentlist_hot, null);
		  			holder = new CommentViewHolder(); 		           
		  			holder.introText=(TextView)convertView.findViewById(R.id.list_intro);		  			
		  			holder.introText.setText(item.content);
		  		}	
              	else
              	{
              		convertView = LayoutInflater.from(activity).inflate(R.layout.commentlist_item, null);
		            holder = new CommentViewHolder(); 		           
		            holder.userNameText=(TextView)convertView.findViewById(R.id.user_name);
		            holder.userSignText=(TextView)convertView.findViewById(R.id.user_sign);
		            holder.praiseCountText = (TextView)convertView.findViewById(R.id.comment_parise_count);
		            holder.commentTimeText = (TextView)convertView.findViewById(R.id.comment_time);
		            holder.likeButton = (ImageView) convertView.findViewById(R.id.like_btn);
		            holder.likeZone = (LinearLayout)convertView.findViewById(R.id.like_zone);
		            // Final locals let the like listener below reach this row's own icon and count
		            // views.
		            final ImageView likeButton = (ImageView)convertView.findViewById(R.id.like_btn);
		            final TextView praiseCountText = (TextView)convertView.findViewById(R.id.comment_parise_count);
		            holder.userNameText.setText(item.userName);
		            holder.userSignText.setText(item.content);
		            // praiseCount is a String, shown as text here; the like toggle runs
		            // Integer.parseInt on it, so it must hold a plain integer.
		            holder.praiseCountText.setText(item.praiseCount);
		            holder.commentTimeText.setText(item.time);
		            holder.avatarView=(BootstrapCircleThumbnail)convertView.findViewById(R.id.user_snapshot);
		           holder.avatarView.setNetImage(item.avatarUrl);
		            holder.avatarView.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) 
						{
							// Compares the signed-in user's id from the user database helper with
							// the comment author's id. A match opens the own-profile screen.
							// Otherwise the author id goes into a Bundle under "userid", and that
							// Bundle goes into the intent extra "bundle".
							if(AppManager.getInstance().getUserDbHelper().userId.equals(item.userId)){//跳转到个人页面
								Intent myUserIntent = new Intent();
								myUserIntent.setClass(activity, UserActivity.class);
								activity.startActivity(myUserIntent);
							}else{//跳转到别人的界面
								
								Intent otherUserIntent = new Intent(activity,OtherUserProfileActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("userid", item.userId);
								otherUserIntent.putExtra("bundle", bundle);
								activity.startActivity(otherUserIntent);
							}
						}
					});
		            // Only the liked icon is set here; an unliked entry keeps the layout's default
		            // icon.
		            if (item.liked)
					{
						ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_label_after_36, likeButton);
					}
		        
		            holder.likeZone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{							
							// Icon and count change at once, before any reply. item.praiseCount
							// goes one down or up, e.g. "12" becomes 11 after unlike, and item.liked
							// flips, so the next tap and a rebound row follow the new state.
							if (item.liked)
							{
								// The URL is the endpoint resolved by getUrl with the comment id
								// appended. The task id that comes back is the one the callbacks
								// receive.
								String url1 = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().praiseRemoveName)+item.commentId;
								unlikeRequestId = YzCommonNative.getCommon().httpGetRequest(url1, CommentListAdapter.this);
								ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_label_before_36, likeButton);
								item.praiseCount=Integer.toString(Integer.parseInt(item.praiseCount)-1);
								praiseCountText.setText(item.praiseCount);							
							}
							else
							{
								String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().praiseAddName)+item.commentId;
								likeRequestId = YzCommonNative.getCommon().httpGetRequest(url, CommentListAdapter.this);
								ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_label_after_36, likeButton);
								item.praiseCount=Integer.toString(Integer.parseInt(item.praiseCount)+1);
								praiseCountText.setText(item.praiseCount);
							}
							item.liked=!item.liked;

						}
					});

		   	  }
			convertView.setTag(holder);
			}
		else 
		 {
			  // The heading text on this path gets a leading space.
			  Log.d("MyBaseAdapter","旧的convertView,position="+position);			  
			  if (item.type.equals("title"))
			  {
			  	convertView = LayoutInflater.from(activity).inflate(R.layout.commentlist_hot, null);
	           	holder = new CommentViewHolder(); 		           
  			  	holder.introText=(TextView)convertView.findViewById(R.id.list_intro);		  			
  			  	holder.introText.setText(" "+item.content);
	          }
	          else
	          {
	        	convertView = LayoutInflater.from(activity).inflate(R.layout.commentlist_item, null);
	           	holder = new CommentViewHolder();	 
	        	holder.userNameText=(TextView)convertView.findViewById(R.id.user_name);
	            holder.userSignText=(TextView)convertView.findViewById(R.id.user_sign);
	            holder.praiseCountText = (TextView)convertView.findViewById(R.id.comment_parise_count);
	            holder.commentTimeText = (TextView)convertView.findViewById(R.id.comment_time);
	            holder.likeButton = (ImageView) convertView.findViewById(R.id.like_btn);
	            holder.likeZone = (LinearLayout)convertView.findViewById(R.id.like_zone);
	            final ImageView likeButton = (ImageView)convertView.findViewById(R.id.like_btn);
	        	final TextView praiseCountText = (TextView)convertView.findViewById(R.id.comment_parise_count);
	        	 holder.userNameText.setText(item.userName);
	             holder.userSignText.setText(item.content);
	             holder.praiseCountText.setText(item.praiseCount);
	             holder.commentTimeText.setText(item.time);
	             holder.avatarView=(BootstrapCircleThumbnail)convertView.findViewById(R.id.user_snapshot);
	             holder.avatarView.setNetImage(item.avatarUrl);
	             holder.avatarView.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) 
						{
							if(AppManager.getInstance().getUserDbHelper().userId.equals(item.userId)){//跳转到个人页面
								Intent myUserIntent = new Intent();
								myUserIntent.setClass(activity, UserActivity.class);
								activity.startActivity(myUserIntent);
							}else{//跳转到别人的界面
								
								Intent otherUserIntent = new Intent(activity,OtherUserProfileActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("userid", item.userId);
								otherUserIntent.putExtra("bundle", bundle);
								activity.startActivity(otherUserIntent);
							}
						}
					});
	             if (item.liked)
					{
						ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_label_after_36, likeButton);
					}
	             holder.likeZone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Same toggle as on the new-row path: the request is sent, and the
							// icon, count and liked flag change without waiting for the reply.
							if (item.liked)
							{
								String url1 = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().praiseRemoveName)+item.commentId;
								unlikeRequestId = YzCommonNative.getCommon().httpGetRequest(url1, CommentListAdapter.this);
								ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_label_before_36, likeButton);
								item.praiseCount=Integer.toString(Integer.parseInt(item.praiseCount)-1);
								praiseCountText.setText(item.praiseCount);							
							}
							else
							{
								String url = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().praiseAddName)+item.commentId;
								likeRequestId = YzCommonNative.getCommon().httpGetRequest(url, CommentListAdapter.this);
								ImageLoader.getInstance().displayImage("drawable://"+R.drawable.ic_label_after_36, likeButton);
								item.praiseCount=Integer.toString(Integer.parseInt(item.praiseCount)+1);
								praiseCountText.setText(item.praiseCount);
							}
							item.liked=!item.liked;

						}
					});
	             
	          }			 
		 }
			// Attached to every row after either path, so a tap outside the avatar and the like
			// zone pre-fills the activity's input with a reply to this entry's user name.
			convertView.setOnClickListener(new View.OnClickListener() {
				
		@Override
		public void onClick(View v) 							
						{							
							activity.fillCommentInput("回复 @"+item.userName+"："); 

						}
					});
		return convertView;
	}
	/**
	 * The adapter-level handler does nothing; rows use their own anonymous listeners instead.
	 */
	@Override
	public void onClick(View v) 
	{

	}
	
	
	/**
	 * Download callbacks only log; this adapter starts no downloads.
	 */
	@Override
	public void OnNativeDownError(long taskid, int errorcode) 
	{
		Log.i("MyFansActivity", "OnNativeDownError:taskid:"+taskid+" errorcode:"+errorcode);
	}
	@Override
	public void OnNativeDownCompleted(long taskid) 
	{
		Log.i("HotTopicActivity", "OnNativeDownCompleted:"+taskid);
	}
	@Override
	public void OnNativeHttpRequestError(long taskid, int errorcode,
			String errorinfo) 
	{
		// Errors are only logged, so a like or unlike already shown in the row stays as shown.
		Log.i("MyFansActivity", "error:"+errorcode);
	}
	@Override
	public void OnNativeHttpRequestCompleted(long taskid, String responseinfo) 
	{
		// Logs only a completion whose id matches the latest like request; the response is not
		// parsed, and unlike completions pass silently.
		if (this.likeRequestId == taskid)
		{
			Log.i("MyFocusActivity", "get like:"+responseinfo);
		}
}
}
