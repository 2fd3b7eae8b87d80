/*
 * Keeps the four kinds of IM notices in one SQLite table, each row tagged with the current user's
 * id as owner, its kind, its sender and the notice as JSON. A load clears the IM center's full
 * list and recent list for one kind and refills them from that owner's rows, newest first. A save
 * inserts a row and writes the new row id back into the notice, and the matching update later uses
 * that id to rewrite the row's JSON.
 */
package com.fenvotro.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvotro.imdefine.ImPushManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The IM notices (great, follow, focus, hello) of each user, kept on storage. A load fills the
 * IM center's list, newest first, and its list of the two latest senders.
 */
public class ImInfoStore extends SQLiteOpenHelper {

	private static final String TABLE = "im_info";

	public ImInfoStore(Context context) {
		super(context, "YZIm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, kind TEXT, sender TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A schema change drops every stored notice rather than carrying the rows over.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	private static ImPushManager center() {
		return AppManager.getInstance().getImCenter();
	}

	private static String owner() {
		return String.valueOf(AppManager.getInstance().getUserDbHelper().userId);
	}

	/**
	 * Any kind other than great, follow or focus is read as a hello; the id passed in is the row
	 * id.
	 */
	private static Object parse(String kind, long id, String json) {
		if (kind.equals("great")) {
			return GreatImInfo.fromJson(id, json);
		} else if (kind.equals("follow")) {
			return FollowImInfo.fromJson(id, json);
		} else if (kind.equals("focus")) {
			return FocusImInfo.fromJson(id, json);
		}
		return HelloImInfo.fromJson(id, json);
	}

	@SuppressWarnings("unchecked")
	private <T> void load(String kind, LinkedList<T> items, LinkedList<T> recent) {
		items.clear();
		recent.clear();
		Set<String> senders = new HashSet<String>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"id", "content", "sender"}, "owner=? AND kind=?",
				new String[] {owner(), kind}, null, null, "id DESC");
		try {
			// Rows arrive newest first, so items ends up newest first. A row whose content parses
			// to null is skipped and counts toward neither list.
			while (c.moveToNext()) {
				T item = (T) parse(kind, c.getLong(0), c.getString(1));
				if (item == null) {
					continue;
				}
				items.add(item);
				// recent takes the first two rows from distinct senders: for senders A, A, B, C in
				// that order, it holds the first A row and the B row. The size check runs first,
				// so once two are held no further sender is recorded.
				if (recent.size() < 2 && senders.add(c.getString(2))) {
					recent.add(item);
				}
			}
		} finally {
			c.close();
		}
	}

	private long insert(String kind, String sender, String json) {
		ContentValues v = new ContentValues();
		v.put("owner", owner());
		v.put("kind", kind);
		v.put("sender", sender);
		v.put("content", json);
		// The new row id, or -1 when the insert fails, as SQLiteDatabase.insert returns.
		return getWritableDatabase().insert(TABLE, null, v);
	}

	private void update(long rowId, String json) {
		ContentValues v = new ContentValues();
		v.put("content", json);
		getWritableDatabase().update(TABLE, v, "id=?", new String[] {String.valueOf(rowId)});
	}

	public void loadGreatItems() {
		load("great", center().greatItems, center().recentGreats);
	}

	public void loadFollowItems() {
		load("follow", center().followItems, center().recentFollows);
	}

	public void loadFocusItems() {
		load("focus", center().focusItems, center().recentFocus);
	}

	public void loadHelloItems() {
		load("hello", center().helloItems, center().recentHellos);
	}

	public void saveGreatItem(GreatImInfo item) {
		item.ownerId = insert("great", item.fromId, item.toJson());
	}

	public void saveFollowItem(FollowImInfo item) {
		item.ownerId = insert("follow", item.fromId, item.toJson());
	}

	public void saveFocusItem(FocusImInfo item) {
		// The row id goes into imageId here, and updateInfo for a focus notice reads it back from
		// there.
		item.imageId = insert("focus", item.fromId, item.toJson());
	}

	/** A sender's new hello replaces the earlier one. */
	public void saveHelloItem(HelloImInfo item) {
		// Deleting before inserting leaves at most one hello row per sender for the owner.
		getWritableDatabase().delete(TABLE, "owner=? AND kind=? AND sender=?", new String[] {owner(), "hello", item.fromId});
		item.ownerId = insert("hello", item.fromId, item.toJson());
	}

	public void updateInfo(GreatImInfo item) {
		update(item.ownerId, item.toJson());
	}

	public void updateInfo(FollowImInfo item) {
		update(item.ownerId, item.toJson());
	}

	public void updateInfo(FocusImInfo item) {
		update(item.imageId, item.toJson());
	}

	public void updateHello(HelloImInfo item) {
		update(item.ownerId, item.toJson());
	}
}
