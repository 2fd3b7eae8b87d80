/*
 * Stand-in for the IM kit's YWIMCore (Alibaba IM SDK, not served).
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMCore {
	private final IYWConversationService conversationService;
	private final IYWContactService contactService;

	YWIMCore(String userId, String appKey) {
		conversationService = new IYWConversationService(userId, appKey);
		contactService = new IYWContactService(userId);
	}

	public IYWConversationService getConversationService() {
		return conversationService;
	}

	public IYWContactService getContactService() {
		return contactService;
	}
}
