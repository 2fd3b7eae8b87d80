/*
 * Parses one JSON content string into either a group of focus pictures (index 0) or a normal news
 * entry, and supplies the adapter with local image paths, starting downloads through the storage
 * manager when images are missing. getNewsPicUrl and getFocusPicUrls record the adapter position.
 * When a download finishes, onDownloadComplete reports the file to adapterCallback at that
 * position. pendingDownloads maps download task ids to focus picture indexes so that completions
 * fill the right slot. Parsing also updates the shared praised-news map.
 */
package com.fenvotro.yuezan;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager.NetFileResult;

public class NewsListItem implements DownloadCallback
{
	public enum ItemType
	{
		None,
		Focus_Pics,
		Normal_news
	}

	public ItemType type;
	
	public String title = null;
	public String intro = null;
	public String url = null;
    public String createdAt = null;
    public String snapshot = null;
    
    public int classId = 0;
	public int extraCount = 0;
	public int extraValue = 0;
	/**
	 * The news id. 0 selects focus-picture parsing; any other value forms the view url and is the
	 * key in the praised map.
	 */
	private int focusIndex = -1;
	private String focusJson = null;
	
	public int adapterPosition = 0;
	public int adapterSubPosition = 0;
	public NewsListView adapterCallback = null;
	
	private List<ProfileData> focusPics = null;
	/**
	 * Download task id mapped to a focus picture index; filled by getFocusPicUrls and read when a
	 * download completes.
	 */
	private LongSparseArray<Integer> pendingDownloads = null;
   
	public NewsListItem(int index, String focusjs, NewsListView adapter)
	{
		focusIndex = index;
		focusJson = focusjs;
		adapterCallback = adapter;
		
		parseContent();
		
	}
	
	public String getNewsPicUrl(int adapterPos, int adapterSubPos)
	{
		String result = null;

		if (type == ItemType.Normal_news)
		{
			adapterPosition = adapterPos;
			adapterSubPosition = adapterSubPos;
			NetFileResult fileResult = AppManager.getInstance().getStorageManager().getNetFile(
					snapshot, "png", 10, this);
			Log.i("NewsListItem", "start getNewsItemPic url:" 
					+ snapshot + "index:" + adapterPos);
			// A task id other than -1 with no path means a download has started; a task id of -1
			// with a path means the file is already stored.
			if (fileResult.taskId != -1
					&& fileResult.path == null)
			{
				//need download
				Log.i("NewsListItem", "start download url:" 
						+ snapshot + " index:" + fileResult.taskId);
			}
			else if (fileResult.taskId == -1
					&& fileResult.path != null)
			{
				//need load image
				String filepath = "file://" + fileResult.path;
				Log.i("NewsListItem", "load localfile url:" 
						+ snapshot + "file:" + filepath);
				result = filepath;
			}
			else
			{
				//need load default
				Log.i("NewsListItem", "else result url:" 
						+ snapshot);
			}
		}

		return result;
	}
	
	
	private void parseContent()
	{
		// Each focus_list entry is stored in ProfileData as follows: id in nickname, snapshot in
		// birthday, title in sign, uri in imageUrl. getFocusPicUrls downloads from birthday.
		if (focusIndex == 0)
		{
			Log.i("NewsListItem", "focuspics json" + focusJson);
			focusPics = new ArrayList<ProfileData>();

			JSONObject list = null;
			try {
				list = new JSONObject(focusJson);
				JSONArray JSONPicUrls = list.getJSONArray("focus_list");
				for (int i = 0; i < JSONPicUrls.length(); i++) {

					JSONObject jsonitem = (JSONObject) JSONPicUrls.get(i);

					ProfileData profile = new ProfileData();
					profile.nickname = jsonitem.getString("id");
					profile.birthday = jsonitem.getString("snapshot");
					profile.sign = jsonitem.getString("title");
					profile.imageUrl = jsonitem.getString("uri");
					focusPics.add(profile);
				}
				// Any missing field rejects the whole item and leaves type None, so the getters
				// return 0 or null.
				type = ItemType.Focus_Pics;
			} catch (JSONException e) {
				e.printStackTrace();
				type = ItemType.None;
				return;
			}
		}
		else
		{
			JSONObject list = null;
			try {
				list = new JSONObject(focusJson);
				
				title = list.getString("title");
				intro = list.getString("intro");
				url = "http://api.app.example/news/view/" + focusIndex;
				createdAt = list.getString("created_at");
				snapshot = list.getString("snapshot");
				classId = list.getInt("class");
				type = ItemType.Normal_news;
				boolean praise = false;
				// praise is optional. A missing value counts as false and removes this id from the
				// praised map.
				try
				{
					praise = list.getBoolean("praise");
				}
				catch(JSONException je)
				{
					//nothing
				}
				Log.i("MapNewsGreateList", "mMapNewsGreateList praise:" + praise);	
					if(praise)
					{
						AppManager.getInstance().getUserDbHelper().praisedNewsMap.put(focusIndex, 1);
					}
					else
					{
						AppManager.getInstance().getUserDbHelper().praisedNewsMap.remove(focusIndex);
					}
					
					Log.i("MapNewsGreateList", "mMapNewsGreateList size:" + AppManager.getInstance().getUserDbHelper().praisedNewsMap.size());				
			} catch (JSONException e) {
				e.printStackTrace();
				type = ItemType.None;
				return;
			}
		}
	}
	
	/**
	 * The position fields hold the most recent request, so a completion is reported to the row
	 * that last asked for this item. For focus pictures, pendingDownloads supplies the picture
	 * slot.
	 */
	@Override
	public void onDownloadComplete(long downloadId, String url, String localPath)
	{
		if (type == ItemType.Normal_news)
		{
			if (adapterCallback == null)
			{
				Log.i("NewsListItem", "OnNetFileCompleted adapter null");
			}
			else
			{
				String filepath = "file://" + localPath;
				Log.i("NewsListItem", "load localfile url:" 
						+ snapshot + "file:" + filepath);
				adapterCallback.showMessage(adapterPosition, adapterSubPosition, filepath);
			}
		}
		else if (type == ItemType.Focus_Pics)
		{
			if (adapterCallback == null)
			{
				Log.i("NewsListItem", "OnNetFileCompleted adapter null");
			}
			else
			{
				String filepath = "file://" + localPath;
				Log.i("NewsListItem", "load localfile file:" + filepath);
				adapterCallback.reportResult(adapterPosition, adapterSubPosition, 
						pendingDownloads.get(downloadId), filepath);
			}
		}
	}

	@Override
	public void onDownloadError(long downloadId, String url, int errorCode)
	{

	}
	
	public int getFocusPicCount()
	{
		if (type == ItemType.Focus_Pics && focusPics != null)
		{
			return focusPics.size();
		}

		return 0;
	}

	public List<ProfileData> getFocusPics()
	{
		if (type == ItemType.Focus_Pics && focusPics != null)
		{
			return focusPics;
		}

		return null;
	}
	
	public ArrayList<String> getFocusPicUrls(int adapterPos, int adapterSubPos)
	{
		if (type == ItemType.Focus_Pics && focusPics != null)
		{
			// Created lazily and kept across calls, so downloads started by earlier requests can
			// still be mapped.
			if (pendingDownloads == null)
			{
				pendingDownloads = new LongSparseArray<Integer>();
			}
			ArrayList<String> filepaths = new ArrayList<String>();
			adapterPosition = adapterPos;
			adapterSubPosition = adapterSubPos;
			for (int i = 0; i < focusPics.size(); i++)
			{
				ProfileData data = focusPics.get(i);
				NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(
						data.birthday, "png", 10, this);
				Log.i("NewsListItem", "start getNewsItemPic url:" 
						+ data.birthday + "index:" + adapterPos);
				if (result.taskId != -1
						&& result.path == null)
				{
					//need download
					Log.i("NewsListItem", "start download url:" 
							+ data.birthday + " index:" + result.taskId);
					pendingDownloads.append(result.taskId, i);
					filepaths.add("default");
				}
				else if (result.taskId == -1
						&& result.path != null)
				{
					//need load image
					String filepath = "file://" + result.path;
					Log.i("NewsListItem", "load localfile url:" 
							+ data.birthday + "file:" + filepath);
					filepaths.add(filepath);
				}
				else
				{
					//need load default
					Log.i("NewsListItem", "else result url:" 
							+ data.birthday);
					filepaths.add("default");
				}
			}
			return filepaths;
		}

		return null;
	}
}
