/*
 * Holds the event name, the properties and an optional check id.
 */
package cn.thinkingdata.android;

import org.json.JSONObject;

/**
 * Stand-in for ThinkingData's first-time event (the ThinkingData SDK is not served here): the
 * receiver keeps only the first event per check id.
 */
public class TDFirstEvent {
    final String eventName;
    final JSONObject properties;
    String firstCheckId;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public void setFirstCheckId(String firstCheckId) {
        this.firstCheckId = firstCheckId;
    }
}
