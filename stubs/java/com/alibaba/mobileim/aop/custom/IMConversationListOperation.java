/*
 * Stand-in for the IM kit's IMConversationListOperation advice base (Alibaba IM SDK, not served):
 * onItemClick returns true when the app has handled a tap on a conversation.
 */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMConversationListOperation {

	public IMConversationListOperation(Pointcut pointcut) {
	}

	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		return false;
	}
}
