/*
 * Stand-in for the IM kit's IMNotification advice base (Alibaba IM SDK, not served): the app may
 * silence the notice of an incoming message or give its icon and text.
 */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMNotification {

	public IMNotification(Pointcut pointcut) {
	}

	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		return false;
	}

	public int getNotificationIconResID() {
		return android.R.drawable.stat_notify_chat;
	}

	public String getTicker(YWConversation conversation, YWMessage message, int totalUnreadCount) {
		return null;
	}
}
