/*
 * Stand-in for the IM kit's PointCutEnum (Alibaba IM SDK, not served): the places of the kit's
 * screens that an app advice can change.
 */
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
	CONVERSATION_FRAGMENT_UI_POINTCUT,
	CHATTING_FRAGMENT_UI_POINTCUT,
	CONVERSATION_FRAGMENT_OPERATION_POINTCUT,
	NOTIFICATION_POINTCUT
}
