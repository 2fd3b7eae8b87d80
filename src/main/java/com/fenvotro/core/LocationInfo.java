package com.fenvotro.core;

import com.baidu.location.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * A location fix in Baidu coordinates with its place names; located is false when there was no fix.
 */
public class LocationInfo {
	public boolean located = false;
	public double latitude = 0;
	public double longitude = 0;
	public String province = null;
	public String city = null;
	public String address = null;
	public List<Poi> poiList = new ArrayList<Poi>();
}
