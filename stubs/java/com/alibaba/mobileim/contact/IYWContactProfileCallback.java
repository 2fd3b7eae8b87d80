/*
 * Stand-in for the IM kit's IYWContactProfileCallback (Alibaba IM SDK, not served): the app says
 * which screen a tap on a contact's avatar opens.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface IYWContactProfileCallback {
	Intent onShowProfileActivity(String userId);

	IYWContact onFetchContactInfo(String userId);
}
