/*
 * Stand-in for the media service's FailReason (Alibaba SDK, not served).
 */
package com.alibaba.sdk.android.media.utils;

public class FailReason {
	private final String message;

	public FailReason(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
