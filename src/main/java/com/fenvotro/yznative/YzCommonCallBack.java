/*
 * Receives completion and error reports for downloads and HTTP requests, each keyed by a task or
 * request id. It forwards each report to the YzCommonHandler registered for that id in
 * YzCommonNative's maps. Each report is packed into a CallBackData with a message code: 1 download
 * done, 2 download error, 3 HTTP error, 4 HTTP done. YzCommonHandler.handleMessage switches on
 * that code.
 */
package com.fenvotro.yznative;

import android.os.Message;
import android.util.Log;

public class YzCommonCallBack {

	public void OnNativeDownError(long taskid, int errorcode) {
		Log.i("OnDownError", "taskid:" + taskid + " errorcode:" + errorcode);
		Message msg = new Message();
		msg.what = 2;
		CallBackData d = new CallBackData();
		d.taskId = taskid;
		d.errorCode = errorcode;
		msg.obj = d;
		// Handlers registered by downloadTask live in the task map. The entry is removed after
		// sending, so each id is reported at most once. Reports for unknown or already removed ids
		// are dropped.
		YzCommonHandler handler = YzCommonNative.getCommon().getTaskArray().get(taskid);
		
		if (handler!= null) {
			handler.sendMessage(msg);
			YzCommonNative.getCommon().getTaskArray().remove(taskid);
		}
	}

	public void OnNativeDownCompleted(long taskid) {
		Log.i("OnDownCompleted", "taskid:" + taskid);
		Message msg = new Message();
		msg.what = 1;

		CallBackData d = new CallBackData();
		d.taskId = taskid;
		msg.obj = d;
		YzCommonHandler handler = YzCommonNative.getCommon().getTaskArray().get(taskid);
		
		if (handler!= null) {
			handler.sendMessage(msg);
			YzCommonNative.getCommon().getTaskArray().remove(taskid);
		}
		
	}

	public void OnNativeHttpRequestError(long requestid, int errorcode,
			String errorstr) {
		Log.i("OnHttpRequestError", "taskid:" + requestid + " errorcode:"
				+ errorcode + "errorStr:" + errorstr);
		Message msg = new Message();
		msg.what = 3;
		CallBackData d = new CallBackData();
		d.taskId = requestid;
		d.errorCode = errorcode;
		d.errorStr = errorstr;
		msg.obj = d;

		// HTTP results use the separate request map filled by httpPostRequest and httpGetRequest.
		YzCommonHandler handler = YzCommonNative.getCommon().getRequestArray().get(requestid);
		if (handler != null) {
			handler.sendMessage(msg);
			YzCommonNative.getCommon().getRequestArray().remove(requestid);
		}
	}

	public void OnNativeHttpRequestCompleted(long requestid, String buffer) {
		Log.i("OnHttpRequestCompleted", "taskid:" + requestid);
		Message msg = new Message();
		msg.what = 4;
		CallBackData d = new CallBackData();
		d.taskId = requestid;
		d.result = buffer;
		msg.obj = d;
		YzCommonHandler handler = YzCommonNative.getCommon().getRequestArray().get(requestid);

		if (handler!= null) {
			handler.sendMessage(msg);
			YzCommonNative.getCommon().getRequestArray().remove(requestid);
		}
	}

	/**
	 * Carries one report; any field a callback does not set keeps these defaults.
	 */
	class CallBackData {
		long taskId = -1;
		int errorCode = 0;
		String result = null;
		String errorStr = null;
	}
}
