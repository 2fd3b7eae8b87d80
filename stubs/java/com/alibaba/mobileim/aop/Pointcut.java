/*
 * Stand-in for the IM kit's Pointcut (Alibaba IM SDK, not served): the place an advice class is
 * bound to, handed to the advice's constructor.
 */
package com.alibaba.mobileim.aop;

public class Pointcut {
	private final PointCutEnum place;

	public Pointcut(PointCutEnum place) {
		this.place = place;
	}

	public PointCutEnum getPlace() {
		return place;
	}
}
