/*
 * Runs the camera step of the crop flow. onResume opens the camera and starts the preview, the
 * shutter calls takePicture, and onPictureTaken hides the preview and shows EditPhotoFragment with
 * the JPEG bytes, the camera's orientation and the preview's size and orientation. Preview
 * visibility is saved across recreation, so once a photo has been taken the camera is not reopened
 * under the crop. onPause releases the camera each time, and onResume opens it again.
 */
package com.desmond.squarecamera;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.rendafen.yuezan.R;

/**
 * Takes a photo with the back camera and hands its bytes to EditPhotoFragment (type 0) for the
 * crop, returning the result the way EditPhotoActivity does.
 */
public class CameraActivity extends EditPhotoActivity implements SurfaceHolder.Callback,
		Camera.PictureCallback, View.OnClickListener {
	private Camera camera;
	private int rotation;
	private SurfaceView preview;
	private View shutter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preview = (SurfaceView) findViewById(R.id.camera_preview);
		shutter = findViewById(R.id.capture_image_button);
		// After a photo is taken the preview is GONE, and restoring that state keeps onResume from
		// reopening the camera under the crop fragment.
		int visibility = savedInstanceState == null ? View.VISIBLE
				: savedInstanceState.getInt("preview_visibility", View.VISIBLE);
		preview.setVisibility(visibility);
		shutter.setVisibility(visibility);
		shutter.setOnClickListener(this);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is reopened here because onPause releases it. rotation holds camera 0's
		// sensor orientation in degrees and is passed on to the crop.
		if (camera == null && preview.getVisibility() == View.VISIBLE) {
			camera = Camera.open();
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			rotation = info.orientation;
			shutter.setEnabled(true);
			// If the surface survived the pause, surfaceCreated will not fire again, so the
			// preview is started here instead.
			if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
				surfaceCreated(preview.getHolder());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("preview_visibility", preview.getVisibility());
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Releasing the camera frees it while the activity is paused, and setting it to null
			// makes onResume open it again.
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (camera != null) {
			// The shutter stays disabled until the next onResume, so a second tap cannot call
			// takePicture while a capture is running.
			shutter.setEnabled(false);
			camera.takePicture(null, null, this);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		ImageParameters parameters = new ImageParameters();
		parameters.portrait = getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
		parameters.previewWidth = preview.getWidth();
		parameters.previewHeight = preview.getHeight();
		preview.setVisibility(View.GONE);
		shutter.setVisibility(View.GONE);
		showFragment(EditPhotoFragment.newInstanceFromBytes(data, rotation, parameters));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (java.io.IOException e) {
			// If the preview cannot be attached, the activity finishes with RESULT_CANCELED.
			onCancel(null);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
