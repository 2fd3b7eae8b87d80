/*
 * Stand-in for Baidu radar's RadarNearbyResult (not served): one page of nearby users; pageNum is
 * the count of pages, pageIndex this page (from 0).
 */
package com.baidu.mapapi.radar;

import java.util.ArrayList;
import java.util.List;

public class RadarNearbyResult {
	public int totalNum;
	public int pageNum;
	public int pageIndex;
	public List<RadarNearbyInfo> infoList = new ArrayList<RadarNearbyInfo>();
}
