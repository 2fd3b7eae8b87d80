package com.fenvotro.common;

import android.util.Log;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;

public class FocusViewItemInfo extends JumpClickListener implements DownloadCallback {

    /**
     * Index and listener from the most recent loadItemPicture call. Each call overwrites both, so
     * a pending download reports to whichever caller came last.
     */
    private int pictureIndex = -1;
    private PictureReadyListener listener = null;

    public enum FocusItemType {
        FocusItemType_image_webview
    }

    public FocusItemType type = FocusItemType.FocusItemType_image_webview;
    public long itemId = 0;
    public String thumbnailUrl = null;
    public String url = null;
    public String label = null;

    public interface PictureReadyListener {
        public void onPictureReady(int index, String picturePath);
    }

    @Override
    public void onDownloadComplete(long taskId, String url, String filePath) {
        // Forwards every completed download, whatever its taskId, as long as a listener has been
        // set.
        if (listener != null) {
            Log.i("FocusViewItemInfo", "updateItemImage url:" + url + "path:" + filePath);
            String localPath = "file://" + filePath;
            listener.onPictureReady(pictureIndex, localPath);
        }
    }

    @Override
    public void onDownloadError(long taskId, String url, int error) {

    }

    public String loadItemPicture(int index, PictureReadyListener listener) {

        this.pictureIndex = index;
        this.listener = listener;

        String localPath = null;
        NetFileManager.NetFileResult result =
                AppManager.getInstance().getStorageManager().getNetFile(
                        url,
                        "png",
                        10,
                        this);

        Log.i("FocusViewItemInfo", "start getNewsItemPic url:" + url + "index:" + index);

        if (result.taskId != -1 && result.path == null) {
            //下载
            Log.i("FocusViewItemInfo", "start download url:" + url + " index:" + result.taskId);
        } else if (result.taskId == -1 && result.path != null) {
            //直接使用
            localPath = "file://" + result.path;
            Log.i("FocusViewItemInfo", "load localfile url:" + url + "file:" + localPath);
        }
        else {
            Log.i("FocusViewItemInfo", "else result url:" + url);
        }

        return localPath;

    }
}
