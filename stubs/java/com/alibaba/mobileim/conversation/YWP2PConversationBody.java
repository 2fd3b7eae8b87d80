/*
 * Stand-in for the IM kit's YWP2PConversationBody (Alibaba IM SDK, not served): who the other side
 * of a one-to-one conversation is.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public class YWP2PConversationBody {
	private final IYWContact contact;

	YWP2PConversationBody(IYWContact contact) {
		this.contact = contact;
	}

	public IYWContact getContact() {
		return contact;
	}
}
