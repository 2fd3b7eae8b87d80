/*
 * Stand-in for Baidu radar's RadarNearbySearchOption (not served).
 */
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbySearchOption {
	LatLng center;
	int pageNum = 0;
	int pageCapacity = 50;
	int radius = 1000;
	RadarNearbySearchSortType sortType = RadarNearbySearchSortType.distance_from_near_to_far;

	public RadarNearbySearchOption centerPt(LatLng center) {
		this.center = center;
		return this;
	}

	public RadarNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}

	public RadarNearbySearchOption pageCapacity(int capacity) {
		pageCapacity = capacity;
		return this;
	}

	public RadarNearbySearchOption radius(int metres) {
		radius = metres;
		return this;
	}

	public RadarNearbySearchOption sortType(RadarNearbySearchSortType type) {
		sortType = type;
		return this;
	}
}
