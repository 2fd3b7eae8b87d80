/*
 * Keeps the signed-in user's profile both as public fields and as key/value rows in one SQLite
 * table. loadFromDb opens the database and copies each stored key into its field. setItem writes a
 * row and updates the matching field, getItem reads a row, and clearUserInfo empties the fields
 * and the table. Registration fills the draft fields first; saveDraftUserInfo then writes them,
 * with the server's uid and token, through setItem. The sign-in state, registration input and
 * pending items held here stay in memory only.
 */
package com.fenvotro.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.fenvotro.yznative.YzCommonNative;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UserDbHelper extends SQLiteOpenHelper {
	private static String databaseName = "YZUser.db";
	/**
	 * Raising this version makes onUpgrade drop the table and recreate it empty.
	 */
	private static int databaseVersion = 1;
	public SparseArray<Integer> rowIndexes = new SparseArray<Integer>();
	/**
	 * Ordered queue of PendingItem; addPendingItem puts an item at either end, and
	 * clearPendingItems empties it.
	 */
	public LinkedList<PendingItem> pendingItems = new LinkedList<PendingItem>();
	// 草稿数据
	public String draftUserName = null;
	public String draftNote = null;
	public String draftBirthday = null;
	public String draftSex = null;
	public String draftGameZone = null;
	public String draftGameId = null;
	public String draftPhoneNum = null;
	public String draftHeadImgUrl = null;
	public int draftGameZoneId = 0;
	public String draftExtra = null;
	public boolean dirty = false;
	public String draftImId = null;
	public String draftImPw = null;
	// 登录、注册时输入的数据
	public String password = null;
	public String phoneCode = null;
	public String avatarPath = null;
	public AuthInfo authInfo = new AuthInfo();
	public UserProfile userProfile = new UserProfile();
	// 用户赞过的资讯
	public Map<Integer, Integer> praisedNewsMap = new HashMap<Integer, Integer>();

	// 用户信息
	public String userName = null;
	public String userNote = null;
	public String userBirthday = null;
	public String userSex = null;
	public String userGameZone = null;
	public String userGameId = null;
	public String userPhoneNum = null;
	public String userHeadImgUrl = null;
	public int userGameZoneId = 0;
	public String userToken = null;
	public String userId = null;
	public String userZodiac = null;
	public String userSign = null;
	public String userLoginInfo = null;
	public String userImId = null;
	public String userImPw = null;
	public int userZanCount = 0;

	/**
	 * Keys of the stored rows. setItem and loadFromDb match each one to its field, so renaming a
	 * value here loses sight of rows already saved under the old key.
	 */
	public String userNameKey = "UserNamePerfix";
	public String userBirthdayKey = "UserBirthdayPerfix";
	public String userSexKey = "UserSexPerfix";
	public String userGameZoneKey = "UserGameZonePerfix";
	public String userGameIdKey = "UserGameIDPerfix";
	public String userPhoneNumKey = "UserPhoneNumPerfix";
	public String userHeadImgUrlKey = "UserHeadImgUrlPerfix";
	public String userGameZoneIdKey = "UserGameZoneIdPerfix";
	public String userTokenKey = "UserTokenPerfix";
	public String userIdKey = "UserIDPerfix";
	public String userZodiacKey = "UserZodiacPerfix";
	public String userSignKey = "UserSignPerfix";
	public String userLoginInfoKey = "UserLoginInfoPerfix";
	public String userImIdKey = "UserImIdPerfix";
	public String userImPwKey = "UserImPwPerfix";
	public String userZanCountKey = "UserZanCPerfix";

	/**
	 * Column names of the single table. keyIndexColumn is only an autoincrement row id; all
	 * lookups go by keyColumn.
	 */
	private String keyIndexColumn = "user_item_key_index";
	private String keyColumn = "user_item_key";
	private String valueColumn = "user_item_value";
	private String tableName = "user_tablename";

	public ExtraInfo extraInfo = new ExtraInfo();

	public class PendingItem {
		public int position = 0;
		public int id = 0;
		public String content = null;
		/**
		 * Stays at -1 unless addPendingItem sets it.
		 */
		public int priority = -1;
	}

	/**
	 * The account of a third-party sign-in that registration binds; every field stays null for a
	 * registration by phone.
	 */
	public class AuthInfo {
		public String platform = null;
		public String openId = null;
		public String accessToken = null;
		public String unionId = null;
	}

	/** The profile that a third-party sign-in brings, shown first in registration. */
	public class UserProfile {
		public String nickname = "";
		public String avatar = null;
		public String gender = "";
	}

	public class ExtraInfo {
		public String name = null;
		public String url = null;
		public String text = null;
		public String label = null;
		public String code = null;
		public String tag = null;
		public String extra = null;
	}

	/**
	 * Null until loadFromDb opens it; getItem returns null while it is null.
	 */
	private SQLiteDatabase database = null;

	public UserDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);

		// Default head image, kept only until loadFromDb replaces it with the stored value, which
		// is null if none was saved.
		userHeadImgUrl = "http://ossweb-img.qq.com/images/lol/img/champion/Azir.png";

	}

	/**
	 * True only when name, birthday, sex, phone, head image, id and token are all non-null; game
	 * zone, sign and the IM fields are not checked. For example, a user with everything saved
	 * except the token gets false.
	 */
	public boolean isUserInfoComplete() {
		if (userName != null && userBirthday != null && userSex != null && userPhoneNum != null && userHeadImgUrl != null && userId != null && userToken != null) {
			return true;
		}
		return false;
	}


	public void loadFromDb() {
		// getWritableDatabase runs onCreate on first use, and the handle kept here is what setItem
		// and getItem use afterwards.
		database = getWritableDatabase();
		if (database == null) {
			Log.i("UserLoginManager", "db == null");
		} else {
			Log.i("UserLoginManager", "db != null");
			userName = getItem(userNameKey);
			if (userName != null && userName.length() > 0) {
			}
			userBirthday = getItem(userBirthdayKey);
			userSex = getItem(userSexKey);
			userGameZone = getItem(userGameZoneKey);
			userGameId = getItem(userGameIdKey);
			userPhoneNum = getItem(userPhoneNumKey);
			userHeadImgUrl = getItem(userHeadImgUrlKey);
			userToken = getItem(userTokenKey);
			userId = getItem(userIdKey);
			// The game zone id is stored as text and parsed only when a row exists; otherwise the
			// field keeps its current value, 0 at first.
			if (getItem(userGameZoneIdKey) != null) {
				userGameZoneId = Integer.parseInt(getItem(userGameZoneIdKey));
			}
			userZodiac = getItem(userZodiacKey);
			userSign = getItem(userSignKey);
			userLoginInfo = getItem(userLoginInfoKey);

			userImId = getItem(userImIdKey);
			userImPw = getItem(userImPwKey);

			// A missing zan count resets the field to 0, unlike the game zone id, which is left as
			// it was.
			String tmpUserZanC = getItem(userZanCountKey);
			if(tmpUserZanC != null){
				userZanCount = Integer.parseInt(tmpUserZanC);
			}
			else{
				userZanCount = 0;
			}
		}
	}

	public boolean setItem(String key, String val) {
		// Looks the key up first so that each key keeps one row: an existing row is updated,
		// otherwise a new row is inserted.
		Cursor cursor = database.query(tableName, new String[] { keyColumn }, keyColumn + "=?", new String[] { key }, null, null, null);
		boolean bHasKey = false;
		if (cursor.moveToNext()) {
			bHasKey = true;
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put(keyColumn, key);
		// A null val is stored as SQL NULL, which getItem later hands back as null.
		values.put(valueColumn, val);

		if (bHasKey) {
			Log.i("UserLoginManager", "setOneItem update key:" + key);
			database.update(tableName, values, keyColumn + "=?", new String[] { key });
		} else {
			Log.i("UserLoginManager", "setOneItem insert key:" + key);
			database.insert(tableName, null, values);
		}
		Log.i("UserLoginManager", "setOneItem update key:" + key);

		// Only the keys listed here update a field; any other key is stored but mirrored nowhere.
		// The two numeric fields go through Integer.parseInt, so for them val must be a decimal
		// integer string such as "12".
		if (key.equals(userNameKey)) {
			userName = val;
			if (userName != null && userName.length() > 0) {
			}
		} else if (key.equals(userBirthdayKey)) {
			userBirthday = val;
		} else if (key.equals(userSexKey)) {
			userSex = val;
		} else if (key.equals(userGameZoneKey)) {
			userGameZone = val;
		} else if (key.equals(userGameIdKey)) {
			userGameId = val;
		} else if (key.equals(userPhoneNumKey)) {
			userPhoneNum = val;
		} else if (key.equals(userHeadImgUrlKey)) {
			userHeadImgUrl = val;
		} else if (key.equals(userTokenKey)) {
			userToken = val;
		} else if (key.equals(userGameZoneIdKey)) {
			userGameZoneId = Integer.parseInt(val);
		} else if (key.equals(userIdKey)) {
			userId = val;
		} else if (key.equals(userZodiacKey)) {
			userZodiac = val;
		} else if (key.equals(userSignKey)) {
			userSign = val;
		} else if (key.equals(userLoginInfoKey)) {
			userLoginInfo = val;
		} else if (key.equals(userImIdKey)) {
			userImId = val;
		} else if (key.equals(userImPwKey)) {
			userImPw = val;
		} else if (key.equals(userZanCountKey)) {
			userZanCount = Integer.parseInt(val);
		}

		// Returns true in every case; it does not report whether the update or insert took effect.
		return true;
	}

	// 把草稿用户信息写入本地数据库
	public void saveDraftUserInfo(String uid, String token) {
		// Each draft goes through setItem, so the matching user field changes too; a null draft is
		// stored as NULL and sets its field to null.
		setItem(userNameKey, draftUserName);
		setItem(userBirthdayKey, draftBirthday);
		setItem(userSexKey, draftSex);
		setItem(userGameZoneKey, draftGameZone);
		setItem(userGameIdKey, draftGameId);
		setItem(userPhoneNumKey, draftPhoneNum);
		setItem(userHeadImgUrlKey, draftHeadImgUrl);
		// The zone id is stored as text, e.g. 0 becomes "0", which loadFromDb parses back.
		setItem(userGameZoneIdKey, String.valueOf(draftGameZoneId));
		setItem(userTokenKey, token);
		// The native layer gets the same token that was just stored.
		YzCommonNative.getCommon().setUserTokenNative(token);
		setItem(userIdKey, uid);
		setItem(userImIdKey, draftImId);
		setItem(userImPwKey, draftImPw);
	}

	public String getItem(String key) {
		// Without an open database, every lookup yields null instead of querying.
		if (database == null) {
			Log.i("UserLoginManager", "getTableItemInDB,db == null");
			return null;
		} else {

		}
		Cursor cursor = database.query(tableName, new String[] { keyColumn, valueColumn }, keyColumn + "=?", new String[] { key }, null, null, null);
		String value = null;
		boolean bHasKey = false;
		// Only the first matching row is read; setItem keeps one row per key.
		if (cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex(valueColumn));
			bHasKey = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		// An absent key and a stored NULL both come back as null; only the absent case is logged.
		if (bHasKey) {

		} else {
			Log.i("UserLoginManager", "getTableItemInDB,key:" + key + " is not in db");
			return null;
		}
		return value;
	}



	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.i("YzNewsData", "start create yznews db");

		StringBuffer sb = new StringBuffer();

		Log.i("YzNewsData", "create yznews db :" + tableName);
		sb.append("CREATE TABLE [").append(tableName).append("] (");
		// Nothing in the schema makes the key column unique, so only setItem's look-up-then-write
		// keeps keys from repeating.
		sb.append("[").append(keyIndexColumn).append("] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sb.append("[").append(keyColumn).append("] TEXT, ");
		sb.append("[").append(valueColumn).append("] TEXT)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored row before onCreate rebuilds the table.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	public void clearPendingItems() {
		pendingItems.clear();
	}

	public void addPendingItem(int id, int position, String content, int priority, boolean first) {
		PendingItem item = new PendingItem();
		item.position = position;
		item.id = id;
		item.content = content;
		item.priority = priority;
		// first puts the item at the head of pendingItems; otherwise it goes at the tail.
		if (first) {
			pendingItems.addFirst(item);
		} else {
			pendingItems.addLast(item);
		}
	}

	/**
	 * Sets the cached profile fields below to null or 0, then deletes every row of the table; the
	 * draft fields and pending items are left alone.
	 */
	public boolean clearUserInfo() {
		userBirthday = null;
		userSex = null;
		userGameZone = null;
		userGameId = null;
		userPhoneNum = null;
		userHeadImgUrl = null;
		userToken = null;
		userId = null;
		userGameZoneId = 0;
		userZodiac = null;
		userSign = null;
		userLoginInfo = null;
		userImId = null;
		userImPw = null;
		userZanCount = 0;
		deleteAllItems();
		return true;
	}


	private boolean deleteAllItems() {
		// Removes the rows but keeps the table, so later setItem calls insert fresh rows.
		database.execSQL("DELETE FROM " + tableName);
		return true;
	}

}
