/*
 * Routes taps on conversation-list items to the right screen. It does this by overriding the IM
 * library's list-operation hook. One-to-one chats open the kit's chatting screen. Custom-view
 * conversations are matched by id against the ids held in the app's IM center, and each match
 * opens its own list activity or the system chat. The boolean result reports whether this handler
 * took the click; group and plain custom conversations return false.
 */
package com.fenvotro.imdefine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;
import com.fenvotro.core.AppManager;
import com.fenvotro.message.FocusListActivity;
import com.fenvotro.message.FollowListActivity;
import com.fenvotro.message.GreatListActivity;
import com.fenvotro.message.HelloListActivity;

public class ConversationClickHandler extends IMConversationListOperation {
  public static final String targetIdParam = "targetId";
  public static final String targetKeyParam = "targetKey";


  public ConversationClickHandler(Pointcut pointcut) {
    super(pointcut);
  }

  // 会话列表里Item的点击事件处理函数
  @Override
  public boolean onItemClick(Fragment fragment, YWConversation conversation) {
    // Stays false unless a branch below sets it, so only P2P and custom-view conversations report
    // the click as handled.
    boolean overrided = false;
    YWConversationType conversationType = conversation.getConversationType();
    if (conversationType == YWConversationType.P2P) {
      // 单聊回调
      YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
      // The chatting intent is built from both the contact's user id and app key, taken from the
      // P2P conversation body.
      Intent intent = AppManager.getInstance().getImManager().imKit.getChattingActivityIntent(body.getContact().getUserId(), body.getContact().getAppKey());
      fragment.getActivity().startActivity(intent);
      overrided = true;
    } else if (conversationType == YWConversationType.Tribe) {
      // 群聊会话
    } else if (conversationType == YWConversationType.Custom) {
      // 自定义会话
    } else if (conversationType == YWConversationType.CustomViewConversation) {
      // This cast is only reached once the type check has shown the conversation is a custom-view
      // one.
      CustomViewConversation customViewConversation = (CustomViewConversation)conversation;
      Log.i("XddConversation","click conversationid:"+customViewConversation.getConversationId());
      // Ids are built as the "custom_view_conversation" prefix plus the IM center's stored id.
      // Unread is cleared before the list opens, so the badge resets on entry.
      if (customViewConversation.getConversationId().equals("custom_view_conversation" + AppManager.getInstance().getImCenter().greatConversationId)) {
        AppManager.getInstance().getImCenter().clearGreatUnread();
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), GreatListActivity.class);
        fragment.getActivity().startActivity(intent);
      }
      // These checks are separate ifs rather than else-ifs, so every stored id is tested on each
      // click.
      if (customViewConversation.getConversationId().equals("custom_view_conversation" + AppManager.getInstance().getImCenter().followConversationId)) {
        AppManager.getInstance().getImCenter().clearFollowUnread();
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), FollowListActivity.class);
        fragment.getActivity().startActivity(intent);
      }
      if (customViewConversation.getConversationId().equals("custom_view_conversation" + AppManager.getInstance().getImCenter().helloConversationId)) {
        AppManager.getInstance().getImCenter().clearHelloUnread();
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), HelloListActivity.class);
        fragment.getActivity().startActivity(intent);
      }
      if (customViewConversation.getConversationId().equals("custom_view_conversation" + AppManager.getInstance().getImCenter().focusConversationId)) {
        AppManager.getInstance().getImCenter().clearFocusUnread();
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), FocusListActivity.class);
        fragment.getActivity().startActivity(intent);
      }
      if (customViewConversation.getConversationId().equals("custom_view_conversation" + AppManager.getInstance().getImCenter().systemConversationId)) {
        // The system entry opens a chat with the fixed user id "xdd-1" and passes no app key.
        Intent intent = AppManager.getInstance().getImManager().imKit.getChattingActivityIntent("xdd-1");
        fragment.getActivity().startActivity(intent);
      }
      // Set for every custom-view conversation, even when none of the ids above matched and
      // nothing was opened.
      overrided = true;
    }
    return overrided;
  }
}
