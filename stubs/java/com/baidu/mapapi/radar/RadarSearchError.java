/*
 * Stand-in for Baidu radar's RadarSearchError (not served).
 */
package com.baidu.mapapi.radar;

public enum RadarSearchError {
	RADAR_NO_ERROR,
	RADAR_NO_RESULT,
	RADAR_AK_NOT_BIND
}
