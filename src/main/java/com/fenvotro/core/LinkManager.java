package com.fenvotro.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;
import com.rendafen.yuezan.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start-up values that the server sends: the newest and the lowest usable app version, the
 * update link and the link image of the start. The last answer is kept for the next start, and a
 * new app version opens the guide pages once.
 */
public class LinkManager implements YzCommonEvent {

	public enum ImageKey {
		NewAppVersion,
		MinAppVersion,
		AppUpdateInfo,
		LinkInfo
	}

	/** The app's version differs from the one of the last start: the guide pages are due. */
	public boolean versionChanged;
	public boolean openLinkPager;
	/** The server gave a link image to show at the start. */
	public boolean showLinkPager;

	private final SharedPreferences prefs;
	private JSONObject values;

	public LinkManager(Context context) {
		prefs = context.getSharedPreferences("link_config", Context.MODE_PRIVATE);
		versionChanged = prefs.getInt("app_version", -1) != BuildConfig.VERSION_CODE;
		openLinkPager = versionChanged;
		prefs.edit().putInt("app_version", BuildConfig.VERSION_CODE).commit();
		setValues(prefs.getString("values", "{}"));
	}

	/** Asks the server for the values. */
	public void refresh() {
		ApiUrls urls = AppManager.getInstance().getApiUrls();
		YzCommonNative.getCommon().httpGetRequest(urls.getUrl(urls.linkConfigPath), this);
	}

	/** The value as the server sent it, an object as its JSON text; null when it sent none. */
	public String getValue(ImageKey key) {
		Object value = values.opt(key.name());
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	private void setValues(String json) {
		try {
			values = new JSONObject(json);
		} catch (JSONException e) {
			Log.i("LinkManager", "bad values: " + json);
			values = new JSONObject();
		}
		JSONObject link = values.optJSONObject(ImageKey.LinkInfo.name());
		String image = link == null ? null : link.optString("image", null);
		showLinkPager = image != null && !image.equals("normal");
		if (showLinkPager) {
			// Fetched now so that the link page finds it stored at a later start.
			AppManager.getInstance().getStorageManager().getNetFile(image, "png", 1, null);
		}
	}

	@Override
	public void OnNativeHttpRequestCompleted(long requestId, String body) {
		try {
			new JSONObject(body);
		} catch (JSONException e) {
			Log.i("LinkManager", "bad values: " + body);
			return;
		}
		setValues(body);
		prefs.edit().putString("values", values.toString()).commit();
	}

	@Override
	public void OnNativeHttpRequestError(long requestId, int errorCode, String errorText) {
		Log.i("LinkManager", "values not fetched: " + errorCode + " " + errorText);
	}

	@Override
	public void OnNativeDownError(long taskId, int errorCode) {
	}

	@Override
	public void OnNativeDownCompleted(long taskId) {
	}
}
