/*
 * Builds one "submit_click" event in the "videobox_search" category from the submit type, search
 * type and query text. It then sends that same event object to both the event reporter and the
 * app-server reporter.
 */
package com.eltetix.videobox.search.analytics;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

public final class SearchAnalytics {

    public static void reportSubmitClick(int type, int searchType, String content) {
        StatEvent builder = EventBuilder.create("videobox_search", "submit_click");
        builder.put("type", type)
                .put("search_type", searchType)
                .put("content", content);
        EventReporter.report(builder);
        AppServerReporter.report(builder);
    }
}
