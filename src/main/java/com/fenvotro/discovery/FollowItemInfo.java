package com.fenvotro.discovery;

import android.util.Log;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;

public class FollowItemInfo implements DownloadCallback {
    /**
     * Defaults to title; FollowItemList.addItem files only content-type entries into contentItems.
     */
    public FollowItemList.FollowItemType type = FollowItemList.FollowItemType.followitem_type_title;
    public String title ="";
    public long itemId = -1;
    public String summary = "";
    public int likeCount = 0;
    public String authorName = "";
    public long createTime = -1;
    public long updateTime = -1;
    public String nickname = "";
    public String picUrl = "";
    public String avatarUrl = "";
    public long picTaskId = -1;
    public String imageUrl = "";
    public boolean liked = false;
    public int picIndex = 0;
    public int picSlot = 0;
    public FeedsDetailListAdapter adapter = null;

    /**
     * Id of the latest download started by loadPic, -1 before any; onDownloadComplete ignores
     * other ids.
     */
    private long downloadTaskId = -1;
    public String loadPic(int index,int slot) {
        // Saved for the completion callback; a later call overwrites them.
        picIndex = index;
        picSlot = slot;
        NetFileManager manager = AppManager.getInstance().getStorageManager();
        NetFileManager.NetFileResult netfile = manager.getNetFile(picUrl, "png", 10, this);
        Log.i("FeedsFollowItemInfo", "start getNewsItemPic url:"+picUrl+"index:"+index);
        if (netfile.taskId != -1 && netfile.path == null) {
            Log.i("FeedsFollowItemInfo", "start download url:"+picUrl+" index:"+netfile.taskId);
            downloadTaskId = netfile.taskId;
        } else if (netfile.taskId == -1 && netfile.path != null) {
            String url = "file://"+netfile.path;
            Log.i("FeedsFollowItemInfo", "load localfile url:"+picUrl+"file:"+url);
            return url;
        } else {
            Log.i("FeedsFollowItemInfo", "else result url:"+picUrl);
        }
        return null;
    }
    @Override
    public void onDownloadComplete(long taskId, String url, String path) {
        if( taskId == downloadTaskId)
        {
            // Without an adapter, the finished file is only logged and not shown.
            if (adapter == null)
            {
                Log.i("FeedsFollowItemInfo", "OnNetFileCompleted adapter null");
            }
            else
            {
                String new_url = "file://"+path;
                Log.i("FeedsFollowItemInfo", "load localfile url:"+picUrl+"file:"+new_url);
                adapter.updateAvatar(picIndex, picSlot, new_url);
            }
        }
    }

    @Override
    public void onDownloadError(long taskId, String url, int errorCode) {

    }

}
