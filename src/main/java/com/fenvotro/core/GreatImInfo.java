package com.fenvotro.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GreatImInfo implements DownloadCallback {
	public String fromId = null;
	public String fromUserImg = null;
	public String feedsId = null;
	public String fromUserName = null;
	public String feedsImage = null;
	public String feedsContent = null;
	public long time = 0;
	public int count = 0;
	public boolean isNew = false;
	/**
	 * flag is neither written by toJson nor read by fromJson, so it is lost on a round trip and
	 * starts out false.
	 */
	public boolean flag =false;
	

	/**
	 * Returns null if a put throws JSONException. count and time are stored as numbers and isNew
	 * as a boolean.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		String result = null;
		try {
			obj.put("fromId", fromId);
			obj.put("fromUserImg", fromUserImg);
			obj.put("feedsId", feedsId);
			obj.put("fromUserName", fromUserName);
			obj.put("feedsImage", feedsImage);
			obj.put("feedsContent", feedsContent);
			obj.put("time", time);
			obj.put("count", count);
			obj.put("isNew", isNew);
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * json转对象
	 */
	public static GreatImInfo fromJson(long id, String json) {
		GreatImInfo obj = null;
		try {
			JSONObject jsonobj = new JSONObject(json);
			obj = new GreatImInfo();
			obj.fromId = jsonobj.getString("fromId");
			obj.fromUserImg = jsonobj.getString("fromUserImg");
			obj.feedsId = jsonobj.getString("feedsId");
			obj.fromUserName = jsonobj.getString("fromUserName");
			obj.feedsImage = jsonobj.getString("feedsImage");
			obj.feedsContent = jsonobj.getString("feedsContent");
			obj.time = jsonobj.getLong("time");
			obj.count = jsonobj.getInt("count");
			obj.isNew = jsonobj.getBoolean("isNew");
			obj.ownerId = id;
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	public interface GreatImageListener {
		public void onImageLoaded(int position, int subPosition, String path);
		public void onFeedsImageLoaded(int position, int subPosition, String path);
	}
	public int position = 0; 
	public int subPosition = 0; 
	public int feedsPosition = 0; 
	public int feedsSubPosition = 0; 
	public GreatImageListener listener = null;
	public long ownerId = -1;
	private long downloadId = -1;
	private long feedsDownloadId = -1;
	
    /**
     * Returns the URL only for a file already stored. A started download returns null, and its
     * task id is kept in downloadId for onDownloadComplete.
     */
    public String loadImage(int position, int subPosition) {
    	String resultUrl = null;
    	this.position = position;
    	this.subPosition = subPosition;
    	NetFileManager storageManager = AppManager.getInstance().getStorageManager();
    	NetFileManager.NetFileResult result = storageManager.getNetFile(fromUserImg, "png", 10, this);
    	Log.i("GreatImInfo", "start getNewsItemPic url:"+fromUserImg+"index:"+position);
		if(result.taskId != -1 && result.path == null){
			Log.i("GreatImInfo", "start download url:"+fromUserImg+" index:"+result.taskId);
			downloadId = result.taskId; 
		} else if(result.taskId == -1 && result.path != null){
			resultUrl = "file://" + result.path;
			Log.i("GreatImInfo", "load localfile url:" + fromUserImg + "file:" + resultUrl);
		} else {
			Log.i("GreatImInfo", "else result url:"+fromUserImg);
		}
		return resultUrl;
    }

    /**
     * Tracks the feed image separately from the avatar, so both downloads can be pending at once.
     * Calling it again replaces the earlier feed request.
     */
    public String loadFeedsImage(int feedsPosition, int feedsSubPosition) {
    	String resultUrl = null;
    	this.feedsPosition = feedsPosition;
    	this.feedsSubPosition = feedsSubPosition;
    	NetFileManager storageManager = AppManager.getInstance().getStorageManager();
    	NetFileManager.NetFileResult result = storageManager.getNetFile(feedsImage, "png", 10, this);
    	Log.i("GreatImInfo", "start getFollowFeedsPic url:"+feedsImage+"index:"+feedsPosition);
		if(result.taskId != -1 && result.path == null){
			Log.i("GreatImInfo", "start download url:"+feedsImage+" index:"+result.taskId);
			feedsDownloadId = result.taskId; 
		} else if(result.taskId == -1 && result.path != null){
			resultUrl = "file://" + result.path;
			Log.i("GreatImInfo", "load localfile url:" + feedsImage + "file:" + resultUrl);
		} else {
			Log.i("GreatImInfo", "else result url:"+feedsImage);
		}
		return resultUrl;
    }
	@Override
	public void onDownloadComplete(long taskId, String url, String path) {
		// The avatar id wins if both ids are equal. Unknown ids and a null listener discard the
		// result without a retry.
		if (taskId == downloadId) {
			if(listener == null) {
				Log.i("GreatImInfo", "OnNetFileCompleted adapter null");
			} else {
				String resultPath = "file://" + path;
				Log.i("GreatImInfo", "load localfile url:" + fromUserImg + "file:" + resultPath);
				listener.onImageLoaded(position, subPosition, resultPath);
			}
		} else if (taskId == feedsDownloadId) {
			if(listener == null) {
				Log.i("GreatImInfo", "OnNetFileCompleted adapter null");
			} else {
				String resultPath = "file://" + path;
				Log.i("GreatImInfo", "load localfile url:" + feedsImage + "file:" + resultPath);
				listener.onFeedsImageLoaded(feedsPosition, feedsSubPosition, resultPath);
			}
		}
	}

	@Override
	public void onDownloadError(long taskId, String url, int code) {
	}

}
