/*
 * Sends each history statistics event to two reporters in turn, EventReporter and then
 * AppServerReporter.
 */
package com.eltetix.videobox.main.library.history;

import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

public final class HistoryReporter {

    public static void reportEvent(StatEvent event) {
        EventReporter.report(event);
        AppServerReporter.report(event);
    }
}
