/*
 * Message tab screen with four tappable rows. onCreateView inflates the layout, keeps each row and
 * registers the fragment itself as their click listener, and onClick routes by view id. The great
 * and follow rows open GreatListActivity and FollowListActivity. The message row opens the IM
 * kit's conversation list only when the IM manager reports a login. The report row opens a chat
 * with the fixed peer "xdd-1" through the same kit, reached through the AppManager singleton.
 */
package com.fenvotro.yuezan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.message.FollowListActivity;
import com.fenvotro.message.GreatListActivity;

public class MessageFragment extends Fragment implements View.OnClickListener {
	private View rootView = null;
	private LinearLayout messageItem = null;
	private LinearLayout greatItem = null;
	private LinearLayout followItem = null;
	private LinearLayout reportItem = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		this.rootView = inflater.inflate(R.layout.message_frame_layout, container, false);
		
		messageItem = (LinearLayout)rootView.findViewById(R.id.message_item);
		greatItem = (LinearLayout)rootView.findViewById(R.id.great_item);
		followItem = (LinearLayout)rootView.findViewById(R.id.follow_item);
		reportItem = (LinearLayout)rootView.findViewById(R.id.report_item);
		
		messageItem.setOnClickListener(this);
		greatItem.setOnClickListener(this);
		followItem.setOnClickListener(this);
		reportItem.setOnClickListener(this);
		
		return rootView;  
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.message_item:
			// While not logged in, a tap on this row does nothing.
			if(AppManager.getInstance().getImManager().loggedIn) {
				this.startActivity(AppManager.getInstance().getImManager().imKit.getConversationActivityIntent());
			}
			break;
		case R.id.great_item:
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), GreatListActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.follow_item:
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), FollowListActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.report_item:
			this.startActivity(AppManager.getInstance().getImManager().imKit.getChattingActivityIntent("xdd-1"));
			break;
		default:
			break;
		}
	}
}
