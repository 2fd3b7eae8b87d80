package com.fenvotro.yuezan;

import android.util.Log;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.DownloadCallback;
import com.fenvotro.core.NetFileManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NearPeopleItem implements DownloadCallback {
	
	
	public	String	userId = null;
	public	String	name = null;
	public	String	signature = null;
	public	String	headImageUrl = null;
	public	String	remark = null;
	public	double	distance = 0.0;
	
	public	String	sex = null;
	
	/**
	 * Must be set for download results to reach the list; while it is null, a finished download is
	 * ignored.
	 */
	public	NearPeopleAdapter	itemAdapter = null;
	
	public	boolean		detailLoaded = false;
	
	public	String		mobileNameRaw = null;
	public	String		mobileName = null;
	public	Date		timeStamp = null;
	
	public	ArrayList<String>	tags = null;
	
	/**
	 * Row position and id from the latest loadHeadPic call; a download that finishes later
	 * refreshes that row.
	 */
	private int itemPosition = 0;
	private int itemIndex = 0;
	

	
	public String	loadHeadPic(int position,int id)
	{
		String uri = null;
		
		itemPosition = position;
		itemIndex = id;
		
		String	widthHeightUrl =  headImageUrl +"@100h_100w_1e_1c";
		// A task id with no path means a download has begun, and null is returned for now; a path
		// with id -1 is a cached file; any other combination also returns null.
		NetFileManager.NetFileResult fileUrl  = AppManager.getInstance().getStorageManager().getNetFile(headImageUrl, "png", 10, this);
		
		Log.i("SNSNearPeopleItem", "start getItemHeadPic url:"+headImageUrl);
	
		//异步请求网络内容
		if(fileUrl.taskId!=-1&&fileUrl.path==null)
		{
			//开始网络请求
			Log.i("SNSNearPeopleItem", "start download url:"+headImageUrl+" index:"+fileUrl.taskId);
		}
		else if(fileUrl.taskId==-1 && fileUrl.path!=null)
		{
			uri = "file://"+fileUrl.path;
			Log.i("SNSNearPeopleItem", "load localfile url:"+headImageUrl+"file:"+uri);
		}
		else
		{
			Log.i("SNSBeautyItem", "else result url:"+headImageUrl);
		}
		
		return uri;
	}
	
	

	@Override
	public void onDownloadComplete(long taskId, String url, String filePath) {
		//设置imageview
		
		if(itemAdapter==null)
		{
			Log.i("SNSNearPeopleItem", "OnNetFileCompleted adapter null");
			return;
		}
		else
		{	
			String uri = "file://"+filePath;
			Log.i("SNSNearPeopleItem", "load localfile url:"+url+"file:"+uri);
			itemAdapter.refreshImage(itemPosition, itemIndex, uri);
		}

	}

	@Override
	public void onDownloadError(long taskId, String url, int errcode) {

	}
	
	
	/**
	 * timeStamp must be set. The age is bucketed: under 60 s gives 刚刚, under an hour gives
	 * minutes, under a day hours, under 30 days days, and anything older a yyyy-MM-dd date; e.g.
	 * 7300 s gives 7300/3600 = 2, shown as 2小时前.
	 */
	public String	getRelativeTime()
	{
		long	now_sec = (new Date()).getTime()/1000;
		long	old_sec = timeStamp.getTime()/1000;
		
		String retStr = null;
		
		long	diff_sec = now_sec - old_sec;
		
		
		
		if(diff_sec < 60)
		{
			retStr = "刚刚";
		}
		else if(diff_sec >= 60 &&diff_sec <3600
				)
		{
			long	minute = diff_sec/60;
			retStr = new String(minute+"分钟前");
		}
		else if(diff_sec >= 3600 && diff_sec < 3600*24)
		{
			long hour  = diff_sec/3600;
			retStr = new String(hour+"小时前");
		}
		else  if(diff_sec >= (3600*24) && diff_sec < 86400*30)
		{
			long day = diff_sec/(86400);
			retStr = new String(day+"天前");
		}		
		else
		{
			SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd");  
			
			String   dateStr   =   sdf.format(timeStamp);
			
			retStr = dateStr;
		}
		
		return retStr;
		
		
	}
	

}
