/*
 * Stand-in for Baidu's radar service (not reachable here): keeps, in memory, where each user last
 * searched from, and answers a search with the other users within the radius, sorted by distance
 * and paged as asked. Answers reach the listeners on the main thread.
 */
package com.baidu.mapapi.radar;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import places.Places;

public class RadarSearchManager {

	private static final RadarSearchManager instance = new RadarSearchManager();

	private final List<RadarSearchListener> listeners = new ArrayList<RadarSearchListener>();
	private final Map<String, Object[]> positions = new HashMap<String, Object[]>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private String userId;

	public static RadarSearchManager getInstance() {
		return instance;
	}

	public void addNearbyInfoListener(RadarSearchListener listener) {
		listeners.add(listener);
	}

	public void removeNearbyInfoListener(RadarSearchListener listener) {
		listeners.remove(listener);
	}

	public void setUserID(String id) {
		userId = id;
	}

	/** False when no user is set or the option has no centre. */
	public synchronized boolean nearbyInfoRequest(final RadarNearbySearchOption option) {
		if (userId == null || option.center == null) {
			return false;
		}
		// Each search stores the asker's centre, device model and time as its position, so users
		// find each other here only by searching; Baidu's radar keeps positions that
		// uploadInfoRequest sends to its server.
		positions.put(userId, new Object[] {option.center, Build.MODEL, new Date()});
		final List<RadarNearbyInfo> found = new ArrayList<RadarNearbyInfo>();
		for (Map.Entry<String, Object[]> e : positions.entrySet()) {
			com.baidu.mapapi.model.LatLng at = (com.baidu.mapapi.model.LatLng) e.getValue()[0];
			double d = Places.distance(option.center.latitude, option.center.longitude, at.latitude, at.longitude);
			if (!e.getKey().equals(userId) && d <= option.radius) {
				RadarNearbyInfo info = new RadarNearbyInfo();
				info.userID = e.getKey();
				info.mobileName = (String) e.getValue()[1];
				info.distance = (int) Math.round(d);
				info.timeStamp = (Date) e.getValue()[2];
				found.add(info);
			}
		}
		final boolean farFirst = option.sortType == RadarNearbySearchSortType.distance_from_far_to_near;
		Collections.sort(found, new Comparator<RadarNearbyInfo>() {
			@Override
			public int compare(RadarNearbyInfo a, RadarNearbyInfo b) {
				return farFirst ? b.distance - a.distance : a.distance - b.distance;
			}
		});
		final RadarNearbyResult result = new RadarNearbyResult();
		result.totalNum = found.size();
		result.pageNum = (found.size() + option.pageCapacity - 1) / option.pageCapacity;
		result.pageIndex = option.pageNum;
		result.infoList = Places.page(found, option.pageNum, option.pageCapacity);
		main.post(new Runnable() {
			@Override
			public void run() {
				RadarSearchError error = result.infoList.isEmpty() ? RadarSearchError.RADAR_NO_RESULT : RadarSearchError.RADAR_NO_ERROR;
				for (RadarSearchListener l : new ArrayList<RadarSearchListener>(listeners)) {
					l.onGetNearbyInfoList(result, error);
				}
			}
		});
		return true;
	}
}
