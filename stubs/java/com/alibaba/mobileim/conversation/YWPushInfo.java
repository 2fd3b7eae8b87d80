/*
 * Stand-in for the IM kit's YWPushInfo (Alibaba IM SDK, not served): the notice shown for a message
 * to a receiver who is offline.
 */
package com.alibaba.mobileim.conversation;

public class YWPushInfo {
	public final int badge;
	public final String title;
	public final String sound;
	public final String text;

	public YWPushInfo(int badge, String title, String sound, String text) {
		this.badge = badge;
		this.title = title;
		this.sound = sound;
		this.text = text;
	}
}
