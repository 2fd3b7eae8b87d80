/*
 * Stand-in for the media service's MediaUtils (Alibaba SDK, not served): picks a photo with the
 * system's chooser (the answer comes as request 1) and gives the file path of the answer.
 */
package com.alibaba.sdk.android.media.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUtils {

	public static final int REQUEST_SELECT_PHOTO = 1;

	public static void selectPhotos(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
	}

	public static String getFilePath(Intent data, Context context) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
