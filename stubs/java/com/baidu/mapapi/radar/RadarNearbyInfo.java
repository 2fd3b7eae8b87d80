/*
 * Stand-in for Baidu radar's RadarNearbyInfo (not served): a user found near the asker.
 */
package com.baidu.mapapi.radar;

import java.util.Date;

public class RadarNearbyInfo {
	public String userID;
	public String mobileName;
	public int distance;
	public Date timeStamp;
}
