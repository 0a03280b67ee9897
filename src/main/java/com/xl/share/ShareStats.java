/*
 * Builds share statistics events and sends each one to both EventReporter and AppServerReporter,
 * filling resource and file fields from a ReportParams.
 */
package com.xl.share;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.UrlCodec;

public final class ShareStats {
    /**
     * Silently ignores null params. reportShareTo, by contrast, needs non-null params, because
     * fillShareParams reads their fields directly.
     */
    public static void reportShareClick(ReportParams params) {
        if (params == null) {
            return;
        }
        StatEvent create = EventBuilder.create("videobox_share", "share_click");
        fillShareParams(create, params);
        EventReporter.report(create);
        AppServerReporter.report(create);
    }

    public static void reportShareTo(ReportParams params, String str) {
        StatEvent create = EventBuilder.create("videobox_share", "share_to");
        fillShareParams(create, params);
        create.put("sharetype", str);
        EventReporter.report(create);
        AppServerReporter.report(create);
    }

    static void fillShareParams(StatEvent eventBuilder, ReportParams params) {
        // domain is derived from url with UrlCodec.getDomain; every other value is copied from
        // params as it is.
        eventBuilder.put("from", params.from).put("resourceid", params.resourceId).put("resource_type", params.resourceType).put("topicid", params.topicId).put("url", params.url).put("domain", UrlCodec.getDomain(params.url)).put("filename", params.fileName).put("filetime", params.fileTime).put("filesize", params.fileSize);
    }

    /**
     * Only codes 1 to 3 name a result; any other value, such as 0, gives an empty string in the
     * event.
     */
    static String resultToString(int i) {
        switch (i) {
            case 1:
                return "success";
            case 2:
                return "cancel";
            case 3:
                return "fail";
            default:
                return "";
        }
    }

    /**
     * Plain holder whose fields fillShareParams copies into each event. filetime and filesize are
     * longs, so they default to 0 when not set.
     */
    public static final class ReportParams {

        public String fileName;
        public long fileSize;

        public String from;
        public String resourceId;
        public String resourceType;
        public String topicId;

        public long fileTime;
        public String url;
    }
}
