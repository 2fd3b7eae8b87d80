/*
 * Wraps a native library behind a process-wide singleton. initYzCommon creates the native object
 * with a YzCommonCallBack and starts a thread that polls dispatchYzCommonNativeMsg about every 500
 * ms. Downloads and HTTP requests get an id from native code. The caller's YzCommonEvent is
 * wrapped in a YzCommonHandler and stored under that id in taskArray or requestArray, where
 * YzCommonCallBack finds it. One lock serializes dispatch with starting and removing tasks and
 * requests.
 */
package com.fenvotro.yznative;

import android.support.v4.util.LongSparseArray;

import java.util.concurrent.locks.ReentrantLock;

public class YzCommonNative {
	static {
		System.loadLibrary("YZcommon");
	}
	 
	
	/**
	 * Returned by downloadTask, httpPostRequest and httpGetRequest when initialization has not
	 * succeeded.
	 */
	final public static long INVALID_TASKID = -1;
	
	final public int serverError = 99994;
	
	private static final YzCommonNative objRef = new YzCommonNative();
	private YzCommonCallBack mCallback = null;
	
	public boolean mbInitNative = false;
	
	private Thread m_checkthread = null;
	private DispatchLoop m_threadShow = null;
	
	private final ReentrantLock lock = new ReentrantLock();
	
	private LongSparseArray<YzCommonHandler> taskArray = new LongSparseArray<YzCommonHandler>();
	private LongSparseArray<YzCommonHandler> requestArray = new LongSparseArray<YzCommonHandler>();
	
	public class DownloadInfo
    {
        public long  totalsize = 0;
        public long  nowsize = 0;
        public long  filesize = 0;
    };
    
	private YzCommonNative() {
	}
	
	public static YzCommonNative getCommon() {
		return objRef;
	}

	public LongSparseArray<YzCommonHandler> getTaskArray() {
		return taskArray;
	}

	public LongSparseArray<YzCommonHandler> getRequestArray() {
		return requestArray;
	}
	
	/**
	 * Calling again after a success returns true without creating a second native object. On
	 * failure the callback is cleared and mbInitNative stays false, so a later call tries again.
	 */
	public boolean initYzCommon(String serverIP, String defUserToken, boolean debug) {
		boolean bReturn = true;
		if (!mbInitNative) {
			mCallback = new YzCommonCallBack();
			
			// 创建Native对象
			if (createYzCommonNative(mCallback, debug, serverIP, defUserToken)) {
				mbInitNative = true;
				m_threadShow = new DispatchLoop();
				m_checkthread = new Thread(m_threadShow);
				m_checkthread.start();
			} else {
				mCallback = null;
				bReturn = false;
			}
		}
		return bReturn;
	}
	
	/**
	 * Only asks the dispatch loop to stop. Returns false if initialization never succeeded.
	 */
	public boolean uninitYzCommon() {
		boolean bReturn = false;
		if (mbInitNative) {
			m_threadShow.requestStop();
			bReturn = true;
		}
		return bReturn;
	}
	
	private boolean dispatchYzCommonMsg() {
		boolean bReturn = false;
		// Shares the lock with task and request calls, so a dispatch pass cannot run between a
		// native start or removal and the matching map update.
		lock.lock();
		if (mbInitNative) {
			bReturn = dispatchYzCommonNativeMsg();
		}
		lock.unlock();
		return bReturn;
	}
	
	public long downloadTask(String url, String savePath, int priority, YzCommonEvent event) {
		long iReturn = INVALID_TASKID;
		lock.lock();
		YzCommonHandler nativeHandler = new YzCommonHandler(event);
		if (mbInitNative) {
			// The handler is stored under the returned id before the lock is released, so a
			// dispatch pass cannot run before the id is in the map.
			iReturn = downloadTaskNative(url, savePath, priority);
			taskArray.put(iReturn, nativeHandler);
		} 
		lock.unlock();
		return iReturn;
	}
	
	public boolean removeTask(long taskid) {
		boolean bReturn = false;
		lock.lock();
		if (mbInitNative) {
			bReturn = removeTaskNative(taskid);
			taskArray.remove(taskid);
		}
		lock.unlock();
		return bReturn;
	}
	
	public long httpPostRequest(String url, String param, YzCommonEvent event, boolean needEncrypt) {
		long iReturn = INVALID_TASKID;
		lock.lock();
		YzCommonHandler nativeHandler = new YzCommonHandler(event);
		if (mbInitNative) {
			iReturn = httpPostRequestNative(url, param, needEncrypt);
			requestArray.put(iReturn, nativeHandler);
		} 
		lock.unlock();
		return iReturn;
	}
	
	public long httpGetRequest(String url, YzCommonEvent event) {
		long iReturn = INVALID_TASKID;
		lock.lock();
		YzCommonHandler nativeHandler = new YzCommonHandler(event);
		if (mbInitNative) {
			iReturn = httpGetRequestNative(url);
			requestArray.put(iReturn, nativeHandler);
		} 
		lock.unlock();
		return iReturn;
	}
	
	public void removeHttpRequest(long requestid) {
		lock.lock();
		if (mbInitNative) {
			removeHttpRequestNative(requestid);
			requestArray.remove(requestid);
		}
		lock.unlock();
	}
	
	/**
	 * Pause, resume, priority and progress calls go straight to native code without taking the
	 * lock.
	 */
	public void pauseDownload() {
		if (mbInitNative) {
			pauseDownloadNative();
		}
	}
	
	public void resumeDownload() {
		if (mbInitNative) {
			resumeDownloadNative();
		}
	}
	
	private void setTaskPriority(long taskid, int priority) {
		if (mbInitNative) {
			setTaskPriorityNative(taskid, priority);
		}
	}
	
	/**
	 * The native side fills info. Returns false when not initialized.
	 */
	public boolean getTaskProgress(long taskid, DownloadInfo info) {
		boolean bReturn = false;
		if (mbInitNative) {
			bReturn = getTaskProgressNative(taskid, info);
		}
		return bReturn;
	}
	
	public void setUserTokenNative(String userToken) {
		if (mbInitNative) {
			setUserToken(userToken); 
		}
	}
	
	private native boolean createYzCommonNative(YzCommonCallBack calllback, boolean iDebug, String serverIP, String defUserToken);
	
	private native boolean destoryYzCommonNative();
	
	private native boolean dispatchYzCommonNativeMsg();
	
	private native long downloadTaskNative(String url, String savepath, int priority);
	
	private native boolean removeTaskNative(long taskid);
	
	private native boolean removeAllTaskNative();
	
	private native long httpPostRequestNative(String url, String param, boolean needEncrypt);
	
	private native long httpGetRequestNative(String url);
	
	private native void removeHttpRequestNative(long requestid);
	
	private native void pauseDownloadNative();
	
	private native void resumeDownloadNative();
	
	private native void setTaskPriorityNative(long taskid, int priority);
	
	private native boolean getTaskProgressNative(long taskid, DownloadInfo info);
	
	private native void setUserToken(String token);
	
	class DispatchLoop implements Runnable
    { 
    	/**
    	 * Declared volatile so a requestStop made from another thread is seen by the loop.
    	 */
    	private volatile boolean stopRequested = false;
        public void requestStop() { stopRequested = true; }
        
        @Override 
        public void run()
        {	
            // The flag is checked only between passes. After requestStop, the current sleep and
            // dispatch still finish, which takes up to about 500 ms plus one dispatch.
            while(!stopRequested)
            {
               try {
                   Thread.sleep(500);
                   dispatchYzCommonMsg();
               } catch (Exception ex) {
            	   ex.printStackTrace();
                   System.out.println("thread error...");
               }
             }
        }
    };
}
