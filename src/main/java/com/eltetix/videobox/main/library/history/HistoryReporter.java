package com.eltetix.videobox.main.library.history;

import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.EventBuilder2;
import com.eltetix.x.common.report.AppServerReporter;

public final class HistoryReporter {

    /**
     * The same event goes to both the stats reporter and the app server reporter.
     */
    public static void reportEvent(EventBuilder2 event) {
        EventReporter.report(event);
        AppServerReporter.report(event);
    }
}
