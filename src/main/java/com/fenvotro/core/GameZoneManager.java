/*
 * Fetches the game zone list over HTTP, parses the JSON array into GameZoneEntry items and sets
 * loaded on success. A failed request and an unparseable reply both call requestList again, which
 * sends at most three requests in total. After that, loaded stays false.
 */
package com.fenvotro.core;

import android.util.Log;

import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameZoneManager implements YzCommonEvent {
	public boolean loaded = false;
	/**
	 * Counts total requests including the first one, not just the retries.
	 */
	private int retriesLeft = 3;
	private ArrayList<GameZoneEntry> entries = new ArrayList<GameZoneEntry>();

	public int getCount() {
		return entries.size();
	}

	public void addEntry(int id, String sn, String name) {
		GameZoneEntry entry = new GameZoneEntry();
		entry.id = id;
		entry.sn = sn;
		entry.name = name;
		entries.add(entry);
	}
	
	/**
	 * Returns null when pos is at or past the end. pos must not be negative, since ArrayList.get
	 * would throw.
	 */
	public GameZoneEntry getEntry(int pos) {
		if(pos  < entries.size()) {
			return entries.get(pos);
		}
		return null;
	}
	public void requestList() {
		if(retriesLeft > 0) {
			retriesLeft--;
			
			ApiUrls apis = AppManager.getInstance().getApiUrls();
			String url = apis.getUrl(apis.gameZoneList);
			YzCommonNative.getCommon().httpGetRequest(url, GameZoneManager.this);
		}
	}

	@Override
	public void OnNativeDownError(long taskId, int errCode) {
	}

	@Override
	public void OnNativeDownCompleted(long taskId) {
	}

	@Override
	public void OnNativeHttpRequestError(long taskId, int errCode,
			String msg) {
		requestList();
	}

	@Override
	public void OnNativeHttpRequestCompleted(long taskId, String resultString) {
		try {
			JSONArray jobs = new JSONArray(resultString);
			for(int i = 0; i < jobs.length(); ++i) {
				JSONObject obj = (JSONObject) jobs.get(i);
				int id = obj.getInt("id");
				String sn = CommonFunction.identity(obj.getString("sn"));
				String name = CommonFunction.identity(obj.getString("name"));
				addEntry(id, sn, name);
			}
		} catch (JSONException e) {
			// Entries parsed before the bad item are dropped, so the retry starts from an
			// empty list.
			entries.clear();
			Log.i("GameZoneManager", "json failed");
			e.printStackTrace();
			OnNativeHttpRequestError(taskId, 0, null);
			return;
		}

		// Reached only when every item parsed.
		loaded = true;
	}

	public class GameZoneEntry {
		public int id = 0;
		public String sn = null;
		public String name = null;
	}
}
