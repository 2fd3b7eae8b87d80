package com.fenvotro.core;

/**
 * Told when a file that NetFileManager.getNetFile started to download is stored, or failed.
 */
public interface DownloadCallback {
	void onDownloadComplete(long taskId, String url, String path);

	void onDownloadError(long taskId, String url, int code);
}
