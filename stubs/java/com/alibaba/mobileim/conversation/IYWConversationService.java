/*
 * Stand-in for the IM kit's conversation service (Alibaba IM SDK, not served): the conversations of
 * one user, kept in memory; messages go to the other user through the in-process IM server, and
 * arriving ones reach the push listeners on the main thread.
 */
package com.alibaba.mobileim.conversation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.IMServer;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IYWConversationService {

	private final String owner;
	private final String appKey;
	private final Map<String, YWConversation> p2p = new LinkedHashMap<String, YWConversation>();
	private final Map<String, CustomViewConversation> custom = new LinkedHashMap<String, CustomViewConversation>();
	private final List<IYWP2PPushListener> pushListeners = new ArrayList<IYWP2PPushListener>();
	private final List<IYWConversationListener> listeners = new ArrayList<IYWConversationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public IYWConversationService(String owner, String appKey) {
		this.owner = owner;
		this.appKey = appKey;
	}

	public void addP2PPushListener(IYWP2PPushListener listener) {
		if (!pushListeners.contains(listener)) {
			pushListeners.add(listener);
		}
	}

	public void removeP2PPushListener(IYWP2PPushListener listener) {
		pushListeners.remove(listener);
	}

	public void addConversationListener(IYWConversationListener listener) {
		listeners.add(listener);
	}

	public void removeConversationListener(IYWConversationListener listener) {
		listeners.remove(listener);
	}

	public YWConversationCreater getConversationCreater() {
		return new YWConversationCreater(this);
	}

	/** The app-made conversation of this identity, or null. */
	public YWConversation getCustomViewConversationByConversationId(String identity) {
		return custom.get(identity);
	}

	public void updateOrCreateCustomViewConversation(YWCustomConversationUpdateModel model) {
		CustomViewConversation c = custom.get(model.identity);
		if (c == null) {
			c = new CustomViewConversation(this, model.identity);
			custom.put(model.identity, c);
		}
		c.update(model.content, model.latestTime);
		changed();
	}

	public void setTopConversation(YWConversation conversation) {
		if (conversation != null) {
			conversation.top = true;
			changed();
		}
	}

	/** Pinned conversations first, then the newest. */
	public List<YWConversation> getConversationList() {
		List<YWConversation> all = new ArrayList<YWConversation>(custom.values());
		all.addAll(p2p.values());
		Collections.sort(all, new Comparator<YWConversation>() {
			@Override
			public int compare(YWConversation a, YWConversation b) {
				if (a.top != b.top) {
					return a.top ? -1 : 1;
				}
				return Long.compare(b.latestTime, a.latestTime);
			}
		});
		return all;
	}

	public int getAllUnreadCount() {
		int n = 0;
		for (YWConversation c : p2p.values()) {
			n += c.unreadCount;
		}
		return n;
	}

	YWConversation p2p(String peer) {
		YWConversation c = p2p.get(peer);
		if (c == null) {
			c = new YWConversation(this, YWConversationType.P2P, IMServer.contact(peer, appKey));
			p2p.put(peer, c);
		}
		return c;
	}

	/**
	 * Sending never fails here. The message is stamped and stored at once, then delivered through
	 * the in-process server on the next main-thread turn, and the callback always gets onSuccess,
	 * even when the peer has blocked the owner or is offline.
	 */
	void send(YWConversation conversation, final YWMessage message, final IWxCallback callback) {
		message.stamp(owner);
		if (!transparent(message)) {
			conversation.messages.add(message);
			conversation.latestTime = message.getTime();
		}
		final String peer = conversation.getConversationId();
		main.post(new Runnable() {
			@Override
			public void run() {
				IMServer.deliver(owner, peer, message);
				changed();
				if (callback != null) {
					callback.onSuccess(message);
				}
			}
		});
	}

	/** A message from another user reaches this user; a transparent one is data for the app only. */
	public void receive(String from, YWMessage message) {
		IYWContact contact = IMServer.contact(from, appKey);
		for (IYWP2PPushListener l : new ArrayList<IYWP2PPushListener>(pushListeners)) {
			l.onPushMessage(contact, message);
		}
		if (transparent(message)) {
			return;
		}
		YWConversation c = p2p(from);
		c.messages.add(message);
		c.unreadCount++;
		c.latestTime = message.getTime();
		notifyUser(c, message);
		changed();
	}

	private static boolean transparent(YWMessage message) {
		return message.getMessageBody() instanceof YWCustomMessageBody
				&& ((YWCustomMessageBody) message.getMessageBody()).getTransparentFlag() == 1;
	}

	private void notifyUser(YWConversation c, YWMessage message) {
		Context context = IMServer.context();
		IMNotification advice = AdviceBinder.getAdvice(PointCutEnum.NOTIFICATION_POINTCUT, IMNotification.class);
		// No notification is shown until YWAPI.init has set the app context.
		if (context == null || (advice != null && advice.needQuiet(c, message))) {
			return;
		}
		String ticker = advice == null ? null : advice.getTicker(c, message, getAllUnreadCount());
		String text = ticker != null ? ticker : IMServer.nick(c.getConversationId()) + ": " + message.getMessageBody().getContent();
		// Each peer has one notification, keyed by the hash of the peer id, so a newer message
		// from that peer replaces the older notice.
		Notification n = new Notification.Builder(context)
				.setSmallIcon(advice == null ? android.R.drawable.stat_notify_chat : advice.getNotificationIconResID())
				.setContentTitle(IMServer.nick(c.getConversationId()))
				.setContentText(text)
				.setTicker(text)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(c.getConversationId().hashCode(), n);
	}

	public void changed() {
		for (IYWConversationListener l : new ArrayList<IYWConversationListener>(listeners)) {
			l.onItemUpdated();
		}
	}
}
