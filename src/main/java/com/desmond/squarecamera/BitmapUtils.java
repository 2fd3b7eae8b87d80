/*
 * Converts image data between JPEG bytes, Base64 text and Bitmaps, rotates decoded images, saves a
 * Bitmap as a JPEG file announced to the media scanner, and decodes large images scaled to a
 * requested width. The two sampled decoders share one pattern. A bounds-only decode fills outWidth
 * and outHeight. calculateSampleSize then rounds the raw step from computeSampleSizeRaw, and
 * density fields scale the subsampled result.
 */
package com.desmond.squarecamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.fenvotro.core.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Compresses to JPEG at quality 80, so the result is lossy. Base64.DEFAULT inserts line breaks
	 * into long output, so the text is not a single line.
	 */
	public static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] bitmapBytes = baos.toByteArray();
		return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	}

	/**
	 * Returns the raw encoded bytes, not a Bitmap; pass them to a decoder such as decodeRotated.
	 */
	public static byte[] fromBase64(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}

	public static Bitmap decodeRotated(Context context, int rotation,
			byte[] bitmapByteArray) {
		Bitmap rotatedImage = BitmapFactory.decodeByteArray(bitmapByteArray, 0,
				bitmapByteArray.length);
		// A zero rotation returns the decoded bitmap itself; any other value builds a rotated
		// copy.
		if (rotation != 0) {
			Bitmap oldBitmap = rotatedImage;

			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);

			rotatedImage = Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);

			// The first decode is recycled once the rotated copy exists, so only the returned
			// bitmap stays usable.
			oldBitmap.recycle();
		}
		return rotatedImage;
	}

	/**
	 * Writes at JPEG quality 100 to a new path from the storage manager. On IOException the trace
	 * is printed and execution continues, so the scan broadcast is still sent and the Uri returned
	 * whether or not the write succeeded.
	 */
	public static Uri saveBitmapToFile(Context context, Bitmap bitmap) {
		String imgFn = AppManager.getInstance().getStorageManager()
				.createImagePath();
		File imageFile = new File(imgFn);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			FileOutputStream fo = new FileOutputStream(imageFile);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Broadcasting a scan request for the file Uri lets the media store index the new image.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		final Uri contentUri = Uri.fromFile(imageFile);
		intent.setData(contentUri);

		context.sendBroadcast(intent);

		return contentUri;
	}

	@TargetApi(11)
	public static Bitmap decodeSampledFile(String fileName, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inMutable = true;
		options.inBitmap = BitmapFactory.decodeFile(fileName, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

		options.inScaled = true;
		options.inDensity = options.outWidth;
		// With inScaled set, the decoder scales by inTargetDensity / inDensity after subsampling,
		// so the width lands at reqWidth. For example, with outWidth 4000, sample size 4 and
		// reqWidth 1080, the subsampled 1000 px is scaled by 4320/4000 to 1080 px.
		options.inTargetDensity = options.inSampleSize * reqWidth;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(fileName, options);
	}

	@TargetApi(11)
	public static Bitmap decodeSampledBytes(Context context,
			byte[] bitmapByteArray) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int reqWidth = 0;
		int reqHeight = 0;
		// API 13 added Display.getSize; older releases only offer getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			reqWidth = size.x;
			reqHeight = size.y;
		} else {
			reqWidth = display.getWidth(); // deprecated
			reqHeight = display.getHeight(); // deprecated
		}

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inMutable = true;
		options.inBitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0,
				bitmapByteArray.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

		options.inScaled = true;
		options.inDensity = options.outWidth;
		// Same density trick as decodeSampledFile, so the result is about as wide as the screen.
		options.inTargetDensity = options.inSampleSize * reqWidth;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return BitmapFactory.decodeByteArray(bitmapByteArray, 0,
				bitmapByteArray.length, options);
	}

	/**
	 * Rounds the raw size up to the next power of two while it is at most 8, otherwise up to a
	 * multiple of 8. So 3 gives 4, 8 stays 8, 10 gives 16, and 0 or 1 give 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int initialSize = computeSampleSizeRaw(options, reqWidth, reqHeight);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the step that brings the pixel count to at most reqWidth × reqHeight.
	 * upperBound is the largest step that keeps both sides at least the shorter requested side. A
	 * 4000×3000 image with 1080×1920 requested gives lowerBound ceil(sqrt(12000000/2073600)) = 3
	 * and upperBound min(3, 2) = 2, so 3 is returned.
	 */
	private static int computeSampleSizeRaw(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int initialSize;
		double height = options.outHeight;
		double width = options.outWidth;
		long numOfPixels = reqWidth * reqHeight;
		int minSideLength = Math.min(reqHeight, reqWidth);

		int lowerBound = numOfPixels < 0 ? 1 : (int) Math.ceil(Math
				.sqrt(width * height / numOfPixels));
		int upperBound = minSideLength < 0 ? 128 : (int) Math.min(
				Math.floor(width / minSideLength),
				Math.floor(height / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With non-negative requested sizes this falls through to the last branch and returns
		// upperBound.
		if (numOfPixels < 0 && minSideLength < 0) {
			initialSize = 1;
		} else if (minSideLength < 0) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}

		return initialSize;
	}

}
