package com.fenvotro.core;

import android.app.Activity;
import android.content.Intent;

import com.fenvotro.common.AppJumper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The stack of open screens. A screen registers itself when it starts and is closed through the
 * router when the user leaves it. A push notice's jump waits in url and title until the main screen
 * takes it, unless the app is already running.
 */
public class AppRouter {

	/** The jump of a push notice, waiting for the main screen; null when there is none. */
	public String url = null;
	public String title = null;

	private final ArrayList<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();

	public void addActivity(Activity activity) {
		stack.add(new WeakReference<Activity>(activity));
	}

	/** Closes the screen on top. */
	public void popActivity() {
		Activity top = top();
		if (top != null) {
			stack.remove(stack.size() - 1);
			top.finish();
		}
	}

	/** Brings the screen now on top to the front. */
	public void resume() {
		Activity top = top();
		if (top != null) {
			top.startActivity(new Intent(top, top.getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}

	public void finishAllActivities() {
		while (top() != null) {
			popActivity();
		}
	}

	public void setPendingJump(String url, String title) {
		this.url = url;
		this.title = title;
	}

	/** Opens the jump over the screen on top, or keeps it for the main screen when none is open. */
	public void jumpNow(String url, String title) {
		Activity top = top();
		if (top == null) {
			setPendingJump(url, title);
		} else {
			new AppJumper(top, url, title).doJump();
		}
	}

	/** The open screen on top, after dropping those already closed. */
	private Activity top() {
		while (!stack.isEmpty()) {
			Activity a = stack.get(stack.size() - 1).get();
			if (a != null && !a.isFinishing()) {
				return a;
			}
			stack.remove(stack.size() - 1);
		}
		return null;
	}
}
