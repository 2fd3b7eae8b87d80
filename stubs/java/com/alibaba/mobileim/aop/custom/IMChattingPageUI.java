/*
 * Stand-in for the IM kit's IMChattingPageUI advice base (Alibaba IM SDK, not served): the app may
 * give the chat screen's title; null keeps the contact's nick.
 */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMChattingPageUI {

	public IMChattingPageUI(Pointcut pointcut) {
	}

	public String getChattingTitle(YWConversation conversation, String nick) {
		return null;
	}
}
