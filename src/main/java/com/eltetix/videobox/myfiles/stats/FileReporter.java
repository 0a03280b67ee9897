/*
 * Builds statistics events for the file and download screens and sends each through report to two
 * reporters. getFilePath extracts a file extension from a download task.
 */
package com.eltetix.videobox.myfiles.stats;

import android.text.TextUtils;

import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo;
import com.eltetix.videobox.util.LinkTypeChecker;
import com.eltetix.x.common.util.UrlCodec;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.app.common.util.FileUtils;

public final class FileReporter {
    
    public static void reportExplore() {
        StatEvent b = EventBuilder.create("videobox_myfile", "myfile_explore");
        report(b);
    }
    
    public static void reportClick(String clickid) {
        StatEvent b = EventBuilder.create("videobox_myfile", "myfile_click");
        b.add("clickid", clickid);
        report(b);
    }
    
    /**
     * The task type is decided from the raw url before null values are replaced with empty
     * strings. referUrl is sent as given, and moviename is added only when a browse event is
     * supplied.
     */
    public static void reportCreateResult(String result, String dlFrom, String url, String referUrl, BrowseEvent dtcBrowseEvent) {
        String domain = UrlCodec.getDomain(referUrl);
        boolean isMagnetTask = LinkTypeChecker.isMagnetLink(url);
        String tasktype = isMagnetTask ? "magnet" : "common";
        dlFrom = dlFrom != null ? dlFrom : "";
        url = url != null ? url : "";
        domain = domain != null ? domain : "";
        StatEvent builder = EventBuilder.create("videobox_dl", "dl_create_result")
                .add("dlfrom", dlFrom).add("url", url).add("ref_url", referUrl)
                .add("domain", domain).add("tasktype", tasktype).add("result", result);
        if (dtcBrowseEvent != null) {
            builder.add("moviename", dtcBrowseEvent.movieName);
        }
        report(builder);
    }
    
    /**
     * Every event goes first to EventReporter and then to AppServerReporter.
     */
    public static void report(StatEvent builder) {
        EventReporter.report(builder);
        AppServerReporter.report(builder);
    }
    
    /**
     * Returns an extension, not a path. It is taken from the task's uri first, with the local file
     * name as the fallback when that is empty; a null task gives an empty string.
     */
    public static String getFilePath(DownloadTaskInfo task) {
        if (task == null) {
            return "";
        }
        String path = FileUtils.getExtension(task.info.getUri(), false);
        if (TextUtils.isEmpty(path)) {
            path = FileUtils.getExtension(task.info.getLocalFileName(), true);
        }
        return path;
    }
}
