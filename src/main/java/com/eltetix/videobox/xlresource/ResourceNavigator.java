package com.eltetix.videobox.xlresource;

import android.content.Context;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.common.model.Video;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.videobox.xlresource.topic.TopicDetailPageActivity;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;

/**
 * Resource Navigator
 */
public final class ResourceNavigator {

    /**
     * Open detail page by different item object
     * @param context Context
     * @param item Item
     * @param from From
     */
    public static void openDetailPage(Context context, MediaItem item, String from) {
        if (item == null) {
            return;
        }
        if (item instanceof Topic) {
            TopicDetailPageActivity.startTopic(context, (Topic) item, from);
        } else if (item instanceof Video) {
            // open in video detail page activity
            String fromVideoDetail = "app_from_topic".equals(from)
                    ? "topic_video" : from;
            VideoDetailPageActivity.openDetailWithInfo(context, (Video) item, fromVideoDetail);
        } else if (item instanceof SiteEntry) {
            // open url in browser
            UrlOpener.openInBrowser(context, ((SiteEntry)item).url, from);
        }
    }

}
