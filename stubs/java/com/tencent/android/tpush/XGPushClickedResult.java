/*
 * Stand-in for XG push's XGPushClickedResult (not served): the custom content of a clicked notice.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
