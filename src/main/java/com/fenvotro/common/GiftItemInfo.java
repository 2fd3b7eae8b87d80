package com.fenvotro.common;

import android.util.Log;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;

public class GiftItemInfo implements DownloadCallback {

    public String imageUrl = null;
    public String name = null;
    /**
     * Seconds until the gift can be claimed, as GiftAdapter and ScoreManager read it: 0 means
     * claimable now, and a negative value means already claimed.
     */
    public int remainingTime = -1;
    public int scoreRequired = 0;
    /**
     * Index into the adapter's ScoreManager, set only for gifts with scoreRequired 1; -1 means no
     * score button is shown.
     */
    public int scoreIndex = -1;
    public int slotIndex = 0;
    public int groupIndex = 0;
    public int itemIndex = 0;
    public GiftAdapter adapter = null;

    private long downloadId = -1;

    public String loadImage(int slotIndex, int groupIndex, int itemIndex, GiftAdapter adapter) {

        this.slotIndex = slotIndex;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.adapter = adapter;

        String localPath = null;
        NetFileManager.NetFileResult result =
                AppManager.getInstance().getStorageManager().getNetFile(
                        imageUrl,
                        "png",
                        10,
                        this);

        Log.i("GiftOneItemInfo", "start getNewsItemPic url:" + imageUrl + "index:" + slotIndex);

        if (result.taskId != -1 && result.path == null) {
            //下载
            Log.i("GiftOneItemInfo", "start download url:" + imageUrl + " index:" + result.taskId);
            downloadId = result.taskId;
        } else if (result.taskId == -1 && result.path != null) {
            //直接使用
            localPath = "file://" + result.path;
            Log.i("GiftOneItemInfo", "load localfile url:" + imageUrl + "file:" + localPath);
        } else {
            Log.i("GiftOneItemInfo", "else result url:" + imageUrl);
        }

        return localPath;
    }

    @Override
    public void onDownloadComplete(long taskId, String url, String filePath) {
        if (taskId == downloadId) {
            if(this.adapter == null) {
                Log.i("GiftOneItemInfo", "OnNetFileCompleted adapter null");
            } else {
                String localPath = "file://" + filePath;
                Log.i("GiftOneItemInfo", "load localfile url:" + imageUrl + "file:" + localPath);
                this.adapter.updateItemImage(slotIndex, groupIndex, itemIndex, localPath);
            }
        }
    }

    @Override
    public void onDownloadError(long taskId, String url, int error) {

    }
}
