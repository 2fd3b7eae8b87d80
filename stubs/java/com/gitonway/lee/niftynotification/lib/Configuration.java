/*
 * Stand-in for NiftyNotification's Configuration (the app's modified copy, not served): built by
 * its Builder, read by NiftyNotificationView.
 */
package com.gitonway.lee.niftynotification.lib;

public class Configuration {
	long animDuration = 250;
	long displayDuration = 1500;
	String textColor = "#FF444444";
	String backgroundColor = "#88BDC3C7";
	String iconBackgroundColor = "#00FFFFFF";
	int side = 1;
	int width;
	int height;
	int textLines = 1;
	int textGravity;
	int x;
	int y;
	int textSize = 12;
	boolean fromRight;

	/** Builder: slide time, time shown, text, back and icon colours, place and size of the notice. */
	public static class Builder {
		private final Configuration c = new Configuration();

		public Builder setAnimDuration(long ms) {
			c.animDuration = ms;
			return this;
		}

		public Builder setDispalyDuration(long ms) {
			c.displayDuration = ms;
			return this;
		}

		public Builder setTextColor(String color) {
			c.textColor = color;
			return this;
		}

		public Builder setBackgroundColor(String color) {
			c.backgroundColor = color;
			return this;
		}

		public Builder setIconBackgroundColor(String color) {
			c.iconBackgroundColor = color;
			return this;
		}

		/** Which side of the point the notice opens to: 1 right, 2 left. */
		public Builder setSide(int side) {
			c.side = side;
			return this;
		}

		public Builder setViewWidth(int width) {
			c.width = width;
			return this;
		}

		public Builder setViewHeight(int height) {
			c.height = height;
			return this;
		}

		public Builder setTextLines(int lines) {
			c.textLines = lines;
			return this;
		}

		public Builder setTextGravity(int gravity) {
			c.textGravity = gravity;
			return this;
		}

		public Builder setPosition(int x, int y) {
			c.x = x;
			c.y = y;
			return this;
		}

		public Builder setTextSize(int sp) {
			c.textSize = sp;
			return this;
		}

		public Builder setFromRight(boolean fromRight) {
			c.fromRight = fromRight;
			return this;
		}

		public Configuration build() {
			return c;
		}
	}
}
