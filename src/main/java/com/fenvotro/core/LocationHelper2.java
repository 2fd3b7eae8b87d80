/*
 * Shares one Baidu location client among many listeners, and the set of listeners decides when the
 * client runs. init must run before startLocation or stopLocation, since both call the client it
 * makes.
 */
package com.fenvotro.core;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's location through Baidu's location client: listeners get fixes until they stop, and
 * the client stops when the last one has.
 */
public class LocationHelper2 {

	private final Context context;
	private LocationClient client;
	private final Set<BDLocationListener> listeners = new HashSet<BDLocationListener>();

	public LocationHelper2(Context context) {
		this.context = context.getApplicationContext();
	}

	public void init() {
		// Repeated init calls keep the first client.
		if (client == null) {
			client = new LocationClient(context);
		}
	}

	public void startLocation(BDLocationListener listener) {
		client.registerLocationListener(listener);
		listeners.add(listener);
		// A running client is asked for a fresh fix instead of being started again.
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}

	public void stopLocation(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
		listeners.remove(listener);
		// The set ignores duplicate adds, so one stop removes a listener that was started twice.
		if (listeners.isEmpty()) {
			client.stop();
		}
	}

	public LocationInfo toLocationInfo(BDLocation location) {
		LocationInfo info = new LocationInfo();
		int type = location.getLocType();
		// Only GPS, network and offline fix types count; any other type leaves the coordinates 0,
		// the names null and the place list empty.
		info.located = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation || type == BDLocation.TypeOffLineLocation;
		if (info.located) {
			info.latitude = location.getLatitude();
			info.longitude = location.getLongitude();
			info.province = location.getProvince();
			info.city = location.getCity();
			info.address = location.getAddrStr();
			info.poiList = location.getPoiList();
		}
		return info;
	}
}
