/*
 * Stand-in for the IM kit's chat screen (Alibaba IM SDK, not served): the messages with one contact
 * and a box to send text; a tap on the title opens the contact's profile as the app's profile
 * callback says.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IMServer;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;

public class ChattingActivity extends Activity implements IYWConversationListener {

	public static final String EXTRA_OWNER = "im_owner";
	public static final String EXTRA_PEER = "im_peer";

	private YWIMKit kit;
	private YWConversation conversation;
	private ArrayAdapter<String> lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kit = YWAPI.getIMKitInstance(getIntent().getStringExtra(EXTRA_OWNER), null);
		final String peer = getIntent().getStringExtra(EXTRA_PEER);
		conversation = kit.getConversationService().getConversationCreater().createConversationIfNotExist(peer);

		TextView title = new TextView(this);
		IMChattingPageUI advice = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, IMChattingPageUI.class);
		String custom = advice == null ? null : advice.getChattingTitle(conversation, IMServer.nick(peer));
		title.setText(custom != null ? custom : IMServer.nick(peer));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IYWContactProfileCallback cb = kit.getContactService().getContactProfileCallback();
				Intent profile = cb == null ? null : cb.onShowProfileActivity(peer);
				if (profile != null) {
					startActivity(profile);
				}
			}
		});
		ListView list = new ListView(this);
		lines = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(lines);
		final EditText input = new EditText(this);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (text.length() > 0) {
					conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, null);
					input.setText("");
				}
			}
		});
		LinearLayout bar = new LinearLayout(this);
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(send);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(title);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(bar);
		setContentView(root);
		kit.getConversationService().addConversationListener(this);
		onItemUpdated();
	}

	@Override
	public void onItemUpdated() {
		lines.clear();
		for (YWMessage m : conversation.getMessages()) {
			lines.add(IMServer.nick(m.getAuthorUserId()) + ": " + m.getMessageBody().getContent());
		}
		if (conversation.getUnreadCount() > 0) {
			conversation.markReaded();
		}
	}

	@Override
	protected void onDestroy() {
		kit.getConversationService().removeConversationListener(this);
		super.onDestroy();
	}
}
