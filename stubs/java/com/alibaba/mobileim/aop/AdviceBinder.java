/*
 * Stand-in for the IM kit's AdviceBinder (Alibaba IM SDK, not served): keeps which app class
 * advises each place, and makes its instance through the (Pointcut) constructor.
 */
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

	private static final Map<PointCutEnum, Class<?>> bound = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

	public static void bindAdvice(PointCutEnum place, Class<?> adviceClass) {
		bound.put(place, adviceClass);
	}

	/** The advice bound to a place, or null when none is. */
	public static <T> T getAdvice(PointCutEnum place, Class<T> type) {
		Class<?> c = bound.get(place);
		if (c == null) {
			return null;
		}
		try {
			return type.cast(c.getConstructor(Pointcut.class).newInstance(new Pointcut(place)));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("advice " + c.getName() + " needs a (Pointcut) constructor", e);
		}
	}
}
