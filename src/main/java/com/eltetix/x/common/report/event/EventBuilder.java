package com.eltetix.x.common.report.event;

/**
 * Factory of report events. The category becomes the event name sent to the server and the
 * name becomes attribute1.
 */
public final class EventBuilder {

    private EventBuilder() {
    }

    public static StatEvent create(String category, String name) {
        return new StatEvent(category, name);
    }
}
