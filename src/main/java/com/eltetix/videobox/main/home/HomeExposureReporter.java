/*
 * Reports that a home feed row was shown, once for each row handed to the batcher's item callback.
 * The hot-sites header row is passed as a list to the hot-site reporter. A row holding a media
 * item becomes a "home_topic_show" event, which goes to both the event reporter and the app server
 * reporter.
 */
package com.eltetix.videobox.main.home;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.report.DeduplicatingBatcher;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

public final class HomeExposureReporter extends DeduplicatingBatcher {
    public String pageName;

    @Override
    public final void onItem(Object data) {
        HomeInfo item = (HomeInfo) data;
        if (item != null) {
            // Display type 10 is the hot-sites header that HomeListAdapter builds, and its data is
            // a list of site entries. An empty list reports nothing.
            if (item.displayType == 10) {
                if (item.data instanceof List) {
                    List list = (List) item.data;
                    if (CollectionUtils.isEmpty(list)) {
                        return;
                    }
                    HomeReporter.reportHotsiteShow(list, "home_page");
                }
            } else if (item.getTopic() == null) {
                return;
            } else {
                MediaItem topic = item.getTopic();
                if (topic != null) {
                    StatEvent event = EventBuilder.create("videobox_homepage", "home_topic_show");
                    event.put("display_type", item.displayType).put("id", topic.getId()).put("resource_type", topic.getType()).put("title", topic.getTitle());
                    // Only resources of type "topic" are cast to Topic to add the topic_type
                    // field; other media types skip it.
                    if ("topic".equals(topic.getType())) {
                        event.put("topic_type", ((Topic) topic).topicType);
                    }
                    EventReporter.report(event);
                    AppServerReporter.report(event);
                }
            }
        }
    }
}
