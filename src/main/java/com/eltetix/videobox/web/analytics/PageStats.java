/*
 * Reports a page-view event carrying the source, the URL and the URL's domain; BrowserActivity
 * calls it once per page load.
 */
package com.eltetix.videobox.web.analytics;

import com.eltetix.x.common.util.UrlCodec;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;

/**
 *  收集网页统计
 */
public final class PageStats {
    private static String eventName = "videobox_page_show";

    public static void reportPageShow(String url, String from) {
        StatEvent builder = EventBuilder.create(eventName, "page_show");
        builder.put("pagefrom", from)
                .put("pageurl", url)
                .put("pagedomain", UrlCodec.getDomain(url));

        // The same event object is sent to both the event reporter and the app server reporter.
        EventReporter.report(builder);
        AppServerReporter.report(builder);
    }


}
