/*
 * Callbacks a caller implements to receive download and HTTP results, delivered through
 * YzCommonHandler.
 */
package com.fenvotro.yznative;

public interface YzCommonEvent {
	public void OnNativeDownError(long taskid, int errorcode);
    public void OnNativeDownCompleted(long taskid);
    public void OnNativeHttpRequestError(long requestid, int errorcode, String errorstr);
    public void OnNativeHttpRequestCompleted(long requestid, String buffer);
}
