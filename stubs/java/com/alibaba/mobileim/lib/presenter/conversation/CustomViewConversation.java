/*
 * Stand-in for the IM kit's CustomViewConversation (Alibaba IM SDK, not served): a conversation
 * the app makes itself, with an identity and a content it sets; its id is
 * "custom_view_conversation" followed by the identity.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;

public class CustomViewConversation extends YWConversation {

	public static final String ID_PREFIX = "custom_view_conversation";

	private final String identity;
	private String content = "";

	public CustomViewConversation(IYWConversationService service, String identity) {
		super(service, YWConversationType.CustomViewConversation, null);
		this.identity = identity;
	}

	@Override
	public String getConversationId() {
		return ID_PREFIX + identity;
	}

	public String getIdentity() {
		return identity;
	}

	@Override
	public String getLatestContent() {
		return content;
	}

	public void update(String content, long time) {
		this.content = content;
		latestTime = time;
	}
}
