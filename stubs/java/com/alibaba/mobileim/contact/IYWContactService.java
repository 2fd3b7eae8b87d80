/*
 * Stand-in for the IM kit's contact service (Alibaba IM SDK, not served): the blacklist and
 * profiles of the in-process IM service, and the app's answer to a tap on an avatar.
 */
package com.alibaba.mobileim.contact;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.IMServer;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class IYWContactService {

	private final String owner;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean blackListEnabled = false;
	private IYWContactProfileCallback profileCallback;

	public IYWContactService(String owner) {
		this.owner = owner;
	}

	public void enableBlackList() {
		blackListEnabled = true;
	}

	public void setContactProfileCallback(IYWContactProfileCallback callback) {
		profileCallback = callback;
	}

	public IYWContactProfileCallback getContactProfileCallback() {
		return profileCallback;
	}

	public void addBlackContact(String userId, String appKey, IWxCallback callback) {
		changeBlacklist(userId, true, callback);
	}

	public void removeBlackContact(String userId, String appKey, IWxCallback callback) {
		changeBlacklist(userId, false, callback);
	}

	private void changeBlacklist(final String userId, final boolean block, final IWxCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!blackListEnabled) {
					callback.onError(2, "blacklist not enabled");
					return;
				}
				IMServer.setBlocked(owner, userId, block);
				callback.onSuccess();
			}
		});
	}

	/** The kit keeps no copy of a profile: it reads the IM service each time. */
	public void clearContactInfoCache(String userId, String appKey) {
	}

	public void updateProfileInfo(String appKey, YWProfileInfo info) {
		IMServer.setProfile(info);
	}
}
