/*
 * Stand-in for the item of the app's praise overlay (part of its modified NiftyNotification copy):
 * where the overlay sits, its size and its label.
 */
package com.gitonway.lee.niftynotification.lib;

public class PraiseOverlayItem {
	public String label;
	int x;
	int y;
	int width;
	int height;

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
