/*
 * Stand-in for the media service's UploadTask (Alibaba SDK, not served): bytes sent so far, the
 * total, and once done the stored file's URL.
 */
package com.alibaba.sdk.android.media.upload;

public class UploadTask {

	public static class Result {
		public String url;
	}

	private final Result result = new Result();
	private volatile long current;
	private final long total;

	public UploadTask(long total) {
		this.total = total;
	}

	public Result getResult() {
		return result;
	}

	public void setCurrent(long sent) {
		current = sent;
	}

	public long getCurrent() {
		return current;
	}

	public long getTotal() {
		return total;
	}
}
