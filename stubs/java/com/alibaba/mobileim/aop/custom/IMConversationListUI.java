/*
 * Stand-in for the IM kit's IMConversationListUI advice base (Alibaba IM SDK, not served): the app
 * may give the row of a custom conversation; null keeps the kit's row.
 */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMConversationListUI {

	public IMConversationListUI(Pointcut pointcut) {
	}

	public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, ViewGroup parent) {
		return null;
	}
}
