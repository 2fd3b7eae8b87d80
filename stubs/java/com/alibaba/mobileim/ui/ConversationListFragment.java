/*
 * Stand-in for the IM kit's conversation list (Alibaba IM SDK, not served): the user's
 * conversations, pinned ones first, each with its latest content and unread count; the app's
 * advices may draw custom rows and handle taps, else a tap on a contact opens the chat.
 */
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IMServer;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements IYWConversationListener {

	private YWIMKit kit;
	private List<YWConversation> items = new ArrayList<YWConversation>();
	private BaseAdapter adapter;

	public static ConversationListFragment newInstance(String owner) {
		ConversationListFragment f = new ConversationListFragment();
		Bundle args = new Bundle();
		args.putString(ChattingActivity.EXTRA_OWNER, owner);
		f.setArguments(args);
		return f;
	}

	@Override
	public void setArguments(Bundle args) {
		Bundle merged = getArguments() != null ? getArguments() : new Bundle();
		if (args != null) {
			merged.putAll(args);
		}
		super.setArguments(merged);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		kit = YWAPI.getIMKitInstance(getArguments().getString(ChattingActivity.EXTRA_OWNER), null);
		final IMConversationListUI ui = AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, IMConversationListUI.class);
		ListView list = new ListView(getActivity());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				YWConversation c = items.get(position);
				View custom = ui == null ? null : ui.getCustomItemView(ConversationListFragment.this, c, convertView, parent);
				if (custom != null) {
					return custom;
				}
				TextView row = new TextView(getActivity());
				String title = c instanceof CustomViewConversation ? ((CustomViewConversation) c).getIdentity()
						: IMServer.nick(c.getConversationId());
				row.setText(title + (c.getUnreadCount() > 0 ? " (" + c.getUnreadCount() + ")" : "") + "\n" + c.getLatestContent());
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YWConversation c = items.get(position);
				IMConversationListOperation op = AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT,
						IMConversationListOperation.class);
				if ((op == null || !op.onItemClick(ConversationListFragment.this, c)) && c.getConversationType() == YWConversationType.P2P) {
					startActivity(kit.getChattingActivityIntent(c.getConversationId()));
				}
			}
		});
		kit.getConversationService().addConversationListener(this);
		onItemUpdated();
		return list;
	}

	@Override
	public void onItemUpdated() {
		items = kit.getConversationService().getConversationList();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		kit.getConversationService().removeConversationListener(this);
		super.onDestroyView();
	}
}
