/*
 * Stand-in for Baidu search's PoiInfo (not served).
 */
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
	public String address;
}
