package com.fenvotro.core;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Timers on the main thread: each entry calls its callback every interval until it is removed.
 * Callbacks are held weakly, so an entry whose owner is gone stops by itself.
 */
public class LocationHelper {

	public interface EvictionCallback {
		void evict();
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<Long, Runnable> entries = new HashMap<Long, Runnable>();
	private long nextId = 1;

	/** Starts an entry that ticks every intervalMs; the id removes it. */
	public synchronized long addEntry(final int intervalMs, EvictionCallback callback) {
		final long id = nextId++;
		final WeakReference<EvictionCallback> ref = new WeakReference<EvictionCallback>(callback);
		Runnable tick = new Runnable() {
			@Override
			public void run() {
				EvictionCallback cb = ref.get();
				if (cb == null) {
					removeEntry(id);
					return;
				}
				main.postDelayed(this, intervalMs);
				cb.evict();
			}
		};
		entries.put(id, tick);
		main.postDelayed(tick, intervalMs);
		return id;
	}

	/** Also called from finalizers, on their own thread. */
	public synchronized void removeEntry(long id) {
		Runnable tick = entries.remove(id);
		if (tick != null) {
			main.removeCallbacks(tick);
		}
	}
}
