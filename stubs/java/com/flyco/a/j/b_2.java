/*
 * Stand-in for FlycoAnimation's ZoomInEnter (not served), under the obfuscated name the app uses;
 * the dialog stand-in shows without animating.
 */
package com.flyco.a.j;

public class b_2 {
}
