package com.fenvotro.yuezan;

import android.util.Log;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;

public class ToolItem implements DownloadCallback {

	public String name = null;
    public String iconUrl = null;
	public String apiUrl = null;
	public int itemIndex = 0;
	public int listPosition = 0;
	public int requestVersion = 0;
	public ToolsAdapter adapter = null;
	
	public String loadIcon(int position, int itemIndex, int version) {
		String iconEntry = null;
		// These fields are overwritten on every call, so a pending download's result goes to the
		// row, slot and version of the latest loadIcon call.
		listPosition = position;
		this.itemIndex = itemIndex;
		requestVersion = version;
		NetFileManager.NetFileResult result = AppManager.getInstance().getStorageManager().getNetFile(iconUrl, "png", 10, this);
		Log.i("ToolsItem", "start getNewsItemPic url:" + iconUrl + "index:" + itemIndex);
		if(result.taskId != -1 && result.path == null)
		{
			Log.i("ToolsItem", "start download url:" + iconUrl + " index:" + result.taskId);
		}
		else if(result.taskId == -1 && result.path != null)
		{
			iconEntry = "file://" + result.path;
			Log.i("ToolsItem", "load localfile url:" + iconUrl + "file:" + iconEntry);
		}
		else
		{
			Log.i("ToolsItem", "else result url:" + iconUrl);
		}
		return iconEntry;
	}

	@Override
	public void onDownloadComplete(long taskIndex, String url, String localPath) {
		// Without an adapter the finished download is only logged, and no view is updated.
		if(adapter == null) {
			Log.i("ToolsItem", "OnNetFileCompleted adapter null");
		}
		else {
			String iconEntry = "file://" + localPath;
			Log.i("ToolsItem", "load localfile url:" + iconUrl + "file:" + iconEntry);
			adapter.updateItemIcon(listPosition, itemIndex, requestVersion, iconEntry);
		}		
	}

	@Override
	public void onDownloadError(long taskId, String url, int isCancelled) {
		
	}
	
}
