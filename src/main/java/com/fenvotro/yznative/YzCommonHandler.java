/*
 * Turns a CallBackData message into a call on a YzCommonEvent, choosing the callback by the
 * message code that YzCommonCallBack set.
 */
package com.fenvotro.yznative;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class YzCommonHandler extends Handler {
	
    /**
     * Held weakly so a pending task does not keep its receiver alive. Once the receiver is
     * collected, messages are dropped.
     */
    private WeakReference<YzCommonEvent> mEvent = null;
    
    /**
     * Uses the looper of the constructing thread, so the callbacks run there.
     */
    public YzCommonHandler(YzCommonEvent event) {
    	mEvent = new WeakReference<YzCommonEvent>(event);
    }
	
	@Override
	public void handleMessage(Message msg) {
    	YzCommonEvent theEvent = mEvent.get();
    	
    	if (theEvent != null) {
    		YzCommonCallBack.CallBackData d = (YzCommonCallBack.CallBackData)msg.obj;
    		if (msg.what == 1) {
    			theEvent.OnNativeDownCompleted(d.taskId);
    		} else if (msg.what == 2) {
    			theEvent.OnNativeDownError(d.taskId, d.errorCode);
    		} else if (msg.what == 3) {
    			theEvent.OnNativeHttpRequestError(d.taskId, d.errorCode, d.errorStr);
    		} else if (msg.what == 4) {
    			theEvent.OnNativeHttpRequestCompleted(d.taskId, d.result);
    		}
    	}
    }

}
