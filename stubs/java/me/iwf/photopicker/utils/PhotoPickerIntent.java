/*
 * Stand-in for donglua's PhotoPicker intent (me.iwf.photopicker, not served): opens the picker
 * screen of this stand-in, which returns the chosen paths in "SELECTED_PHOTOS".
 */
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

public class PhotoPickerIntent extends Intent {

	public PhotoPickerIntent(Context context) {
		super(context, PhotoPickerActivity.class);
	}

	public void setPhotoCount(int count) {
		putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, count);
	}

	public void setShowCamera(boolean show) {
		putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
	}

	public void setShowGif(boolean show) {
		putExtra(PhotoPickerActivity.EXTRA_SHOW_GIF, show);
	}
}
