/*
 * Stand-in for the IM kit's YWConversation (Alibaba IM SDK, not served): a one-to-one conversation
 * with its messages and unread count; CustomViewConversation is the app-made kind.
 */
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.mobileim.contact.IYWContact;

public class YWConversation {

	protected final IYWConversationService service;
	private final YWConversationType type;
	private final YWP2PConversationBody body;
	final List<YWMessage> messages = new ArrayList<YWMessage>();
	int unreadCount = 0;
	protected long latestTime = 0;
	boolean top = false;

	protected YWConversation(IYWConversationService service, YWConversationType type, IYWContact contact) {
		this.service = service;
		this.type = type;
		this.body = contact == null ? null : new YWP2PConversationBody(contact);
	}

	public String getConversationId() {
		return body.getContact().getUserId();
	}

	public YWConversationType getConversationType() {
		return type;
	}

	public Object getConversationBody() {
		return body;
	}

	public YWMessageSender getMessageSender() {
		return new YWMessageSender(this);
	}

	public List<YWMessage> getMessages() {
		return messages;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getLatestContent() {
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessageBody().getContent();
	}

	public long getLatestTime() {
		return latestTime;
	}

	/** Marks every message read, as opening the chat does. */
	public void markReaded() {
		unreadCount = 0;
		service.changed();
	}
}
