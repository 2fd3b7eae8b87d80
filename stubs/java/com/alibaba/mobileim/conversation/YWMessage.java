/*
 * Stand-in for the IM kit's YWMessage (Alibaba IM SDK, not served): sub type 0 is text, 66 a custom
 * message; the time is in seconds.
 */
package com.alibaba.mobileim.conversation;

public class YWMessage {
	public static final int SUB_TYPE_TEXT = 0;
	public static final int SUB_TYPE_CUSTOM = 66;

	private final int subType;
	private final YWMessageBody body;
	private YWPushInfo pushInfo;
	private String authorId;
	private long time;

	YWMessage(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	public void setPushInfo(YWPushInfo info) {
		pushInfo = info;
	}

	public YWPushInfo getPushInfo() {
		return pushInfo;
	}

	public int getSubType() {
		return subType;
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public long getTime() {
		return time;
	}

	public String getAuthorUserId() {
		return authorId;
	}

	void stamp(String author) {
		authorId = author;
		time = System.currentTimeMillis() / 1000;
	}
}
