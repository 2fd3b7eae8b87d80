/*
 * Stand-in for the IM kit's YWConversationCreater (Alibaba IM SDK, not served).
 */
package com.alibaba.mobileim.conversation;

public class YWConversationCreater {
	private final IYWConversationService service;

	YWConversationCreater(IYWConversationService service) {
		this.service = service;
	}

	public YWConversation createConversationIfNotExist(String targetId) {
		return service.p2p(targetId);
	}
}
