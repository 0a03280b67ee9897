/*
 * Reports a click on a music tip. It builds a `music_tips_click` event carrying the file name,
 * resource id and click id, and sends it to both the event reporter and the app-server reporter.
 */
package com.cyvolio.vodplayer.report;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

public final class MusicTipsReporter {
    public static void reportClick(String xlresId, String fileName, String clickid) {
        StatEvent eventBuilder = EventBuilder.create("videobox_music_tips", "music_tips_click");
        eventBuilder.add("filename", fileName).add("xlres_id", xlresId).add("clickid", clickid);
        EventReporter.report(eventBuilder);
        AppServerReporter.report(eventBuilder);
    }
}
