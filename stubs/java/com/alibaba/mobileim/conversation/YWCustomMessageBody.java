/*
 * Stand-in for the IM kit's YWCustomMessageBody (Alibaba IM SDK, not served): an app-defined
 * content; with the transparent flag 1 it is data for the app, not text for the reader.
 */
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {
	private int transparentFlag = 0;

	public int getTransparentFlag() {
		return transparentFlag;
	}

	public void setTransparentFlag(int flag) {
		transparentFlag = flag;
	}
}
