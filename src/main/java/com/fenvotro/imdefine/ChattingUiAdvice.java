package com.fenvotro.imdefine;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.fenvotro.yuezan.CommonFunction;

/**
 * The chat screen's title: the contact's nick, or the contact's user id when no nick is known.
 */
public class ChattingUiAdvice extends IMChattingPageUI {

	public ChattingUiAdvice(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public String getChattingTitle(YWConversation conversation, String nick) {
		return nick.equals(conversation.getConversationId()) ? CommonFunction.removeKeyPrefix(nick) : nick;
	}
}
