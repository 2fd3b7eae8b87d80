/*
 * Stand-in for Baidu's LocationClient (the device and Baidu's service can't be had): the device's
 * location is the setting "baidu.location", a system property "latitude,longitude" in Baidu
 * coordinates; without it there is no fix. Province, city, address and nearby places come from the
 * places shipped with the map stand-ins. Fixes reach the listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import places.Places;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** Asks for a fix: 0 when asked, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				BDLocation fix = currentFix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
		return 0;
	}

	private static BDLocation currentFix() {
		String setting = System.getProperty("baidu.location");
		if (setting == null || !setting.contains(",")) {
			return new BDLocation();
		}
		double lat = Double.parseDouble(setting.split(",")[0].trim());
		double lng = Double.parseDouble(setting.split(",")[1].trim());
		List<Places.Place> near = Places.near(lat, lng, Double.MAX_VALUE, null);
		Places.Place nearest = near.get(0);
		BDLocation fix = new BDLocation(lat, lng, nearest.province, nearest.city, nearest.province + nearest.city + nearest.address);
		for (Places.Place p : Places.near(lat, lng, 1000, null)) {
			fix.getPoiList().add(new Poi(p.name));
		}
		return fix;
	}
}
