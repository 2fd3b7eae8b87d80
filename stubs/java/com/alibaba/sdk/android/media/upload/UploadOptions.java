/*
 * Stand-in for the media service's UploadOptions (Alibaba SDK, not served): the folder and the name
 * of an upload.
 */
package com.alibaba.sdk.android.media.upload;

public class UploadOptions {
	public final String dir;
	public final String alias;

	private UploadOptions(String dir, String alias) {
		this.dir = dir;
		this.alias = alias;
	}

	public static class Builder {
		private String dir = "";
		private String alias;

		public Builder dir(String dir) {
			this.dir = dir;
			return this;
		}

		public Builder aliases(String alias) {
			this.alias = alias;
			return this;
		}

		public UploadOptions build() {
			return new UploadOptions(dir, alias);
		}
	}
}
