package com.fenvotro.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HelloImInfo implements  DownloadCallback {
	public String fromId = null;
	public String fromUserImg = null;
	public String helloString = null;
	public boolean isNew = false;
	public boolean operated = false;
	public String fromUserName = null;
    public long time = 0;

	public String toJson(){
		JSONObject obj = new JSONObject();
		String result = null;
		try {
			obj.put("fromId", fromId);
			obj.put("fromUserImg", fromUserImg);
			obj.put("fromUserName", fromUserName);
			obj.put("helloString", helloString);
			obj.put("isNew", isNew);
			// operated is stored under the key "isOpration", and fromJson reads that same key, so
			// both must change together.
			obj.put("isOpration", operated);
            obj.put("time", time);
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * json转对象
	 */
	public static HelloImInfo fromJson(long id, String json) {
		HelloImInfo obj = null;
		try {
			JSONObject jsonobj = new JSONObject(json);
			obj = new HelloImInfo();
			obj.fromId = jsonobj.getString("fromId");
			obj.fromUserImg = jsonobj.getString("fromUserImg");
			obj.fromUserName = jsonobj.getString("fromUserName");
			obj.helloString = jsonobj.getString("helloString");
			obj.operated = jsonobj.getBoolean("isOpration");
			obj.isNew = jsonobj.getBoolean("isNew");
			obj.ownerId = id;
            obj.time = jsonobj.getLong("time");
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	public interface HelloImageListener {
		public void onImageLoaded(int position, int subPosition, String path);
	}
	public int position = 0; 
	public int subPosition = 0; 
	public HelloImageListener listener = null;
	public long ownerId = -1;
	/**
	 * Stays -1 until loadImage starts a download.
	 */
	private long downloadId = -1;
	
    /**
     * Each call replaces position, subPosition and downloadId, so only the most recent request's
     * completion reaches the listener. The return value is non-null only for a file that is
     * already stored.
     */
    public String loadImage(int position, int subPosition) {
    	String resultUrl = null;
    	this.position = position;
    	this.subPosition = subPosition;
    	NetFileManager storageManager = AppManager.getInstance().getStorageManager();
    	NetFileManager.NetFileResult result = storageManager.getNetFile(fromUserImg, "png", 10, this);
    	Log.i("HelloImInfo", "start getNewsItemPic url:"+fromUserImg+"index:"+position);
		if(result.taskId != -1 && result.path == null){
			Log.i("HelloImInfo", "start download url:"+fromUserImg+" index:"+result.taskId);
			downloadId = result.taskId; 
		} else if(result.taskId == -1 && result.path != null){
			resultUrl = "file://" + result.path;
			Log.i("HelloImInfo", "load localfile url:" + fromUserImg + "file:" + resultUrl);
		} else {
			Log.i("HelloImInfo", "else result url:"+fromUserImg);
		}
		return resultUrl;
    }

	@Override
	public void onDownloadComplete(long taskId, String url, String path) {
		// Other task ids are ignored, and with no listener set the finished path is only logged.
		if (taskId == downloadId) {
			if(listener == null) {
				Log.i("HelloImInfo", "OnNetFileCompleted adapter null");
			} else {
				String resultPath = "file://" + path;
				Log.i("HelloImInfo", "load localfile url:" + fromUserImg + "file:" + resultPath);
				listener.onImageLoaded(position, subPosition, resultPath);
			}
		} 
	}

	@Override
	public void onDownloadError(long taskId, String url, int code) {
		
	}

}
