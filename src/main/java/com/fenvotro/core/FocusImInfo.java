/*
 * Holds a sender's id, name, avatar, sex, birthday, timestamp and two flags, converts them to and
 * from a JSON string, and resolves the avatar to a local file URL. The caller sets listener and
 * calls loadImage with a list position. A file already stored comes back at once; a started
 * download is remembered by task id, and its finished path is later pushed to the listener with
 * the positions saved at request time.
 */
package com.fenvotro.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FocusImInfo implements DownloadCallback{
	public String fromId = null;
	public String fromUserImg = null;
	public String fromUserName = null;
	public String fromUserSex = "M";
	public String fromUserBirthday = null;
	public boolean focus = false;
	public boolean isNew = false;
	public long time = 0;

	/**
	 * Returns null if a put throws JSONException; the stack trace is printed instead of being
	 * propagated.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		String result = null;
		try {
			obj.put("fromId", fromId);
			obj.put("fromUserImg", fromUserImg);
			obj.put("fromUserName", fromUserName);
			obj.put("fromUserSex", fromUserSex);
			obj.put("time", time);
			obj.put("fromUserBirthday", fromUserBirthday);
			obj.put("isNew", isNew);
			obj.put("focus", focus);
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * json转对象
	 */
	public static FocusImInfo fromJson(long id, String json) {
		FocusImInfo obj = null;
		try {
			JSONObject jsonobj = new JSONObject(json);
			obj = new FocusImInfo();
			obj.fromId = jsonobj.getString("fromId");
			obj.fromUserImg = jsonobj.getString("fromUserImg");
			obj.fromUserName = jsonobj.getString("fromUserName");
			obj.fromUserSex = jsonobj.getString("fromUserSex");
			obj.fromUserBirthday = jsonobj.getString("fromUserBirthday");
			obj.time = jsonobj.getLong("time");
			obj.focus = jsonobj.getBoolean("focus");
			obj.isNew = jsonobj.getBoolean("isNew");
			obj.imageId = id;
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	public int position = 0; 
	public int subPosition = 0; 
	public FocusImageListener listener = null;
	public long imageId = -1;
	private long downloadId = -1;

	public interface FocusImageListener {
		public void onImageLoaded(int position, int subPosition, String path);
	}
	
    public String loadImage(int position, int subPosition) {
    	String resultUrl = null;
    	this.position = position;
    	this.subPosition = subPosition;
    	NetFileManager storageManager = AppManager.getInstance().getStorageManager();
    	NetFileManager.NetFileResult result = storageManager.getNetFile(fromUserImg, "png", 10, this);
    	Log.i("FocusImInfo", "start getNewsItemPic url:"+fromUserImg+"index:"+position);
		if(result.taskId != -1 && result.path == null){
			Log.i("FocusImInfo", "start download url:"+fromUserImg+" index:"+result.taskId);
			downloadId = result.taskId; 
		} else if(result.taskId == -1 && result.path != null){
			resultUrl = "file://" + result.path;
			Log.i("FocusImInfo", "load localfile url:" + fromUserImg + "file:" + resultUrl);
		} else {
			Log.i("FocusImInfo", "else result url:"+fromUserImg);
		}
		return resultUrl;
    }
	@Override
	public void onDownloadComplete(long taskId, String url, String path) {
		// Completions for any other task id are ignored. If listener is still null, the result is
		// logged and dropped and is never delivered later.
		if (taskId == downloadId) {
			if(listener == null) {
				Log.i("FocusImInfo", "OnNetFileCompleted adapter null");
			} else {
				String resultPath = "file://" + path;
				Log.i("FocusImInfo", "load localfile url:" + fromUserImg + "file:" + resultPath);
				listener.onImageLoaded(position, subPosition, resultPath);
			}
		} 
	}

	@Override
	public void onDownloadError(long taskId, String url, int code) {
		
	}
}
