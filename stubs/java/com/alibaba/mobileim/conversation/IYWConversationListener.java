/*
 * Stand-in for the IM kit's conversation listener (Alibaba IM SDK, not served): the list of
 * conversations or one of them changed.
 */
package com.alibaba.mobileim.conversation;

public interface IYWConversationListener {
	void onItemUpdated();
}
