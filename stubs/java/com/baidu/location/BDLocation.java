/*
 * Stand-in for Baidu's BDLocation (not served): a location fix with its province, city, address
 * and the places near it. Types 61 (GPS), 161 (network) and 66 (offline) are fixes, 62 no fix.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeOffLineLocation = 66;

	private int locType = TypeCriteriaException;
	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String addrStr;
	private final List<Poi> poiList = new ArrayList<Poi>();

	BDLocation() {
	}

	BDLocation(double latitude, double longitude, String province, String city, String addrStr) {
		locType = TypeGpsLocation;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}
}
