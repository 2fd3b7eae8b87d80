/*
 * Subscribes to event id 65536. When that event carries a Map, it formats the map to a string and
 * sends it through ReportManager with the argument "3".
 */
package com.galriren;

import com.sdk.core.event.EventHandler;

import java.util.Map;

public class DataReporter extends EventHandler {

    @Override
    public int[] getEventIds() {
        return new int[] {65536};
    }

    @Override
    public void onEvent(int i, Object object) {
        if (i == 65536 && object instanceof Map) {
            // Null or empty messages are skipped and any exception is printed, so onEvent never
            // throws.
            try {
                String message = com.sdk.core.report.format.MapFormatter.format((Map)object);
                if(message != null && message.length() > 0) {
                    com.sdk.core.report.ReportManager.getInstance().send(message, "3");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
