/*
 * Stand-in for NiftyNotification's Effects (the app's modified copy, not served), under the
 * obfuscated name it uses: the side a notice slides in from.
 */
package miroro.a.a.a.a;

public enum e {
	thumbSlider,
	thumbSliderRight
}
