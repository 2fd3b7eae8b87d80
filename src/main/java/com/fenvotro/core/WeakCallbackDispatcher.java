/*
 * Forwards load and error results to a NewsCallback held only by a weak reference, so a pending
 * request does not keep the callback reachable. Once the callback has been collected, results are
 * dropped without notice.
 */
package com.fenvotro.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeakCallbackDispatcher {
    private WeakReference<NewsCallback> callbackRef = null;

    public WeakCallbackDispatcher(NewsCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public void onLoaded(long taskId, ArrayList<NewsDbHelper.NewsItemResult> items) {
        NewsCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onLoaded(taskId, items);
        }
    }

    public void onError(long taskId, int error) {
        NewsCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onError(taskId, error);
        }
    }
}
