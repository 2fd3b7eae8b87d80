/*
 * Stand-in for the report SDK's MapFormatter (nothing served): a map as "key=value" pairs joined
 * with "&".
 */
package com.sdk.core.report.format;

import java.util.Map;

public class MapFormatter {

	public static String format(Map<?, ?> map) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (b.length() > 0) {
				b.append('&');
			}
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}
}
