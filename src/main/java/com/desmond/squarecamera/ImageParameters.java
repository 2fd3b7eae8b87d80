package com.desmond.squarecamera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Orientation and preview size of a photo taken by CameraActivity, handed to EditPhotoFragment.
 */
public class ImageParameters implements Parcelable {
	public boolean portrait;
	public int previewWidth;
	public int previewHeight;

	public ImageParameters() {
	}

	private ImageParameters(Parcel in) {
		portrait = in.readByte() == 1;
		previewWidth = in.readInt();
		previewHeight = in.readInt();
	}

	public boolean isPortrait() {
		return portrait;
	}

	/** The side of the square cover: the shorter side of the preview. */
	public int getTargetSize() {
		return Math.min(previewWidth, previewHeight);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (portrait ? 1 : 0));
		dest.writeInt(previewWidth);
		dest.writeInt(previewHeight);
	}

	public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
		@Override
		public ImageParameters createFromParcel(Parcel in) {
			return new ImageParameters(in);
		}

		@Override
		public ImageParameters[] newArray(int size) {
			return new ImageParameters[size];
		}
	};
}
