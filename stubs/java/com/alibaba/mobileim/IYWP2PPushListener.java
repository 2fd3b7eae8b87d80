/*
 * Stand-in for the IM kit's IYWP2PPushListener (Alibaba IM SDK, not served): told of each message
 * that reaches the logged-in user.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {
	void onPushMessage(IYWContact contact, YWMessage message);
}
