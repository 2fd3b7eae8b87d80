/*
 * Stand-in for the IM service behind the Alibaba IM kit (not reachable here): the accounts, who is
 * logged in, profiles, blacklists and the messages waiting for a user who is offline, all in memory
 * and shared by every kit of the process.
 */
package com.alibaba.mobileim;

import android.content.Context;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IMServer {

	private static Context context;
	private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, YWIMKit> online = new HashMap<String, YWIMKit>();
	private static final Map<String, YWProfileInfo> profiles = new HashMap<String, YWProfileInfo>();
	private static final Map<String, Set<String>> blocked = new HashMap<String, Set<String>>();
	private static final Map<String, List<Object[]>> waiting = new HashMap<String, List<Object[]>>();

	private IMServer() {
	}

	/** Forgets everything, as a newly started service would. */
	public static synchronized void reset() {
		kits.clear();
		passwords.clear();
		online.clear();
		profiles.clear();
		blocked.clear();
		waiting.clear();
	}

	static synchronized void init(Context appContext) {
		context = appContext;
	}

	public static synchronized Context context() {
		return context;
	}

	static synchronized YWIMKit kit(String userId, String appKey) {
		YWIMKit kit = kits.get(userId);
		if (kit == null) {
			kit = new YWIMKit(userId, appKey);
			kits.put(userId, kit);
		}
		return kit;
	}

	/** The first login of an id sets its password; later ones must give it. Null on success. */
	static synchronized String login(YWIMKit kit, String password) {
		String known = passwords.get(kit.getUserId());
		if (known != null && !known.equals(password)) {
			return "wrong password";
		}
		// Any id can log in here: an unknown id becomes an account whose password is the first one
		// given, and it stays until reset.
		passwords.put(kit.getUserId(), password);
		online.put(kit.getUserId(), kit);
		List<Object[]> mail = waiting.remove(kit.getUserId());
		if (mail != null) {
			for (Object[] m : mail) {
				kit.getConversationService().receive((String) m[0], (YWMessage) m[1]);
			}
		}
		return null;
	}

	static synchronized void logout(YWIMKit kit) {
		online.remove(kit.getUserId());
	}

	public static synchronized void deliver(String from, String to, YWMessage message) {
		Set<String> theirs = blocked.get(to);
		// A message the recipient has blocked is dropped without a word to the sender, whose send
		// callback still reports success.
		if (theirs != null && theirs.contains(from)) {
			return;
		}
		YWIMKit kit = online.get(to);
		if (kit != null) {
			kit.getConversationService().receive(from, message);
		} else {
			// A message to a user who is not logged in waits here, in memory only; it is handed
			// over in order at that user's next login, and reset drops it.
			List<Object[]> mail = waiting.get(to);
			if (mail == null) {
				mail = new ArrayList<Object[]>();
				waiting.put(to, mail);
			}
			mail.add(new Object[] {from, message});
		}
	}

	public static synchronized void setBlocked(String owner, String other, boolean block) {
		Set<String> set = blocked.get(owner);
		if (set == null) {
			set = new HashSet<String>();
			blocked.put(owner, set);
		}
		if (block) {
			set.add(other);
		} else {
			set.remove(other);
		}
	}

	public static synchronized void setProfile(YWProfileInfo info) {
		profiles.put(info.userId, info);
	}

	public static synchronized String nick(String userId) {
		YWProfileInfo p = profiles.get(userId);
		return p != null && p.nick != null ? p.nick : userId;
	}

	public static IYWContact contact(final String userId, final String appKey) {
		return new IYWContact() {
			@Override
			public String getUserId() {
				return userId;
			}

			@Override
			public String getAppKey() {
				return appKey;
			}
		};
	}
}
