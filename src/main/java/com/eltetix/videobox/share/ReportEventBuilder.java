/*
 * Builds share descriptions for the share library: one for a plain link and one for a video. Each
 * carries ReportParams filled from the same input, with the source and resource type set to match.
 */
package com.eltetix.videobox.share;

import com.eltetix.common.model.Video;
import com.xl.share.ShareStats;
import com.xl.share.ShareStats.ReportParams;
import com.xl.share.model.ShareLinkVideoInfo;
import com.xl.share.model.ShareUriInfo;

public final class ReportEventBuilder {
    public static ShareUriInfo newUrlEvent(String video_slateid, String title, String from) {
        ShareUriInfo shareUrlEvent = new ShareUriInfo();

        shareUrlEvent.uri = video_slateid;
        // Link shares are created disabled, and the one string fills both uri and the reported
        // url.
        shareUrlEvent.enabled = false;
        shareUrlEvent.title = title;
        shareUrlEvent.source = from;

        ShareStats.ReportParams shareInfo = new ShareStats.ReportParams();
        shareInfo.from = from;
        shareInfo.url = video_slateid;
        shareInfo.fileName = title;
        shareInfo.resourceType = "url";

        shareUrlEvent.content = shareInfo;
        return shareUrlEvent;
    }

    public static ShareLinkVideoInfo newVideoEvent(Video video, String from) {
        ShareLinkVideoInfo info = new ShareLinkVideoInfo();
        info.source = from;
        // video must be non-null; its fields are copied directly into both objects.
        info.id = video.id;
        info.cover = video.poster;
        info.resourceType = "video";
        info.title = video.title;
        info.uri = video.slate;

        ReportParams shareInfo = new ReportParams();
        shareInfo.from = from;
        shareInfo.resourceId = video.id;
        shareInfo.fileName = video.title;
        shareInfo.resourceType = "video";
        shareInfo.topicId = video.topicId;
        // Integer division truncates, so a runtime of 95500 becomes 95.
        shareInfo.fileTime = video.runtime / 1000L;
        info.content = shareInfo;
        return info;
    }
}
