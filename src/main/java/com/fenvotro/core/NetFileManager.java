package com.fenvotro.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.alibaba.sdk.android.media.utils.MediaUtils;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Files of the network kept on storage, one per URL. A stored file answers at once; otherwise a
 * download through YzCommonNative starts and its callbacks hear when it ends. Also the folder of the
 * images the app saves.
 */
public class NetFileManager implements YzCommonEvent {

	/**
	 * taskId != -1 with path null: a download started. taskId -1 with path set: the stored file.
	 * Both unset: nothing can be fetched.
	 */
	public class NetFileResult {
		public long taskId = YzCommonNative.INVALID_TASKID;
		public String path = null;
	}

	private class Download {
		String url;
		String path;
		final List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
	}

	private final File cacheDir;
	private final LongSparseArray<Download> downloads = new LongSparseArray<Download>();

	public NetFileManager(Context context) {
		cacheDir = new File(context.getCacheDir(), "netfile");
		cacheDir.mkdirs();
	}

	public NetFileResult getNetFile(String url, String ext, int priority, DownloadCallback callback) {
		NetFileResult result = new NetFileResult();
		if (url == null || url.length() == 0) {
			return result;
		}
		File file = new File(cacheDir, DigestUtils.md5Hex(url) + "." + ext);
		if (file.exists()) {
			result.path = file.getPath();
			return result;
		}
		for (int i = 0; i < downloads.size(); i++) {
			Download d = downloads.valueAt(i);
			if (d.path.equals(file.getPath())) {
				d.callbacks.add(callback);
				result.taskId = downloads.keyAt(i);
				return result;
			}
		}
		long taskId = YzCommonNative.getCommon().downloadTask(url, file.getPath() + ".part", priority, this);
		if (taskId != YzCommonNative.INVALID_TASKID) {
			Download d = new Download();
			d.url = url;
			d.path = file.getPath();
			d.callbacks.add(callback);
			downloads.put(taskId, d);
			result.taskId = taskId;
		}
		return result;
	}

	@Override
	public void OnNativeDownCompleted(long taskId) {
		Download d = downloads.get(taskId);
		if (d == null) {
			return;
		}
		downloads.remove(taskId);
		if (!new File(d.path + ".part").renameTo(new File(d.path))) {
			Log.i("NetFileManager", "cannot store " + d.url);
			fail(taskId, d, 0);
			return;
		}
		for (DownloadCallback cb : d.callbacks) {
			if (cb != null) {
				cb.onDownloadComplete(taskId, d.url, d.path);
			}
		}
	}

	@Override
	public void OnNativeDownError(long taskId, int errorCode) {
		Download d = downloads.get(taskId);
		if (d != null) {
			downloads.remove(taskId);
			fail(taskId, d, errorCode);
		}
	}

	private void fail(long taskId, Download d, int errorCode) {
		new File(d.path + ".part").delete();
		for (DownloadCallback cb : d.callbacks) {
			if (cb != null) {
				cb.onDownloadError(taskId, d.url, errorCode);
			}
		}
	}

	@Override
	public void OnNativeHttpRequestError(long taskId, int errorCode, String errorText) {
	}

	@Override
	public void OnNativeHttpRequestCompleted(long taskId, String body) {
	}

	/** Deletes every stored file. */
	public void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File imageDir() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yuezan");
	}

	public void prepareImageDir() {
		imageDir().mkdirs();
	}

	public String createFileName(String ext) {
		return "yuezan_" + System.currentTimeMillis() + "." + ext;
	}

	/** A new file path in the image folder. */
	public String createImagePath() {
		prepareImageDir();
		return new File(imageDir(), createFileName("jpg")).getPath();
	}

	/** Stores the bitmap as a JPEG in the image folder; null when it cannot be written. */
	public String saveBitmap(Bitmap bitmap) {
		String path = createImagePath();
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getPathFromUri(Context context, Uri uri) {
		return MediaUtils.getFilePath(new Intent().setData(uri), context);
	}
}
