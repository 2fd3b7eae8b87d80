/*
 * Receives the outcome of a news fetch, keyed by its task id.
 */
package com.fenvotro.core;

import java.util.ArrayList;

public interface NewsCallback {
    void onLoaded(long taskId, ArrayList<NewsDbHelper.NewsItemResult> items);
    void onError(long taskId, int error);
}
