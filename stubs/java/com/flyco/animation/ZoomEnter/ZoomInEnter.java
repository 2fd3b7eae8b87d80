/*
 * Stand-in for FlycoAnimation's ZoomInEnter (not served); the dialog stand-in shows without
 * animating.
 */
package com.flyco.animation.ZoomEnter;

public class ZoomInEnter {
}
