/*
 * Stand-in for the IM kit's message sender (Alibaba IM SDK, not served): sends a message of a
 * conversation to its other side through the in-process IM server, then reports on the main
 * thread.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWMessageSender {
	private final YWConversation conversation;

	YWMessageSender(YWConversation conversation) {
		this.conversation = conversation;
	}

	public void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback) {
		conversation.service.send(conversation, message, callback);
	}
}
