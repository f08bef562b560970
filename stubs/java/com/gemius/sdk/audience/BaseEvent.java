/*
 * Stand-in for the Gemius SDK's BaseEvent (com.gemius.sdk.audience), which no registry reachable
 * here serves: the event type and extra parameters that the callers set on an event.
 */
package com.gemius.sdk.audience;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseEvent {
    public enum EventType {
        FULL_PAGEVIEW
    }

    protected EventType eventType;
    protected final Map<String, String> extraParameters = new LinkedHashMap<>();

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
