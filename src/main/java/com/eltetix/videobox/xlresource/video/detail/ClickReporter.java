/*
 * Builds a videodetail_click stat event from a source tag, a detail id and a click id. It then
 * sends it through sendEvent.
 */
package com.eltetix.videobox.xlresource.video.detail;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

public final class ClickReporter {

    public static void reportClick(String from, String detailId, String clickId) {
        StatEvent event = EventBuilder.create("videobox_videoDetail",
                "videodetail_click");
        event.put("from", from);
        event.put("detailid", detailId);
        event.put("clikid", clickId);
        sendEvent(event);
    }


    /**
     * The same event object is passed to two reporters in turn: first EventReporter, then
     * AppServerReporter.
     */
    static void sendEvent(StatEvent builder){
        EventReporter.report(builder);
        AppServerReporter.report(builder);
    }
}
