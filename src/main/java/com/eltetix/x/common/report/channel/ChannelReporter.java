package com.eltetix.x.common.report.channel;

import com.eltetix.x.common.app.AppInfo;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;

/**
 * Adds the install channel and package id to an event, so campaign (channel) statistics can be
 * counted from it, and reports it. An event that the caller also gave to EventReporter is still
 * sent once.
 */
public final class ChannelReporter {

    private ChannelReporter() {
    }

    public static void report(StatEvent event) {
        if (event == null) {
            return;
        }
        event.putParam("channel", AppInfo.getChannelName(AppInfo.getAppContext()));
        event.putParam("package_id", AppInfo.getAppPackageId());
        EventReporter.report(event);
    }
}
