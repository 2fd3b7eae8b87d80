/*
 * Caches news items in a local SQLite table keyed by prefix and item id, and fetches missing items
 * over HTTP through the native common library. Callers pass id/version pairs to one of the query
 * methods, which look each key up with getDbEntry. Misses are sent by requestNetwork, which
 * registers a PendingRequest under each returned task id. When the native layer reports
 * completion, saveResponse writes the response into the table, every requested id is read back,
 * and the caller's callback receives either the items or an error; older rows may then be trimmed.
 * initNewsData must run first, since lookups and saves go through the db field it sets.
 */
package com.fenvotro.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.fenvotro.yuezan.CommonFunction;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDbHelper extends SQLiteOpenHelper implements YzCommonEvent {
    /**
     * Raising this makes onUpgrade drop and recreate the table, discarding every cached row.
     */
    private static int DB_VERSION = 1; //数据库版本
    private static String DB_NAME = "YZNews.db";

    /**
     * keyIndexColumn is an autoincrement counter that records insertion order, which
     * trimOldEntries relies on. keyColumn holds buildKey output and is the lookup key for every
     * query and update. versionColumn stores versions as text.
     */
    private String keyIndexColumn = "newslist_item_key_index";
    private String keyColumn = "newslist_item_key";
    private String valueColumn = "newslist_item_value";
    private String versionColumn = "newslist_item_version";
    private String idColumn = "newslist_item_id";
    private String tableName = "newslist_tablename";

    /**
     * Stays null until initNewsData runs; while it is null, getDbEntry returns null for every key
     * and saveResponse stores nothing.
     */
    private SQLiteDatabase db = null;
    public NewsItemStore itemStore = new NewsItemStore();

    /**
     * Both native HTTP callbacks hold this around the pendingRequests lookup, the table writes and
     * the caller notification; the query methods and requestNetwork add to pendingRequests without
     * taking it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Maps a native task id to the request it serves; a GetIds fetch stores one PendingRequest
     * under several task ids. An entry is removed when that task's completion or error arrives.
     */
    private LongSparseArray<PendingRequest> pendingRequests = new LongSparseArray<>();

    public NewsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Opens the writable database, which runs onCreate on first use, and keeps it in db for all
     * later lookups and saves.
     */
    public void initNewsData() {
        Log.i("YzNewsData", "initNewsData");
        db = getWritableDatabase();
        if (db == null) {
            Log.i("YzNewsData", "db == null");
        } else {
            Log.i("YzNewsData", "db != null");
        }
    }

    /**
     * Builds the table key; for example, prefix "news" and id 42 give "news_42".
     */
    private String buildKey(String prefix, int id) {
        return prefix + "_" + id;
    }

    /**
     * Answers from the cache only when every item is present with a matching version. A single
     * miss discards the hits, starts a fetch for all ids, and returns items as null together with
     * the task id. With an empty list, items is empty and taskId stays -1.
     */
    public QueryResult queryNewsItems(
            String keyPrefix,
            int appendId,
            ArrayList<NewsIdVersion> items,
            NewsCallback callback) {

        QueryResult queryResult = new QueryResult();
        queryResult.items = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        WeakCallbackDispatcher weakCallback = new WeakCallbackDispatcher(callback);
        boolean needNetWork = false;
        int itemId;
        int version;
        DbEntry entry;
        for (int i = 0; i < items.size(); i++) {
            NewsIdVersion item = items.get(i);
            itemId = item.id;
            version = item.version;
            // With needCheckVersion true, a stored row whose version differs from the requested
            // one counts as a miss; for example, stored "3" against requested 4.
            entry = getDbEntry(buildKey(keyPrefix, itemId), Integer.toString(version), true);
            ids.add(itemId);
            if (entry == null) {
                // 如果有未命中的项，
                needNetWork = true;
            } else {
                // 命中的项
                NewsItemResult result = new NewsItemResult();
                result.id = itemId;
                result.content = entry.value;
                queryResult.items.add(result);
            }
        }

        // ids collected every id, hits included, so the whole list is refetched rather than only
        // the misses.
        if (needNetWork) {
            queryResult.items = null;
            queryResult.taskId = requestNetwork(keyPrefix, appendId, ids, weakCallback);
        }

        return queryResult;
    }

    /**
     * Has the same result shape as queryNewsItems, but no lookup is made. entry is set to null on
     * each pass, so any non-empty list goes to the network for all ids and returns items as null.
     * An empty list returns empty items and taskId -1.
     */
    public QueryResult queryCachedNewsItems(
            String keyPrefix,
            int appendId,
            ArrayList<NewsIdVersion> items,
            NewsCallback callback) {

        QueryResult queryResult = new QueryResult();
        queryResult.items = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();

        WeakCallbackDispatcher weakCallback = new WeakCallbackDispatcher(callback);
        boolean needNetWork = false;
        int itemId;
        DbEntry entry = null;
        for (int i = 0; i < items.size(); i++) {
            NewsIdVersion item = items.get(i);
            itemId = item.id;
            entry = null;
            String key = buildKey(keyPrefix, itemId);
            ids.add(itemId);
            if (entry == null) {
                // 如果有未命中的项，
                needNetWork = true;
            } else {
                // 命中的项
                NewsItemResult result = new NewsItemResult();
                result.id = itemId;
                result.content = entry.value;
                queryResult.items.add(result);
            }
        }

        if (needNetWork) {
            queryResult.taskId = requestNetwork(keyPrefix, appendId, ids, weakCallback);
            queryResult.items = null;
        }

        return queryResult;
    }

    // 先查本地缓存，未命中的项向网络请求
    public QueryResult findMissingItems(
            String key,
            int parseKey,
            ArrayList<NewsIdVersion> data,
            NewsCallback callback) {

        // Runs only for prefixes whose request method is Post, or when the list has exactly one
        // item; otherwise it returns null without touching the cache. Hits are returned in items.
        // Only the misses are fetched, in one request whose task id goes into taskId; taskId stays
        // -1 when every item hits.
        QueryResult needNetResult = null;
        if (AppManager.getInstance().getApiUrls().getRequestMethod(key) == ApiUrls.RequestMethod.Post
                || data.size() == 1) {
            needNetResult = new QueryResult();
            needNetResult.items = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();

            ArrayList<Integer> needNetIds = new ArrayList<>();
            WeakCallbackDispatcher weakCallback = new WeakCallbackDispatcher(callback);
            boolean needNetWork = false;
            int id;
            int version;
            DbEntry entry;
            for (int i = 0; i < data.size(); i++) {
                NewsIdVersion element = data.get(i);
                id = element.id;
                version = element.version;
                // With needCheckVersion false, any stored row for the key is a hit whatever its
                // version, so the caller's version does not change the result.
                entry = getDbEntry(buildKey(key, id), Integer.toString(version), false);
                ids.add(id);
                if (entry != null) {
                    // 命中的项
                    NewsItemResult result = new NewsItemResult();
                    result.id = id;
                    result.content = entry.value;
                    needNetResult.items.add(result);
                } else {
                    needNetIds.add(id);
                    Log.i("YzNewsData", "need update perfix:" + key + " id:" + id);
                    needNetWork = true;
                }
            }

            if (needNetWork) {
                // parseKey is passed through to requestNetwork, where Post appends it to the URL.
                needNetResult.taskId = requestNetwork(key, parseKey, needNetIds, weakCallback);
            }
        }

        return needNetResult;
    }

    public QueryResult findCachedItems(
            String key,
            int parseKey,
            ArrayList<NewsIdVersion> data,
            NewsCallback callback) {

        // Uses the same gate and cache lookup as findMissingItems, but misses are only logged. No
        // request is started, so taskId stays -1 and items holds just the hits. Returns null when
        // the method is not Post and the list does not have exactly one item.
        QueryResult needNetResult = null;
        if (AppManager.getInstance().getApiUrls().getRequestMethod(key) == ApiUrls.RequestMethod.Post
                || data.size() == 1) {
            needNetResult = new QueryResult();
            needNetResult.items = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();

            ArrayList<Integer> needNetIds = new ArrayList<>();
            WeakCallbackDispatcher weakCallback = new WeakCallbackDispatcher(callback);
            boolean needNetWork = false;
            int id;
            int version;
            DbEntry entry;
            for (int i = 0; i < data.size(); i++) {
                NewsIdVersion element = data.get(i);
                id = element.id;
                version = element.version;
                entry = getDbEntry(buildKey(key, id), Integer.toString(version), false);
                ids.add(id);
                if (entry != null) {
                    // 命中的项
                    NewsItemResult result = new NewsItemResult();
                    result.id = id;
                    result.content = entry.value;
                    needNetResult.items.add(result);
                } else {
                    needNetIds.add(id);
                    Log.i("YzNewsData", "need update perfix:" + key + " id:" + id);
                    needNetWork = true;
                }
            }
        }

        return needNetResult;
    }

    // 发起网络查询
    private long requestNetwork(String prefix, int parseKey, ArrayList<Integer> ids, WeakCallbackDispatcher callback) {
        // Returns -1 when the prefix's request method is none of Get, GetIds and Post; in that
        // case nothing is registered. Completion handlers read ids and key back from this
        // PendingRequest.
        long taskId = -1;
        PendingRequest req = new PendingRequest();
        req.callback = callback;
        req.ids = ids;
        req.key = prefix;

        // Get sends one request to the prefix's URL with no id in it; the ids are used only when
        // the response is read back.
        if (AppManager.getInstance().getApiUrls().getRequestMethod(prefix) == ApiUrls.RequestMethod.Get) {
            taskId = YzCommonNative.getCommon().httpGetRequest(AppManager.getInstance().getApiUrls().getUrl(prefix), this);
            pendingRequests.put(taskId, req);
        } else if (AppManager.getInstance().getApiUrls().getRequestMethod(prefix) == ApiUrls.RequestMethod.GetIds) {
            // GetIds sends one request per id, to the base URL plus that id. Each task id maps to
            // the same PendingRequest, and the last task id is returned. With an empty list
            // nothing is sent and -1 is returned.
            for(int i = 0; i < req.ids.size(); i ++) {
                String url = AppManager.getInstance().getApiUrls().getUrl(prefix) + req.ids.get(i);
                taskId = YzCommonNative.getCommon().httpGetRequest(url, this);
                pendingRequests.put(taskId, req);
            }
        } else if (AppManager.getInstance().getApiUrls().getRequestMethod(prefix) == ApiUrls.RequestMethod.Post) {
            // Post puts the ids in a JSON array body, for example [3,7], and appends parseKey to
            // the URL.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < req.ids.size(); i ++) {
                jsonArray.put(req.ids.get(i));
            }
            String url = AppManager.getInstance().getApiUrls().getUrl(prefix) + parseKey;
            taskId = YzCommonNative.getCommon().httpPostRequest(url, jsonArray.toString(), this, false);
            pendingRequests.put(taskId, req);
        }

        return taskId;
    }

    /**
     * One item handed to the caller: its id and the stored value text.
     */
    public class NewsItemResult {
        public int id = 0;
        public String content;
    }

    /**
     * What a completion needs to save and read back a response: the wrapped callback, the
     * requested ids and the key prefix.
     */
    private class PendingRequest {
        public WeakCallbackDispatcher callback;
        public ArrayList<Integer> ids;
        public String key;
    }

    /**
     * taskId -1 means no request was started; items holds cache hits, or is null when
     * queryNewsItems or queryCachedNewsItems started a fetch.
     */
    public class QueryResult {
        public long taskId = -1;
        public ArrayList<NewsItemResult> items;
    }

    /**
     * One table row as read by getDbEntry.
     */
    private class DbEntry {
        public String key;
        public String value;
        public String version;
        public int id;
    }

    /**
     * Looks up the row for key and returns it when it is found and either needCheckVersion is
     * false or its stored version equals version. Otherwise, or when db is null, it returns null.
     * Only the first row is read if several rows share a key.
     */
    private DbEntry getDbEntry(String key, String version, boolean needCheckVersion) {
        if (db == null) {
            Log.i("YzNewsData", "getTableItemInDB,db == null");
        } else {
            Cursor cursor;
            DbEntry entry = null;
            boolean hasHit = false;

            entry = new DbEntry();
            cursor = db.query(
                    tableName,
                    new String[] {keyColumn, versionColumn, idColumn, valueColumn},
                    keyColumn + "=?", new String[]{key}, null, null, null);
            if (cursor.moveToNext()) {
                entry.value = cursor.getString(cursor.getColumnIndex(valueColumn));
                entry.version = cursor.getString(cursor.getColumnIndex(versionColumn));
                entry.key = key;
                entry.id = cursor.getInt(cursor.getColumnIndex(idColumn));
                hasHit = true;
            }
            if (null != cursor) {
                cursor.close();
            }
            // For example, with stored "2" and requested "5", the row is a miss when
            // needCheckVersion is true and is returned when it is false.
            if (!hasHit || !entry.version.equals(version)) {
                if (hasHit == true && !needCheckVersion) {
                    return entry;
                } else {
                    Log.i("YzNewsData", "getTableItemInDB,key:" + key + " is not in db");
                    entry = null;
                    return entry;
                }
            } else {
                return entry;
            }
        }
        return null;
    }
    @Override
    public void OnNativeDownError(long handle, int reason) {

    }

    @Override
    public void OnNativeDownCompleted(long handle) {

    }

    @Override
    public void OnNativeHttpRequestError(long handle, int errorcode, String error) {
        // Reports the failure to the waiting caller with the native error code and forgets the
        // task. For a GetIds fetch only this task id is removed; the other task ids for the same
        // request stay registered.
        lock.lock();
        Log.i("YzNewsData", "OnNativeHttpRequestError,taskID:" + handle + "errorcode:" + errorcode);
        PendingRequest req = pendingRequests.get(handle);
        if (req != null) {
            req.callback.onError(handle, errorcode);
        }
        pendingRequests.remove(handle);
        lock.unlock();

        return;
    }

    @Override
    public void OnNativeHttpRequestCompleted(long handle, String response) {
        String id = null;
        // The lock is held through saving, reading back and both caller notifications, so
        // callbacks run while it is held.
        lock.lock();
        String resp_tmp = CommonFunction.identity(response);
        Log.i("YzNewsData", "OnNativeHttpRequestCompleted,taskID:" + handle);
        Log.i("YzNewsData", "OnNativeHttpRequestCompleted,response:" + resp_tmp);
        // An unknown task id skips all work; only the removal and unlock below run.
        PendingRequest req = pendingRequests.get(handle);
        if (req != null) {
            try {
                // A JSON or runtime error is only printed. The read-back below then decides between
                // onLoaded and onError.
                id = saveResponse(req.key, req.ids, resp_tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<NewsItemResult> itemResults = new ArrayList<>();
            for (int i = 0; i < req.ids.size(); i++) {
                Integer itemId = req.ids.get(i);
                String keyToGet = buildKey(req.key, itemId);
                // An empty version with needCheckVersion false accepts any stored row. The
                // read-back therefore only checks that each requested id now has a row, whether it
                // was just saved or cached earlier.
                DbEntry entry = getDbEntry(keyToGet, "", false);
                if (entry != null) {
                    NewsItemResult itemResult = new NewsItemResult();
                    itemResult.id = itemId;
                    itemResult.content = entry.value;
                    itemResults.add(itemResult);
                } else {
                    Log.e("YzNewsData", "OnNativeHttpRequestCompleted,already add but not find\uff0ckeystring:" + keyToGet);
                    // One missing id fails the whole request with code 99999. Because this path
                    // returns early, it removes the task and releases the lock itself.
                    req.callback.onError(handle, 99999);
                    pendingRequests.remove(handle);
                    lock.unlock();
                    return;
                }
            }
            req.callback.onLoaded(handle, itemResults);
            // Trimming runs only after the caller has its items, and only when saveResponse
            // inserted a new row and returned its key.
            if (id != null) {
                trimOldEntries(id);
            }
        }
        pendingRequests.remove(handle);
        lock.unlock();

        return;
    }

    // 根据最后插入项的索引清理表中的旧记录
    private void trimOldEntries(String id) {
        // Reads the insertion index of the row for id and deletes rows by their distance from it,
        // using requestTimeout from ApiUrls as the distance. For example, index 250 with
        // requestTimeout 100 deletes rows with an index below 150. If the index is not above
        // requestTimeout, say 40, the else branch deletes rows with an index above 40. With no
        // matching row, lastReqId stays 0 and the else branch applies. db is non-null here, since
        // a key is returned only after saveResponse wrote to it.
        long lastReqId = 0;
        Log.i("YzNewsData", "last key id:" + id);
        if (id == null) {
            return;
        }
        Cursor cursor = null;

        cursor = db.query(tableName, new String[]{keyColumn, keyIndexColumn}, keyColumn + "=?", new String[]{id}, null, null, null);
        if (cursor.moveToNext()) {
            lastReqId = cursor.getLong(cursor.getColumnIndex(keyIndexColumn));
            Log.i("YzNewsData", "last add id:" + lastReqId);
        }
        cursor.close();

        if (lastReqId > AppManager.getInstance().getApiUrls().requestTimeout) {
            lastReqId -= AppManager.getInstance().getApiUrls().requestTimeout;
            String where =  keyIndexColumn + "<?";
            String[] whereValue ={Long.toString(lastReqId)};
            db.delete(tableName, where, whereValue);
        } else {
            String where =  keyIndexColumn + ">?";
            String[] whereValue ={Long.toString(lastReqId)};
            db.delete(tableName, where, whereValue);
        }
    }

    /**
     * Writes the response according to the prefix's result type. Returns the key of a newly
     * inserted row, or null when rows were only updated, db is null, or the type is neither Info
     * nor ItemInfo. A JSONException from parsing ItemInfo propagates, and rows saved before the
     * failing element stay written.
     */
    private String saveResponse(String key, ArrayList<Integer> needUpdateIds, String response) throws JSONException {
        String firstKeyToDelete = null;
        if (db != null) {
            if (AppManager.getInstance().getApiUrls().getResultType(key) == ApiUrls.ResultType.Info) {
                // Info stores the whole response body under the first requested id with version
                // "0"; other ids in the list get no row here. An empty id list throws at this
                // line.
                String keyString = buildKey(key, needUpdateIds.get(0));
                firstKeyToDelete = keyString;
                int version = 0;
                String versionString = Integer.toString(version);
                Cursor cursor = null;
                boolean hasKeyFound = false;

                cursor = db.query(tableName, new String[]{keyColumn, versionColumn}, keyColumn + "=?", new String[]{keyString}, null, null, null);
                if (cursor.moveToNext()) {
                    hasKeyFound = true;
                }
                cursor.close();
                ContentValues values = new ContentValues();
                values.put(keyColumn, keyString);
                values.put(versionColumn, versionString);
                values.put(valueColumn, response.toString());
                values.put(idColumn, needUpdateIds.get(0));
                if (hasKeyFound) { // update db
                    Log.i("YzNewsData", "update key:" + keyString);
                    db.update(tableName, values, keyColumn + "=?", new String[]{keyString});
                    // An update returns null, so no trimming follows.
                    firstKeyToDelete = null;
                } else { // add db
                    Log.i("YzNewsData", "insert key:" + keyString);
                    db.insert(tableName, null, values);
                }
            } else if (AppManager.getInstance().getApiUrls().getResultType(key) == ApiUrls.ResultType.ItemInfo){
                JSONArray itemsJson = null;

                // ItemInfo expects a JSON array of objects, each with an int "id" and an int
                // "ver". Each object becomes its own row, stored as that object's JSON text.
                itemsJson = new JSONArray(response);
                for (int i = 0; i < itemsJson.length(); i++) {
                    JSONObject json = (JSONObject)itemsJson.get(i);
                    int itemId = json.getInt("id");
                    String keyString = buildKey(key, itemId);
                    String versionString = Integer.toString(json.getInt("ver"));
                    Log.i("YzNewsData", "should update key:" + keyString + " version:" + versionString + " " + json.toString());
                    boolean shouDBUpdate = false;
                    Cursor cursor = null;

                    cursor = db.query(tableName, new String[]{keyColumn, versionColumn}, keyColumn + "=?", new String[]{keyString}, null, null, null);
                    if (cursor.moveToNext()) {
                        shouDBUpdate = true;
                    }
                    cursor.close();
                    ContentValues values = new ContentValues();
                    values.put(keyColumn, keyString);
                    values.put(versionColumn, versionString);
                    values.put(valueColumn, json.toString());
                    values.put(idColumn, itemId);
                    if (shouDBUpdate) { // update db
                        Log.i("YzNewsData", "update key:" + keyString);
                        db.update(tableName, values, keyColumn + "=?", new String[]{keyString});
                    } else { // add db
                        Log.i("YzNewsData", "insert key:" + keyString);
                        db.insert(tableName, null, values);
                        // Each insert overwrites this, so the key of the last inserted item is the
                        // one returned.
                        firstKeyToDelete = keyString;
                    }
                }
            }
        }
        return firstKeyToDelete;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("YzNewsData", "start create yznews db");
        String sql = null;
        StringBuffer sb = new StringBuffer();
        Log.i("YzNewsData", "create yznews db :" + tableName);
        // The schema has an autoincrement key index plus a text key, a text version, an integer id
        // and a text value. keyColumn has no unique constraint; uniqueness rests on the
        // query-then-update-or-insert checks in saveResponse.
        sql = sb.append("CREATE TABLE [" + tableName + "] (").
                append("[" + keyIndexColumn + "] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,").
                append("[" + keyColumn + "] TEXT, ").
                append("[" + versionColumn + "] TEXT, ").
                append("[" + idColumn + "] INTEGER, ").
                append("[" + valueColumn + "] TEXT)").toString();
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all cached rows; they are fetched again when next queried.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Deletes the database file by name through the Context and returns the platform's result,
     * which is false when nothing was deleted.
     */
    public boolean deleteNewsDatabase(Context context) {
        return context.deleteDatabase(DB_NAME);
    }

}
