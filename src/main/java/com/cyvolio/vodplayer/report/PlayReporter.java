/*
 * Static helpers that build player statistics events and send them. Most methods pass the event to
 * `report`, which forwards it to both the event reporter and the app-server reporter.
 * `reportShareUpload` sends only to the event reporter. `modeName` turns a loop-mode number into
 * the label used in open events.
 */
package com.cyvolio.vodplayer.report;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

import java.net.MalformedURLException;
import java.net.URL;

public final class PlayReporter {
    public static final class PlaybackStat {
        public long startTime;
        public long endTime;
        public long size;
        public int  errorCode = 0;
        public int mode;
    }

    public static final class ReportEvent {
        public int    version = 1;
        public int    kind;
        public String source  = "";
        public String path;
        public String title;
        public String content;
        public long   fileTime;
        public String name;
        public String tag;
    }

    /**
     * 播放器打开统计
     */
    public static void reportOpen(String from, int openFrom) {
        // Plain opens are tagged with player_type 1; opens that carry a loop mode use 2 instead.
        StatEvent eventBuilder = EventBuilder.create("videobox_play", "player_open").add("from", from).add("type", openFrom).add("player_type", 1);
        report(eventBuilder);
    }

    /**
     * 播放模式统计
     */
    public static void reportOpenWithMode(String from, int openFrom, int mode) {
        StatEvent eventBuilder = EventBuilder.create("videobox_play", "player_open").add("from", from).add("type", openFrom)
                .add("player_type", 2).add("recycle_mode", modeName(mode));
        report(eventBuilder);
    }

    public static String getHost2(String url) {
        String host = "" ;
        try {
            // Anything `URL` cannot parse, such as a string with no protocol, throws and leaves
            // the result as an empty string.
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            // 非法地址返回空串
        }
        return host;
    }

    /**
     * 音乐播放页面总点击量
     */
    public static void reportMusicPageClick(String clickId) {
        StatEvent eventBuilder = EventBuilder.create("videobox_play", "musicplayer_page_click").add("clickid", clickId);
        report(eventBuilder);
    }

    /**
     *  播放分享点击事件
     */
    public static void reportShare(long fileSize, String shareType, String taskType, String fileTitle, int fileLength) {
        StatEvent eventBuilder = EventBuilder.create("videobox_play", "play_share");
        eventBuilder.add("filesize", fileSize);
        eventBuilder.add("sharetype", shareType);
        eventBuilder.add("tasktype", taskType);
        eventBuilder.add("content", fileTitle);
        // The `fileLength` argument is sent under the "filetime" key.
        eventBuilder.add("filetime", fileLength);
        report(eventBuilder);
    }

    /**
     *  分享上传状态
     */
    public static void reportShareUpload(int status, int errorCode, int step, long size, String shareType, String taskType, String fileTitle, int duration) {
        StatEvent eventBuilder = EventBuilder.create("videobox_play", "play_share_upload");
        eventBuilder.add("status", status);
        eventBuilder.add("errorcode", errorCode);
        eventBuilder.add("step", step);
        eventBuilder.add("filesize", size);
        eventBuilder.add("sharetype", shareType);
        eventBuilder.add("tasktype", taskType);
        eventBuilder.add("content", fileTitle);
        eventBuilder.add("filetime", duration);
        // Unlike the other methods, this event goes only to the event reporter and not to the
        // app-server reporter.
        EventReporter.report(eventBuilder);
    }

    /**
     *  统计上报
     */
    public static void report(StatEvent reportEvent) {
        EventReporter.report(reportEvent);
        AppServerReporter.report(reportEvent);
    }

    public static void reportGuidanceShow(String from) {
        StatEvent eventBuilder = EventBuilder.create("videobox_use_guidance", "use_guidance_show");
        eventBuilder.add("from", from);
        report(eventBuilder);
    }

    public static void reportGuidanceDismiss(String from, long duration) {
        StatEvent eventBuilder = EventBuilder.create("videobox_use_guidance", "use_guidance_dismiss");
        eventBuilder.add("from", from).add("use_duration", duration);
        report(eventBuilder);
    }

    public static String modeName( int mode) {
        // Modes 0, 1 and 2 map to "list", "single" and "random"; any other value gives an empty
        // string.
        switch (mode) {
            case 0:
                return "list";
            case 1:
                return "single";
            case 2:
                return "random";
        }
        return "";
    }
}
