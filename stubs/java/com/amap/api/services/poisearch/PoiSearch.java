/*
 * Stand-in for AMap's POI search (the service can't be reached; the served search jar's constructor
 * throws a checked exception the app doesn't catch): searches the places shipped with the map
 * stand-ins, in AMap coordinates through the served coordinate converter, by category, keyword,
 * distance and page. Code 0 is success, as the app reads it; the answer comes on the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import places.Places;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int code);

		void onPoiItemSearched(PoiItem item, int code);
	}

	public static class Query {
		final String keyword;
		final List<String> categories;
		final String city;
		int pageSize = 20;
		int pageNum = 0;

		public Query(String keyword, String categories, String city) {
			this.keyword = keyword;
			this.categories = categories == null || categories.length() == 0 ? null : Arrays.asList(categories.split("\\|"));
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final List<PoiItem> found = new ArrayList<PoiItem>();
		for (Places.Place p : Places.ALL) {
			LatLng at = new CoordinateConverter().from(CoordinateConverter.CoordType.BAIDU)
					.coord(new LatLng(p.latitude, p.longitude)).convert();
			double d = bound == null ? 0 : Places.distance(bound.center.getLatitude(), bound.center.getLongitude(), at.latitude, at.longitude);
			if ((bound == null || d <= bound.radius)
					&& (query.categories == null || query.categories.contains(p.category))
					&& (query.keyword == null || p.name.contains(query.keyword))
					&& (query.city == null || query.city.length() == 0 || p.city.contains(query.city))) {
				found.add(new PoiItem(p.name, p.address, (int) Math.round(d)));
			}
		}
		Collections.sort(found, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return a.getDistance() - b.getDistance();
			}
		});
		final PoiResult result = new PoiResult(new ArrayList<PoiItem>(Places.page(found, query.pageNum, query.pageSize)),
				(found.size() + query.pageSize - 1) / query.pageSize);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}
}
