/*
 * Maps long indexes to content strings in a LongSparseArray. put and putOrUpdate both store the
 * value and replace any existing one; putOrUpdate only adds a log line when the index was absent.
 * get returns null for an unknown index.
 */
package com.fenvotro.core;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

public class NewsItemStore {
    private LongSparseArray<String> items = new LongSparseArray<>();
    public String get(long index) {
        return items.get(index);
    }
    public void put(long index, String content) {
        items.put(index, content);
    }
    public void putOrUpdate(long index, String content) {
        if (items.get(index) == null) {
            Log.i("updateItemData", "data not exist,index:" + index);
            items.put(index, content);
        } else {
            items.put(index, content);
        }
    }
    public int size() {
        return items.size();
    }
}
