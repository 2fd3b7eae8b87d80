package com.fenvotro.imdefine;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;
import com.fenvotro.core.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of the app's notice conversations (great, follow, focus, hello, system) in the IM
 * conversation list: the kind, the latest senders and the unread count of its summary.
 */
public class CustomConversationListUI extends IMConversationListUI {

	public CustomConversationListUI(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, ViewGroup parent) {
		if (!(conversation instanceof CustomViewConversation)) {
			return null;
		}
		ImPushManager center = AppManager.getInstance().getImCenter();
		String identity = ((CustomViewConversation) conversation).getIdentity();
		String kind = identity.equals(center.greatConversationId) ? "赞"
				: identity.equals(center.followConversationId) ? "跟帖"
				: identity.equals(center.focusConversationId) ? "关注"
				: identity.equals(center.helloConversationId) ? "打招呼" : "系统消息";
		String text = kind;
		try {
			JSONObject summary = new JSONObject(conversation.getLatestContent());
			int unread = summary.optInt("unread", 0);
			text = kind + (unread > 0 ? " (" + unread + ")" : "") + "\n" + summary.optString("content", "");
		} catch (JSONException e) {
			// A summary that is not JSON leaves the row with the kind alone.
		}
		TextView row = new TextView(fragment.getActivity());
		row.setText(text);
		return row;
	}
}
