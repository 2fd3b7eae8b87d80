/*
 * Stand-in for the IM kit's YWCustomConversationUpdateModel (Alibaba IM SDK, not served): the
 * identity, content and time of an app-made conversation.
 */
package com.alibaba.mobileim.conversation;

public class YWCustomConversationUpdateModel {
	String identity;
	String content;
	long latestTime;

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLastestTime(long time) {
		latestTime = time;
	}
}
