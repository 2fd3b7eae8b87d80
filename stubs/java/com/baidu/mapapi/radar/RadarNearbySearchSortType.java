/*
 * Stand-in for Baidu radar's RadarNearbySearchSortType (not served).
 */
package com.baidu.mapapi.radar;

public enum RadarNearbySearchSortType {
	distance_from_near_to_far,
	distance_from_far_to_near
}
