package com.fenvotro.discovery;

import android.util.Log;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedsDetailInfo implements DownloadCallback,Serializable{
	public long newsId = -1;
	public String title = "";
	public String content = "";
    public int type = 0;
	public int	count = 0;
	/**
	 * Unix time in seconds, since getRelativeTime compares it with the current milliseconds
	 * divided by 1000.
	 */
	public long time = 0;   //发布时间
	public String lastName = null;
	public String firstName = null;
	public String middleName = null;
    public long ownerId = -1;
    public String thumbUrl = "";
	public String coverUrl = "";
	public String picUrl = "";
	public int	rank = -1;
	public int picIndex = 0;
	public int picSlot = 0;
    /**
     * Receives finished downloads; when it is null, the result is only logged and dropped.
     */
    public PicLoadListener listener = null;
	private long picTaskId = -1;
	private long coverTaskId = -1;
	/**
	 * coverIndex and coverSlot are transient, so a deserialized copy starts with 0 for both.
	 */
	private transient int coverIndex = 0;
	private transient int coverSlot = 0;

    //获取我们想要显示的时间格式,
    public String getRelativeTime(){
        Date date = new Date();
        long now = date.getTime()/1000;
        // Example: a difference of 59 s gives "刚刚", 3599 s gives "59分钟前", 7200 s gives "2小时前" and
        // 2591999 s gives "29天前"; from 30 days on, the absolute date is shown. A post time in the
        // future gives a negative difference and also yields "刚刚".
        long time_subtract = now - this.time;
        if (time_subtract  < 60){
            return "刚刚";
        }else if (time_subtract >=60 && time_subtract<3600){
            return time_subtract/60 + "分钟前";
        }else if (time_subtract >=3600 && time_subtract<86400){
            return time_subtract/3600+ "小时前";
        }else if (time_subtract >=86400 && time_subtract<2592000){
            return time_subtract/86400 + "天前";
        }else{
            // Formats with the device's default time zone and locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date postDate = new Date(this.time * 1000);
            return formatter.format(postDate);
        }
    }
    //获取用户显示的名字,
    public String getDisplayName(){
        String ownerName = "";
        boolean add_line = false;
        // Each part is skipped when it is null, empty, the placeholder "未获取" or the literal text
        // "null". The kept parts are joined with "." in first, middle, last order, so first "A"
        // and last "B" with no middle give "A.B", and skipping every part gives "".
        if (firstName != null && firstName.length() != 0 && !firstName.equals("未获取") && !firstName.equals("null"))
        {
            ownerName += firstName;
            add_line = true;
        }
        if (middleName != null && middleName.length() != 0 && !middleName.equals("未获取") && !middleName.equals("null"))
        {
            if(add_line)
            {
                ownerName += "."+ middleName;
            }
            else
            {
                ownerName += middleName;
                add_line = true;
            }
        }
        if (lastName != null && lastName.length() != 0 && !lastName.equals("未获取") && !lastName.equals("null"))
        {
            if(add_line)
            {
                ownerName += "."+lastName;
            }
            else
            {
                ownerName += lastName;
            }
        }
        return ownerName;
    }
	public String loadPic(int index,int slot) {
        // Saved for the completion callback; a later call overwrites them, so the callback reports
        // the most recent load's index and slot.
        picIndex = index;
        picSlot = slot;
		NetFileManager manager = AppManager.getInstance().getStorageManager();
		// There are three outcomes. A task id with no path means a download has started, and its
		// id is kept for onDownloadComplete. A path with id -1 means a local copy exists, and its
		// URL is returned now. Anything else is only logged, and null is returned.
		NetFileManager.NetFileResult netfile = manager.getNetFile(picUrl, "png", 10, this);
        Log.i("FeedsDetailInfo", "start getNewsItemPic url:"+picUrl+"index:"+index);
		if (netfile.taskId != -1 && netfile.path == null) {
			Log.i("FeedsDetailInfo", "start download url:"+picUrl+" index:"+netfile.taskId);
			picTaskId = netfile.taskId;
		} else if (netfile.taskId == -1 && netfile.path != null) {
			String url = "file://"+netfile.path;
			Log.i("FeedsDetailInfo", "load localfile url:"+picUrl+"file:"+url);
			return url;
		} else {
			Log.i("FeedsDetailInfo", "else result url:"+picUrl);
		}
		return null;
	}
	public String loadCoverPic(int index,int slot) {
		// The cover keeps its own index and slot, apart from picIndex and picSlot used by loadPic.
		coverIndex = index;
		coverSlot=slot;
		NetFileManager manager = AppManager.getInstance().getStorageManager();
		NetFileManager.NetFileResult netfile = manager.getNetFile(coverUrl, "png", 10, this);
        Log.i("FeedsDetailInfo", "start getNewsItemPic url:"+coverUrl+"index:"+index);
		if (netfile.taskId != -1 && netfile.path == null) {
			Log.i("FeedsDetailInfo", "start download url:"+coverUrl+" index:"+netfile.taskId);
			coverTaskId = netfile.taskId;
		} else if (netfile.taskId == -1 && netfile.path != null) {
			String url = "file://"+netfile.path;
			Log.i("FeedsDetailInfo", "load localfile url:"+coverUrl+"file:"+url);
			return url;
		} else {
			Log.i("FeedsDetailInfo", "else result url:"+coverUrl);
		}
		return null;
	}
	@Override
	public void onDownloadComplete(long taskId, String url, String path) {
		Log.i("imagedebug", "oncompled index:"+taskId+" mIndex:"+picIndex);
		// The picture id is checked first; an id that matches neither stored task is ignored.
		if( taskId == picTaskId) {
			if (listener == null) {
				Log.i("FeedsDetailInfo", "OnNetFileCompleted adapter null");
			} else {
				String new_url = "file://"+path;
				Log.i("FeedsDetailInfo", "load localfile url:"+picUrl+"file:"+new_url);
                listener.onPicLoaded(picIndex,picSlot,new_url);
			}
		} else if ( taskId == coverTaskId) {
			if (listener == null) {
				Log.i("FeedsDetailInfo", "OnNetFileCompleted adapter null");
			} else {
				String new_url = "file://"+path;
				Log.i("FeedsDetailInfo", "load localfile file:"+new_url);
				listener.onCoverLoaded(coverIndex, coverSlot, new_url);
			}
		}
	}
	@Override
	public void onDownloadError(long taskId, String url, int errorCode) {
		// Failures are only logged, and the listener is not told.
		Log.i("FeedsDetailInfo",  "OnNetFileError:"+url+" errorcode:"+errorCode);
	}
	
}
