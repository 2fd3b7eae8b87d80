/*
 * Stand-in for Baidu's POI search (the service can't be reached): searches the places shipped with
 * the map stand-ins by distance, keyword and page; answers on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import places.Places;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (option.location == null || listener == null) {
			return false;
		}
		final PoiResult result = new PoiResult();
		for (Places.Place p : Places.page(Places.near(option.location.latitude, option.location.longitude, option.radius,
				option.keyword), option.pageNum, option.pageCapacity)) {
			PoiInfo info = new PoiInfo();
			info.name = p.name;
			info.address = p.address;
			result.pois.add(info);
		}
		if (result.pois.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
