/*
 * Stand-in for the IM kit's YWConversationType (Alibaba IM SDK, not served).
 */
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P,
	Tribe,
	Custom,
	CustomViewConversation
}
