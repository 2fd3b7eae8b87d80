/*
 * Stand-in for NiftyNotification's Effects (the app's modified copy, not served): the side a notice slides in from.
 */
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
	thumbSlider,
	thumbSliderRight
}
