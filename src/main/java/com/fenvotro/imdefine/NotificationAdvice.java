package com.fenvotro.imdefine;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.rendafen.yuezan.R;

/**
 * The notice of an incoming IM message: the app's icon and its own text.
 */
public class NotificationAdvice extends IMNotification {

	public NotificationAdvice(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public int getNotificationIconResID() {
		return R.drawable.ic_launcher;
	}

	@Override
	public String getTicker(YWConversation conversation, YWMessage message, int totalUnreadCount) {
		return "您收到一条消息";
	}
}
