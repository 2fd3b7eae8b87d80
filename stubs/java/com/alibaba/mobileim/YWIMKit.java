/*
 * Stand-in for the IM kit's YWIMKit (Alibaba IM SDK, not served): one user's services and the
 * kit's screens (conversation list, chat) of this stand-in.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationActivity;
import com.alibaba.mobileim.ui.ConversationListFragment;

public class YWIMKit {

	private final String userId;
	private final String appKey;
	private final YWIMCore core;
	private final IYWLoginService loginService;

	YWIMKit(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
		core = new YWIMCore(userId, appKey);
		loginService = new IYWLoginService(this);
	}

	public String getUserId() {
		return userId;
	}

	public YWIMCore getIMCore() {
		return core;
	}

	public IYWLoginService getLoginService() {
		return loginService;
	}

	public IYWConversationService getConversationService() {
		return core.getConversationService();
	}

	public IYWContactService getContactService() {
		return core.getContactService();
	}

	public Intent getChattingActivityIntent(String peerId) {
		return getChattingActivityIntent(peerId, appKey);
	}

	/**
	 * peerAppKey is ignored: the intent carries only the owner and peer ids, and the chat then
	 * resolves the peer with this kit's own app key.
	 */
	public Intent getChattingActivityIntent(String peerId, String peerAppKey) {
		return new Intent(IMServer.context(), ChattingActivity.class)
				.putExtra(ChattingActivity.EXTRA_OWNER, userId)
				.putExtra(ChattingActivity.EXTRA_PEER, peerId);
	}

	public Intent getConversationActivityIntent() {
		return new Intent(IMServer.context(), ConversationActivity.class)
				.putExtra(ChattingActivity.EXTRA_OWNER, userId);
	}

	public Fragment getConversationFragment() {
		return ConversationListFragment.newInstance(userId);
	}
}
