package com.eltetix.x.common.report.event;

import java.util.HashMap;

/**
 * One report event: the event name (its category) and its string parameters. Every put returns
 * the event itself so calls can be chained.
 */
public class StatEvent {

    public static final String KEY_ATTRIBUTE1 = "attribute1";

    public final String eventName;
    private final HashMap<String, String> params = new HashMap<>();

    public StatEvent(String eventName, String attribute1) {
        this.eventName = eventName;
        putParam(KEY_ATTRIBUTE1, attribute1);
    }

    /**
     * A null value is stored as "".
     */
    public final StatEvent putParam(String key, Object value) {
        if (key != null) {
            params.put(key, value == null ? "" : String.valueOf(value));
        }
        return this;
    }

    public final StatEvent put(String key, Object value) {
        return putParam(key, value);
    }

    public final StatEvent add(String key, Object value) {
        return putParam(key, value);
    }

    public final boolean hasParam(String key) {
        return params.containsKey(key);
    }

    public final HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "StatEvent{eventName=" + eventName + ", params=" + params + "}";
    }
}
