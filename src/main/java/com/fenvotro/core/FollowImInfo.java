/*
 * Holds a sender's id, name and avatar, a referenced feed's id, image and text, a timestamp, a
 * message string, a new flag and an optional followToStr, and round-trips them through a JSON
 * string. It has two independent image slots: loadImage fetches the avatar and loadFeedsImage
 * fetches the feed image, and each keeps its own position pair and download task id.
 * onDownloadComplete matches a finished task against those ids and calls the matching listener
 * method with the stored positions. The listener must be assigned before a download finishes to
 * receive it.
 */
package com.fenvotro.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowImInfo implements DownloadCallback {
	public String fromId = null;
	public String fromUserImg = null;
	public String feedsId = null;
	public String followString = null;
	public String fromUserName = null;
	public boolean isNew = false;
	public String feedsImage = null;
	public String feedsContent = null;
	public long time = 0;
	public String followToStr = null;

	/**
	 * followToStr is the only optional key. It is written only when non-null, so a null value
	 * leaves it out of the string. A JSONException yields null.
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
			obj.put("followString", followString);
			obj.put("isNew", isNew);
			if(followToStr != null) {
				obj.put("followToStr", followToStr);
			}
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * json转对象
	 */
	public static FollowImInfo fromJson(long id, String json) {
		FollowImInfo obj = null;
		try {
			JSONObject jsonobj = new JSONObject(json);
			obj = new FollowImInfo();
			obj.fromId = jsonobj.getString("fromId");
			obj.fromUserImg = jsonobj.getString("fromUserImg");
			obj.feedsId = jsonobj.getString("feedsId");
			obj.fromUserName = jsonobj.getString("fromUserName");
			obj.feedsImage = jsonobj.getString("feedsImage");
			obj.feedsContent = jsonobj.getString("feedsContent");
			obj.time = jsonobj.getLong("time");
			obj.followString = jsonobj.getString("followString");
			obj.isNew = jsonobj.getBoolean("isNew");
			obj.ownerId = id;
			if(jsonobj.has("followToStr")) {
				obj.followToStr = jsonobj.getString("followToStr");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	public interface FollowImageListener {
		public void onImageLoaded(int position, int subPosition, String path);
		public void onFeedsImageLoaded(int position, int subPosition, String path);
	}
	public int position = 0; 
	public int subPosition = 0; 
	public int feedsPosition = 0; 
	public int feedsSubPosition = 0; 
	public FollowImageListener listener = null;
	public long ownerId = -1;
	private long downloadId = -1;
	private long feedsDownloadId = -1;
	
    public String loadImage(int position, int subPosition) {
    	String resultUrl = null;
    	this.position = position;
    	this.subPosition = subPosition;
    	NetFileManager storageManager = AppManager.getInstance().getStorageManager();
    	NetFileManager.NetFileResult result = storageManager.getNetFile(fromUserImg, "png", 10,this);
    	Log.i("FollowImInfo", "start getNewsItemPic url:"+fromUserImg+"index:"+position);
		if(result.taskId != -1 && result.path == null){
			Log.i("FollowImInfo", "start download url:"+fromUserImg+" index:"+result.taskId);
			downloadId = result.taskId; 
		} else if(result.taskId == -1 && result.path != null){
			resultUrl = "file://" + result.path;
			Log.i("FollowImInfo", "load localfile url:" + fromUserImg + "file:" + resultUrl);
		} else {
			Log.i("FollowImInfo", "else result url:"+fromUserImg);
		}
		return resultUrl;
    }

    /**
     * Uses feedsPosition, feedsSubPosition and feedsDownloadId, so a pending avatar download is
     * not overwritten. A second call here does replace the earlier feed request.
     */
    public String loadFeedsImage(int feedsPosition, int feedsSubPosition) {
    	String resultUrl = null;
    	this.feedsPosition = feedsPosition;
    	this.feedsSubPosition = feedsSubPosition;
    	NetFileManager storageManager = AppManager.getInstance().getStorageManager();
    	NetFileManager.NetFileResult result = storageManager.getNetFile(feedsImage, "png", 10, this);
    	Log.i("FollowImInfo", "start getFollowFeedsPic url:"+feedsImage+"index:"+feedsPosition);
		if(result.taskId != -1 && result.path == null){
			Log.i("FollowImInfo", "start download url:"+feedsImage+" index:"+result.taskId);
			feedsDownloadId = result.taskId; 
		} else if(result.taskId == -1 && result.path != null){
			resultUrl = "file://" + result.path;
			Log.i("FollowImInfo", "load localfile url:" + feedsImage + "file:" + resultUrl);
		} else {
			Log.i("FollowImInfo", "else result url:"+feedsImage);
		}
		return resultUrl;
    }
	@Override
	public void onDownloadComplete(long taskId, String url, String path) {
		// The avatar id is checked first, so if both ids were equal only onImageLoaded would fire.
		// Unmatched task ids and a null listener drop the result.
		if (taskId == downloadId) {
			if(listener == null) {
				Log.i("FollowImInfo", "OnNetFileCompleted adapter null");
			} else {
				String resultPath = "file://" + path;
				Log.i("FollowImInfo", "load localfile url:" + fromUserImg + "file:" + resultPath);
				listener.onImageLoaded(position, subPosition, resultPath);
			}
		} else if (taskId == feedsDownloadId) {
			if(listener == null) {
				Log.i("FollowImInfo", "OnNetFileCompleted adapter null");
			} else {
				String resultPath = "file://" + path;
				Log.i("FollowImInfo", "load localfile url:" + feedsImage + "file:" + resultPath);
				listener.onFeedsImageLoaded(feedsPosition, feedsSubPosition, resultPath);
			}
		}
	}

	@Override
	public void onDownloadError(long taskId, String url, int code) {
	}
}
