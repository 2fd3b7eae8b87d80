/*
 * Holds a set of image URLs and their thumbnails, plus a title, description and display state. It
 * is Serializable, so it can be written into a Bundle or Intent extra.
 */
package com.fenvotro.yuezan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class ImageInfo implements Serializable {
	
	public enum ImageType {
		ImageViewActvityInfoType_beauty,
		ImageViewActvityInfoType_userImage,
	}
	
	public ImageType imageType;
	public LinkedList<String> imageUrls = new LinkedList<String>();
	public ArrayList<String> thumbnailUrls = new ArrayList<String>(); 
	
	public String title = null;
	public String description = null;
	public int position = 0;
	/**
	 * -1 means no image is selected.
	 */
	public int selectedIndex = -1;
	public int count = 0;	
	public String note = "";
	public boolean visited = false;
}
