package com.eltetix.x.common.report.channel;

import com.eltetix.x.common.app.AppInfo;
import com.eltetix.x.common.report.event.EventBuilder2;
import com.eltetix.x.common.report.event.EventReporter;

/**
 * The channel copy of an event: the same event with the install channel and package id added, so
 * campaign (channel) statistics can be counted apart from the plain report. The caller's event is
 * left unchanged.
 */
public final class ChannelReporter {

    private ChannelReporter() {
    }

    public static void report(EventBuilder2 event) {
        if (event == null) {
            return;
        }
        EventBuilder2 channelEvent = new EventBuilder2(event.eventName,
                event.getParams().get(EventBuilder2.KEY_ATTRIBUTE1));
        for (java.util.Map.Entry<String, String> entry : event.getParams().entrySet()) {
            channelEvent.putParam(entry.getKey(), entry.getValue());
        }
        channelEvent.putParam("channel", AppInfo.getChannelName(AppInfo.getAppContext()));
        channelEvent.putParam("package_id", AppInfo.getAppPackageId());
        EventReporter.report(channelEvent);
    }
}
