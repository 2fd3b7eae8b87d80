/*
 * Lists incoming greetings and lets the user follow each sender from the row or from the sender's
 * profile. onCreate copies the IM center's greeting objects into helloItems, clearing and
 * persisting their new flag. The inner adapter renders that list and registers itself as each
 * item's image listener. A row tap opens the profile for a result, and the follow button sends a
 * single HTTP request tracked in pendingRequest. Both routes end by setting the item's operated
 * flag and persisting it through updateHello.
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
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.common.RoundImageView;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.HelloImInfo;
import com.fenvotro.discovery.ScrollViewListView;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.OtherUserProfileActivity;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HelloListActivity extends BaseStatusBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private Button titleBackButton = null;
	private ScrollViewListView listView = null;
	/**
	 * Created with the activity but only usable after onCreate sets its activity field, which it
	 * needs for inflating rows and showing toasts.
	 */
	private HelloListAdapter adapter = new HelloListAdapter(); 
	/**
	 * Tags the profile launch in onItemClick so onActivityResult can tell that result apart.
	 */
	private final int requestCode = 1999;
	/**
	 * Holds the same HelloImInfo objects as the IM center, not copies, so flag changes made here
	 * are seen there too. Adapter positions index straight into this list.
	 */
	private ArrayList<HelloImInfo> helloItems = new ArrayList<HelloImInfo>();
	/**
	 * Allows only one follow request in flight: set by a button click, cleared by the HTTP error
	 * or completion callback.
	 */
	private FocusRequest pendingRequest = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello_list);
        titleBackButton = (Button)findViewById(R.id.hello_list_title_back);
        titleBackButton.setOnClickListener(this);
        listView = (ScrollViewListView)findViewById(R.id.hello_listview);
        listView.setOnItemClickListener(this);
		// The list is a fixed snapshot, so pull-to-load and pull-to-refresh are both turned off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// Must be set before setAdapter, since getView inflates through this activity.
		adapter.activity = this;
		listView.setAdapter(adapter);
        for (int i = 0; i < AppManager.getInstance().getImCenter().helloItems.size();i++)
        {
        	HelloImInfo item = AppManager.getInstance().getImCenter().helloItems.get(i);
        	// Only greetings still flagged new are written back, so opening the screen marks them
        	// seen without rewriting the rest.
        	if (item.isNew)
        	{
        		item.isNew = false;
        		AppManager.getInstance().getImClient().updateHello(item);
        	}
        	helloItems.add(item);
        }
        AppManager.getInstance().getAppRouter().addActivity(this);
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("HelloPager");
		MobclickAgent.onResume( this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("HelloPager");
		MobclickAgent.onPause( this);
	}
	
	@Override
	public void onDestroy() 
	{
		// Items outlive this screen in the IM center. Detaching the adapter stops later image
		// callbacks from reaching a destroyed list, and the identity check leaves alone a listener
		// set by some other screen.
		for (HelloImInfo item : helloItems)
		{
			if (item.listener == adapter)
			{
				item.listener = null;
			}
		}
		super.onDestroy();
	}
	
	
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		boolean ret = false;
		// Back sets an empty OK result and leaves through the app router instead of the default
		// finish.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.setResult(Activity.RESULT_OK, new Intent());
			AppManager.getInstance().getAppRouter().popActivity();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		switch(resultCode)
		{
			case Activity.RESULT_OK:
				// The profile screen is expected to return is_focus and the helloIndex it was
				// given. The row is redrawn only when that index lies inside helloItems.
				if (requestCode == this.requestCode)
				{
					boolean isFocus = data.getBooleanExtra("is_focus", false);
					int helloImIndex = data.getIntExtra("helloIndex", -1);
					if (helloImIndex >= 0 && helloImIndex < helloItems.size())
					{
						adapter.refreshFocusState(helloImIndex, isFocus);
					}
					
					HelloImInfo info = helloItems.get(helloImIndex);
					info.operated = isFocus;
					AppManager.getInstance().getImClient().updateHello(info);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.hello_list_title_back:
			{
				this.setResult(Activity.RESULT_OK, new Intent());
				AppManager.getInstance().getAppRouter().popActivity();
			}
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Position 0 is the list header
		HelloImInfo info =  helloItems.get(position-1);
		if (info != null)
		{
			Intent intent = new Intent();
	    	intent.setClass(this,OtherUserProfileActivity.class);
	    	Bundle bundle = new Bundle();
	    	bundle.putString("userid", info.fromId);
	    	bundle.putInt("helloIndex", position-1);
	    	intent.putExtra("bundle", bundle);
	    	startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Payload tagged on each row's follow button: the helloItems index and the sender id that the
	 * follow URL needs.
	 */
	public class FocusRequest
	{
		public int index = -1;
		public String userId = null;
	}
	
	 /**
	  * Serves rows from the outer helloItems and also acts as the image-load listener and the HTTP
	  * callback for follow requests.
	  */
	 public class HelloListAdapter extends BaseAdapter  implements View.OnClickListener,HelloImInfo.HelloImageListener,YzCommonEvent
	 {
		 public Activity activity = null;
		 /**
		  * Passed to loadImage and compared in onImageLoaded, so only image results for this
		  * request type update rows.
		  */
		 private int requestType = 1;
		 @Override
		 public int getCount() 
		 {
			 return helloItems.size();
		 }
	
		 @Override
		 public Object getItem(int position) 
		 {
			 // Returns the position itself, not the HelloImInfo, so callers must read helloItems
			 // directly.
			 return position;
		 }
		 
		 @Override
		 public long getItemId(int position) 
		 {
			 return position;
		 }
	
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 ItemViewHolder holder = null;
			 // Reuses a recycled row only when it carries a holder tag. Otherwise it inflates a
			 // new row and caches its child views in the tag.
			 if(convertView == null || convertView.getTag() == null)
			 {
				 holder = new ItemViewHolder();
				 convertView = LayoutInflater.from(activity).inflate(R.layout.message_hello_item,null);
				 holder.avatarImage = (RoundImageView)convertView.findViewById(R.id.hellouserimage);
			     holder.fromNameText = (TextView)convertView.findViewById(R.id.hello_from_name);
			     holder.contentText = (TextView)convertView.findViewById(R.id.hello_content);
			     holder.doneText = (TextView)convertView.findViewById(R.id.hello_did_opration);
			     holder.operationButton = (TextView)convertView.findViewById(R.id.hello_opration);
				 convertView.setTag(holder);
			 }
			  else
			  {
				  holder = (ItemViewHolder)convertView.getTag();
			  }
	
			  HelloImInfo info = helloItems.get(position);
			  holder.fromNameText.setText(info.fromUserName);
			  holder.contentText.setText(info.helloString);
			  
			  // A fresh request is tagged on each bind, so a recycled button always reports the
			  // index and user of the row it now shows.
			  FocusRequest request = new FocusRequest();
			  request.index = position;
			  request.userId = info.fromId;
			  if (info.operated)
			  {
				  holder.operationButton.setVisibility(View.INVISIBLE);
				  holder.doneText.setVisibility(View.VISIBLE);
			  }
			  else
			  {
				  holder.operationButton.setVisibility(View.VISIBLE);
				  holder.doneText.setVisibility(View.INVISIBLE);
			  }
			  holder.operationButton.setTag(request);
			  holder.operationButton.setOnClickListener(this);
			  // Registers this adapter to receive image results for the item, which onDestroy
			  // later undoes.
			  info.listener = this;
			  // A non-null return is a path ready to display. On null, a built-in drawable fills
			  // the avatar, and onImageLoaded handles later results for the same index and type.
			  String path = info.loadImage(position, requestType);
			  if (path != null)
			  {
				  ImageLoader.getInstance().displayImage(path,holder.avatarImage);
			  }
			  else
			  {
				  ImageLoader.getInstance().displayImage("drawable://2130838117",holder.avatarImage);
			  }
			  return convertView;
		 }

		 @Override
		 public void onClick(View v) 
		 {
			// While a follow is pending, further taps only show a busy toast and send nothing.
			if (pendingRequest != null)
			{
				Toast.makeText(activity, "正在处理..", Toast.LENGTH_SHORT).show();
			}
			else
			{
				pendingRequest =  (FocusRequest)v.getTag();
				if (pendingRequest != null)
				{
					String focusUrl = AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().followApi);
					// The sender id is appended directly to the follow API address, and this
					// adapter receives the error or completion callback.
					focusUrl += pendingRequest.userId;
					YzCommonNative.getCommon().httpGetRequest(focusUrl, this);
				}
			}
		 }

		@Override
		public void onImageLoaded(int index, int requestType, String path) 
		{
			// The list has a header row, so item index i sits at list position i + 1. A loaded
			// image is drawn only if that row is on screen. Example: first visible position 3 and
			// index 4 give list position 5, child 4 - 3 + 1 = 2. Rows off screen pick up the image
			// when getView binds them again.
			if (requestType == this.requestType)
			{
				int visibleFirstPosition = listView.getFirstVisiblePosition();  
				int visibleLastPosition = listView.getLastVisiblePosition();  
				
				
				Log.i("HelloListAdapter","update itemindex:" + index);
				Log.i("HelloListAdapter","update visibleFirstPosition:" + visibleFirstPosition);
				Log.i("HelloListAdapter","update visibleLastPosition:" + visibleLastPosition);
				
				if(index + 1 >= visibleFirstPosition && index + 1 <= visibleLastPosition)  
				{  
					View view = listView.getChildAt(index - visibleFirstPosition + 1);
					if (view != null &&view.getTag() != null)
					{
				    	Log.i("HelloListAdapter","update view:not null");  
				        ItemViewHolder holder = (ItemViewHolder)view.getTag();  
				        ImageLoader.getInstance().displayImage(path,holder.avatarImage);
				    }  
					else
					{
						Log.i("HelloListAdapter","update view:null");  
					}
			    }  
			}
		}

		/**
		 * Only changes the visible row's views, using the same header offset as onImageLoaded.
		 * Callers set and persist the item's operated flag themselves. Unlike getView, the hidden
		 * view here is GONE rather than INVISIBLE.
		 */
		public void refreshFocusState(int index, boolean isFocus) 
		{
			int visibleFirstPosition = listView.getFirstVisiblePosition();  
			int visibleLastPosition = listView.getLastVisiblePosition();  
			
			
			Log.i("HelloListAdapter","update itemindex:" + index);
			Log.i("HelloListAdapter","update visibleFirstPosition:" + visibleFirstPosition);
			Log.i("HelloListAdapter","update visibleLastPosition:" + visibleLastPosition);
			
			if(index + 1 >= visibleFirstPosition && index + 1 <= visibleLastPosition)  
			{  
				View view = listView.getChildAt(index - visibleFirstPosition + 1);
				if (view != null &&view.getTag() != null)
				{
			    	Log.i("HelloListAdapter","update view:not null");  
			        ItemViewHolder holder = (ItemViewHolder)view.getTag();  
			        if (isFocus)
			        {
			        	holder.doneText.setVisibility(View.VISIBLE);
			        	holder.operationButton.setVisibility(View.GONE);
			        }
			        else
			        {
			        	holder.doneText.setVisibility(View.GONE);
			        	holder.operationButton.setVisibility(View.VISIBLE);
			        }
			    }  
				else
				{
					Log.i("HelloListAdapter","update view:null");  
				}
		    }  
		}


		@Override
		public void OnNativeHttpRequestError(long requestId, int error,String msg) 
		{
			// Clearing the pending request lets the user tap follow again after the failure toast.
			pendingRequest = null;
			Toast.makeText(activity, "关注失败,稍后重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnNativeHttpRequestCompleted(long requestId, String responseData) 
		{
			// The response body and requestId are not checked. Any completion while a request is
			// pending counts as a successful follow: the focus is posted, the row redrawn, and the
			// item marked operated and persisted.
			if (null != pendingRequest)
			{
				  AppManager.getInstance().getImTransparentManager().postFocus(CommonFunction.toXddKey(pendingRequest.userId), true);
				  refreshFocusState(pendingRequest.index,true);
				  HelloImInfo info = helloItems.get(pendingRequest.index);
				  info.operated = true;
				  AppManager.getInstance().getImClient().updateHello(info);
			}
			pendingRequest = null;
		}

		/**
		 * Part of the YzCommonEvent callback set. This adapter only issues HTTP GET requests, so
		 * both download callbacks do nothing.
		 */
		@Override
		public void OnNativeDownError(long requestId, int error) 
		{
			
		}

		@Override
		public void OnNativeDownCompleted(long requestId) 
		{
			
		}	
	 }
	 
	 /**
	  * Cached child views of one greeting row, kept in the row's tag so getView and the refresh
	  * methods skip repeated lookups.
	  */
	 public class ItemViewHolder
	 {
		 public RoundImageView avatarImage = null;
		 public TextView fromNameText = null;
		 public TextView contentText = null;
		 public TextView doneText = null;
		 public TextView operationButton = null;
    } 
}
