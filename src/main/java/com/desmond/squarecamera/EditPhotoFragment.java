/*
 * Shows one photo, either camera JPEG bytes or an image file, lets the user drag a fixed-aspect
 * crop rectangle over it, and hands the image Uri and crop edges to the hosting activity. The type
 * argument steers everything. Type 0 decodes and rotates camera bytes, saves them to a file and
 * reports to CameraActivity. Type 1 loads a path into the start stage, and type 2 loads a path and
 * opens directly in crop, where confirming finishes at once. onViewCreated fills imagePath,
 * imageUri, imageWidth and imageHeight, which finishWithCrop later reads along with the rectangle
 * stored by the crop confirm button.
 */
package com.desmond.squarecamera;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.discovery.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class EditPhotoFragment extends Fragment implements View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Type 0 bundles carry the byte array, rotation and ImageParameters; path bundles carry the
	 * path, height and the crop aspect numbers.
	 */
	public static final String BITMAP_BYTE_ARRAY_KEY = "bitmap_byte_array";
	public static final String ROTATION_KEY = "rotation";
	public static final String IMAGE_INFO_KEY = "image_info";

	/**
	 * Holds 0 for camera bytes, 1 for a path shown in the start stage, 2 for a path opened in the
	 * crop stage.
	 */
	public static final String IMAGE_TYPE_KEY = "image_type";
	public static final String IMAGE_PATH_KEY = "image_path";
	public static final String IMAGE_HEIGHT_KEY = "image_height";
	public static final String IMAGE_CH_KEY = "image_ch";
	public static final String IMAGE_CW_KEY = "image_cw";

	private static final int DEFAULT_FLAG = 1;

	public static final String TAG = EditPhotoFragment.class.getSimpleName();
	private CropImageView cropImageView = null;
	private GLSurfaceView gpuImageView = null;
	private ImageView previewImage = null;
	private LinearLayout buttonListLayout = null;
	private RelativeLayout cropLayout = null;
	private RelativeLayout editLayout = null;

	private Button backButton = null;
	private TextView titleText = null;
	private Button savePhotoButton = null;
	private Button extraButton = null;
	private Button cropButton = null;
	private ImageButton editSaveButton = null;
	private ImageButton editCancelButton = null;

	private SeekBar brightnessSeekBar = null;
	private RadioButton brightRadio = null;
	private Button cropSureButton = null;
	private Button cropCancelButton = null;
	private FrameLayout photoLayout = null;

	/**
	 * Set only by the crop confirm button; while it stays null, finishWithCrop reports zeros.
	 */
	private CropImageView.ImageRect croppedRect = null;
	private Uri imageUri = null;

	private String imagePath = null;
	/**
	 * Copies of the first Uri and path, kept so changeImage(true) can return to them.
	 */
	private Uri originalUri = null;
	private String originalPath = null;

	private enum EditStage {
		stage_start, stage_edit, stage_crop
	}

	/**
	 * onCheckedChanged only acts when this equals stage_edit.
	 */
	private EditStage stage = EditStage.stage_start;
	private ArrayList<String> pathHistory = new ArrayList<String>();
	/**
	 * Pixel size of the image file from a bounds-only decode, used to clamp the crop edges.
	 */
	private int imageHeight = 0;
	private int imageWidth = 0;
	
	private Dialog loadingDialog = null;
	private TextView loadingText = null;

	public static Fragment newInstanceFromBytes(byte[] bitmapByteArray,
			int rotation, @NonNull ImageParameters imageParameters) {
		Fragment editPhotoFragment = new EditPhotoFragment();
		Bundle args = new Bundle();
		args.putByteArray(BITMAP_BYTE_ARRAY_KEY, bitmapByteArray);
		args.putInt(ROTATION_KEY, rotation); // rotation of the image taken
		args.putParcelable(IMAGE_INFO_KEY, imageParameters);
		args.putInt(IMAGE_TYPE_KEY, 0);
		editPhotoFragment.setArguments(args);
		return editPhotoFragment;
	}

	public static Fragment newInstanceFromPath(String path, int height, int ch,
			int cw, boolean cropVisible) {
		Fragment editPhotoFragment = new EditPhotoFragment();
		Bundle args = new Bundle();
		args.putInt(IMAGE_HEIGHT_KEY, height);

		// cropVisible false gives type 1, true gives type 2.
		if (true != cropVisible) {
			args.putInt(IMAGE_TYPE_KEY, 1);
		} else {
			args.putInt(IMAGE_TYPE_KEY, 2);
		}

		args.putString(IMAGE_PATH_KEY, path);
		args.putInt(IMAGE_CH_KEY, ch);
		args.putInt(IMAGE_CW_KEY, cw);
		editPhotoFragment.setArguments(args);
		return editPhotoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.squarecamera__fragment_edit_save_photo,
				container, false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int type = getArguments().getInt(IMAGE_TYPE_KEY);
		photoLayout = (FrameLayout) view.findViewById(R.id.photo_layout);
		// The photo area is 4/3 of the screen width in height, so 1080 wide gives 1440 high.
		photoLayout.getLayoutParams().height = (int) (DisplayUtils
				.getScreenWidth(getActivity()) * 4.0 / 3.0);

		int imgHeight = photoLayout.getLayoutParams().height;
		int imgWidth = DisplayUtils.getScreenWidth(getActivity());

		cropImageView = (CropImageView) view.findViewById(R.id.photo);
		gpuImageView = (GLSurfaceView) view.findViewById(R.id.gpuimage);
		previewImage = (ImageView) view.findViewById(R.id.image);
		backButton = (Button) view.findViewById(R.id.editimage_title_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.editimage_title_text);
		if (type == 0) {
			int rotation = getArguments().getInt(ROTATION_KEY);
			byte[] bitmapByteArray = getArguments().getByteArray(
					BITMAP_BYTE_ARRAY_KEY);
			ImageParameters imageParameters = getArguments().getParcelable(
					IMAGE_INFO_KEY);
			// Without ImageParameters the method returns before any buttons are bound.
			if (imageParameters == null) {
				return;
			}
			imageParameters.portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			// The rotated bitmap goes into cropImageView only so it can be read back and written
			// to disk.
			showRotatedImage(rotation, bitmapByteArray, cropImageView);

			Bitmap bitmap = ((BitmapDrawable) cropImageView.getDrawable())
					.getBitmap();
			imageUri = BitmapUtils.saveBitmapToFile(getActivity(), bitmap);
			// Recycled right after saving; the views are filled from the file by ImageLoader
			// below.
			bitmap.recycle();

			imagePath = AppManager.getInstance().getStorageManager()
					.getPathFromUri(getActivity(), imageUri);
		} else {
			// The passed height is read but not used.
			getArguments().getInt(IMAGE_HEIGHT_KEY);
			imagePath = getArguments().getString(IMAGE_PATH_KEY);
			imageUri = Uri.fromFile(new File(imagePath));
		}

		String imgLoadPath = "file://" + imagePath;

		BitmapFactory.Options imageOpts = new BitmapFactory.Options();
		imageOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, imageOpts);
		imageHeight = imageOpts.outHeight;
		imageWidth = imageOpts.outWidth;

		// Ratios of image size to area size; the larger ratio decides which side limits the fit.
		float heightOffset = imageOpts.outHeight / (float) imgHeight;
		float widthOffset = imageOpts.outWidth / (float) imgWidth;
		// A zero dimension means the bounds decode could not read the file, so the user sees a
		// toast and the edit is cancelled through EditPhotoActivity.
		if (imageHeight == 0 || imageWidth == 0) {
			Toast.makeText(getActivity(), "选择的图片不支持",
					Toast.LENGTH_SHORT).show();
			((EditPhotoActivity) getActivity()).onCancel(null);
			return;
		}

		// Fit the image into the photo area, keeping its aspect ratio
		if (heightOffset < widthOffset) {
			// A 4000×3000 image in a 1080×1440 area has ratios 2.08 and 3.70, so width limits and
			// the height becomes 1080·3000/4000 = 810. A 3000×4000 image gives equal ratios, takes
			// the else branch and gets width 1440·3000/4000 = 1080.
			imgHeight = imgWidth * imageOpts.outHeight / imageOpts.outWidth;
		} else {
			imgWidth = imgHeight * imageOpts.outWidth / imageOpts.outHeight;
		}
		// Scale from image pixels to displayed pixels, 810/3000 = 0.27 in the first example,
		// handed to the crop view.
		cropImageView.displayScale = imgHeight / (float) imageOpts.outHeight;
		Log.i("imagedebug", "imageleft:" + 0);
		Log.i("imagedebug", "imagetop:" + 0);
		Log.i("imagedebug", "imageright:" + imageOpts.outWidth);
		Log.i("imagedebug", "imagebottom:" + imageOpts.outHeight);

		FrameLayout.LayoutParams cropparams = (FrameLayout.LayoutParams) cropImageView
				.getLayoutParams();
		// The crop view and the preview get the same fitted size so they cover the same area.
		cropparams.height = imgHeight;
		cropparams.width = imgWidth;
		cropImageView.setLayoutParams(cropparams);

		FrameLayout.LayoutParams previewparams = (FrameLayout.LayoutParams) previewImage
				.getLayoutParams();
		previewparams.height = imgHeight;
		previewparams.width = imgWidth;
		previewImage.setLayoutParams(previewparams);

		ImageLoader.getInstance().displayImage(imgLoadPath, cropImageView);
		ImageLoader.getInstance().displayImage(imgLoadPath, previewImage);

		originalUri = imageUri;
		originalPath = imagePath;
		cropImageView.setFixedAspectRatio(true);
		// The defaults 300 and 400 apply only when the keys are absent, as in type 0 bundles,
		// which gives a 4:3 crop. Path bundles always carry their own values.
		int ch = getArguments().getInt(IMAGE_CH_KEY, 300);
		int cw = getArguments().getInt(IMAGE_CW_KEY, 400);
		cropImageView.setAspectRatio(cw, ch);

		buttonListLayout = (LinearLayout) view
				.findViewById(R.id.photo_button_list_layout);
		cropLayout = (RelativeLayout) view.findViewById(R.id.photo_crop_layout);
		editLayout = (RelativeLayout) view.findViewById(R.id.photo_edit_layout);

		savePhotoButton = (Button) view.findViewById(R.id.save_photo);
		savePhotoButton.setOnClickListener(this);
		cropButton = (Button) view.findViewById(R.id.crop_button);
		cropButton.setOnClickListener(this);
		cropSureButton = (Button) view.findViewById(R.id.crop_sure);
		cropSureButton.setOnClickListener(this);
		cropCancelButton = (Button) view.findViewById(R.id.crop_cancel);
		cropCancelButton.setOnClickListener(this);

		editSaveButton = (ImageButton) view.findViewById(R.id.edit_save);
		editSaveButton.setOnClickListener(this);
		editCancelButton = (ImageButton) view.findViewById(R.id.edit_cancel);
		editCancelButton.setOnClickListener(this);

		brightnessSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
		brightnessSeekBar.setOnSeekBarChangeListener(this);

		// The radio buttons are looked up in the activity's layout, not this fragment's view, so
		// they must exist there.
		brightRadio = (RadioButton) getActivity().findViewById(R.id.radioBright);

		bindRadioListener(R.id.radioBright);
		bindRadioListener(R.id.radioColor);
		// Type 2 opens straight into cropping with the cancel button hidden and the confirm label
		// changed.
		if (type == 2) {
			setStage(EditStage.stage_crop);
			cropCancelButton.setVisibility(View.INVISIBLE);
			cropSureButton.setText("确认头像");
		} else {
			setStage(EditStage.stage_start);
		}
	}

	protected void bindRadioListener(int resourecId) {
		RadioButton tempRadioButton = (RadioButton) getActivity().findViewById(
				resourecId);
		tempRadioButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.editimage_title_back: {
			((EditPhotoActivity) getActivity()).onCancel(v);
			break;
		}

		case R.id.crop_button: {
			setStage(EditStage.stage_crop);
			titleText.setText("选择封面");
			break;
		}
		case R.id.save_photo: {
			finishWithCrop();
			break;
		}
		case R.id.crop_sure: {
			// Captures the rectangle before leaving crop mode; for type 2 the same click also
			// finishes right away.
			croppedRect = cropImageView.getCroppedImageRect();

			setStage(EditStage.stage_start);
			titleText.setText("确认图片");
			if (getArguments().getInt(IMAGE_TYPE_KEY) == 2) {
				finishWithCrop();
			}
			break;
		}
		case R.id.crop_cancel: {
			setStage(EditStage.stage_start);
			titleText.setText("确认图片");
			break;
		}
		case R.id.edit_cancel: {
			setStage(EditStage.stage_start);
			break;
		}
		case R.id.edit_save: {
			// Prepares the image directory and requests a new jpg file name, which is not stored
			// here, then shows the modal loading dialog.
			AppManager.getInstance().getStorageManager().prepareImageDir();
			AppManager.getInstance().getStorageManager().createFileName("jpg");

			showLoadingDialog();

			break;

		}
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked && stage == EditStage.stage_edit) {
			switch (buttonView.getId()) {
			case R.id.radioBright:
				// Either radio resets the slider to its midpoint, 50.
				brightnessSeekBar.setProgress(50);
				break;
			case R.id.radioColor:
				brightnessSeekBar.setProgress(50);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a dialog from dialog_loading_layout with the saving message, shows it and keeps it in
	 * loadingDialog.
	 */
	public void showLoadingDialog() {
		loadingDialog = new Dialog(getActivity(), R.style.loadingdialogtheme);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_loading_layout, null);
		loadingText = (TextView) view.findViewById(R.id.loading_text);
		loadingText.setText("正在保存图片");
		loadingDialog.setContentView(view);
		loadingDialog.show();
	}

	/**
	 * true restores the original path and Uri and reloads only the crop view. false reloads the
	 * current imagePath into both the crop view and the preview.
	 */
	private void changeImage(boolean top) {
		if (top) {
			String imgLoadPath = "file://" + originalPath;
			ImageLoader.getInstance().displayImage(imgLoadPath, cropImageView);
			imagePath = originalPath;
			imageUri = originalUri;
		} else {

			String imgLoadPath = "file://" + imagePath;
			Log.i(TAG, "changeImage PATH:" + imgLoadPath);
			ImageLoader.getInstance().displayImage(imgLoadPath, cropImageView);
			ImageLoader.getInstance().displayImage(imgLoadPath, previewImage);
		}

	}

	/**
	 * gpuImageView is set to GONE in both handled stages. stage_start shows the preview and button
	 * list, and stage_crop shows the crop view and its buttons. Other stages are recorded without
	 * changing any visibility.
	 */
	private void setStage(EditStage theStage) {
		stage = theStage;
		switch (theStage) {
		case stage_start:
			cropImageView.setVisibility(View.INVISIBLE);
			gpuImageView.setVisibility(View.GONE);
			previewImage.setVisibility(View.VISIBLE);
			buttonListLayout.setVisibility(View.VISIBLE);
			cropLayout.setVisibility(View.INVISIBLE);
			editLayout.setVisibility(View.INVISIBLE);
			break;
		case stage_crop:
			cropImageView.setVisibility(View.VISIBLE);
			gpuImageView.setVisibility(View.GONE);
			previewImage.setVisibility(View.INVISIBLE);
			buttonListLayout.setVisibility(View.INVISIBLE);
			cropLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * From API 11 the bytes are decoded subsampled and scaled to the display width; earlier
	 * versions decode at full size. A nonzero rotation then swaps in a rotated copy and recycles
	 * the first bitmap.
	 */
	private void showRotatedImage(int rotation, byte[] bitmapByteArray,
			ImageView imageView) {
		final int version = Build.VERSION.SDK_INT;
		Bitmap rotatedImage;
		if (version >= 11) {
			rotatedImage = BitmapUtils.decodeSampledBytes(getActivity(),
					bitmapByteArray);
		} else {
			rotatedImage = BitmapFactory.decodeByteArray(bitmapByteArray, 0,
					bitmapByteArray.length);
		}

		if (rotation != 0) {
			Bitmap oldBitmap = rotatedImage;

			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			rotatedImage = Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);

			oldBitmap.recycle();
		}
		imageView.setImageBitmap(rotatedImage);
	}

	/**
	 * Reports to CameraActivity for type 0 and to EditPhotoActivity otherwise, so the host must be
	 * of the matching class.
	 */
	private void finishWithCrop() {
		int type = getArguments().getInt(IMAGE_TYPE_KEY);

		if (croppedRect != null) {
			// Clamp the crop rectangle to the image bounds
			int left = (int) croppedRect.left < 0 ? 0 : (int) croppedRect.left;
			int top = (int) croppedRect.top < 0 ? 0 : (int) croppedRect.top;
			int right = (int) croppedRect.right < imageWidth ? (int) croppedRect.right
					: imageWidth - 1;
			int bottom = (int) croppedRect.bottom < imageHeight ? (int) croppedRect.bottom
					: imageHeight - 1;

			Log.i("imagedebug", "[crop] left:" + left);
			Log.i("imagedebug", "[crop] top:" + top);
			Log.i("imagedebug", "[crop] right:" + right);
			Log.i("imagedebug", "[crop] bottom:" + bottom);
			Log.i("imagedebug", "[crop] imageWidth:" + imageWidth);
			Log.i("imagedebug", "[crop] imageHeight:" + imageHeight);
			if (type == 0) {
				((CameraActivity) getActivity()).onPhotoCropped(imageUri, left, top, right,
						bottom);
			} else {
				((EditPhotoActivity) getActivity()).onPhotoCropped(imageUri, left, top,
						right, bottom);
			}
		} else {
			// With no confirmed crop, all four edges are passed as 0.
			if (type == 0) {
				((CameraActivity) getActivity()).onPhotoCropped(imageUri, 0.0F, 0.0F, 0.0F, 0.0F);
			} else {
				((EditPhotoActivity) getActivity()).onPhotoCropped(imageUri, 0.0F, 0.0F, 0.0F, 0.0F);
			}
		}
	}
}
