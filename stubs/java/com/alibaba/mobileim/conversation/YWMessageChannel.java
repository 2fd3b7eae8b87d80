/*
 * Stand-in for the IM kit's YWMessageChannel (Alibaba IM SDK, not served): makes messages.
 */
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

	public static YWMessage createCustomMessage(YWCustomMessageBody body) {
		return new YWMessage(YWMessage.SUB_TYPE_CUSTOM, body);
	}

	public static YWMessage createTextMessage(String text) {
		YWMessageBody body = new YWMessageBody();
		body.setContent(text);
		return new YWMessage(YWMessage.SUB_TYPE_TEXT, body);
	}
}
