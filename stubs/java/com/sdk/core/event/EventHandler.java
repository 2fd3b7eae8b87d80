/*
 * Stand-in for the report SDK's EventHandler (vendor unknown, nothing served): a handler of the
 * SDK's events with the ids it names.
 */
package com.sdk.core.event;

public abstract class EventHandler {

	public abstract int[] getEventIds();

	public abstract void onEvent(int eventId, Object data);
}
