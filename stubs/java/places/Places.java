/*
 * Data of the map stand-ins (Baidu location and POI search, AMap POI search, whose services can't be
 * reached): a small list of places in Baidu coordinates, and distances on the earth.
 */
package places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

	public static final class Place {
		public final String name;
		public final String address;
		public final String province;
		public final String city;
		public final String category;
		public final double latitude;
		public final double longitude;

		Place(String name, String address, String province, String city, String category, double latitude, double longitude) {
			this.name = name;
			this.address = address;
			this.province = province;
			this.city = city;
			this.category = category;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public static final List<Place> ALL = Collections.unmodifiableList(java.util.Arrays.asList(
			new Place("王府井百货", "东城区王府井大街255号", "北京市", "北京市", "生活服务", 39.920350, 116.417500),
			new Place("东来顺饭庄", "东城区王府井大街198号", "北京市", "北京市", "餐饮服务", 39.917900, 116.418600),
			new Place("全聚德烤鸭店", "东城区帅府园胡同9号", "北京市", "北京市", "餐饮服务", 39.919200, 116.419900),
			new Place("东方广场", "东城区东长安街1号", "北京市", "北京市", "商务住宅", 39.915800, 116.420300),
			new Place("北京饭店", "东城区东长安街33号", "北京市", "北京市", "商务住宅", 39.914600, 116.417200),
			new Place("天安门", "东城区长安街", "北京市", "北京市", "风景名胜", 39.915300, 116.403900),
			new Place("故宫博物院", "东城区景山前街4号", "北京市", "北京市", "风景名胜", 39.924100, 116.403400),
			new Place("景山公园", "西城区景山西街44号", "北京市", "北京市", "风景名胜", 39.928300, 116.403500),
			new Place("南锣鼓巷", "东城区南锣鼓巷", "北京市", "北京市", "风景名胜", 39.937700, 116.409700),
			new Place("簋街小龙虾", "东城区东直门内大街", "北京市", "北京市", "餐饮服务", 39.940600, 116.427100),
			new Place("三里屯太古里", "朝阳区三里屯路19号", "北京市", "北京市", "生活服务", 39.935700, 116.461300),
			new Place("国贸商城", "朝阳区建国门外大街1号", "北京市", "北京市", "商务住宅", 39.915600, 116.466600),
			new Place("外滩", "黄浦区中山东一路", "上海市", "上海市", "风景名胜", 31.245200, 121.497100),
			new Place("南京路步行街", "黄浦区南京东路", "上海市", "上海市", "生活服务", 31.241300, 121.483900),
			new Place("小杨生煎", "黄浦区黄河路90号", "上海市", "上海市", "餐饮服务", 31.240200, 121.477200),
			new Place("深圳湾公园", "南山区滨海大道", "广东省", "深圳市", "风景名胜", 22.513400, 113.955200),
			new Place("海岸城", "南山区文心五路33号", "广东省", "深圳市", "生活服务", 22.522500, 113.943200)));

	private Places() {
	}

	/** Metres between two points on the earth. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Places within radius metres of the point, whose name holds the keyword, nearest first. */
	public static List<Place> near(final double lat, final double lng, double radius, String keyword) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : ALL) {
			if (distance(lat, lng, p.latitude, p.longitude) <= radius
					&& (keyword == null || keyword.length() == 0 || p.name.contains(keyword))) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(lat, lng, a.latitude, a.longitude), distance(lat, lng, b.latitude, b.longitude));
			}
		});
		return found;
	}

	/** The part of a list on page pageNum (from 0) of pageSize rows. */
	public static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
		int from = Math.min(all.size(), pageNum * pageSize);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}
}
