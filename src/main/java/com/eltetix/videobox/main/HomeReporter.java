/*
 * Static helpers that each build a StatEvent for a home-page action and send it first to
 * EventReporter, then to AppServerReporter. The topic-click and hot-site-show helpers return
 * without reporting when their input is null or empty; the other three always report.
 */
package com.eltetix.videobox.main;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.main.home.sites.b.SiteEntry;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.util.UrlCodec;

import java.util.List;

/**
 * Statistics utils for home page.
 */
public final class HomeReporter {

    public static void reportHomePageShow(String tabId) {
        StatEvent event = EventBuilder.create(
                "videobox_homepage",
                "home_page_show")
                .add("tabid", tabId);
        EventReporter.report(event);
        AppServerReporter.report(event);
    }

    /**
     * Nothing is reported when either homeInfo or its topic is null.
     */
    public static void reportTopicClick(HomeInfo homeInfo, String topicPos) {
        if (homeInfo == null) {
            return;
        }
        MediaItem mediaItem = homeInfo.getTopic();
        if (mediaItem == null) {
            return;
        }

        StatEvent event = EventBuilder.create(
                "videobox_homepage",
                "home_topic_click")
                .add("id", mediaItem.getId())
                .add("title", mediaItem.getTitle())
                .add("display_type", homeInfo.displayType)
                .add("click_position", topicPos)
                .add("resource_type", mediaItem.getType());
        // topic_type is added only for Topic items; other MediaItem types send the event without
        // that field.
        if (mediaItem instanceof Topic) {
            event.add("topic_type", ((Topic) mediaItem).topicType);
        }
        EventReporter.report(event);
        AppServerReporter.report(event);
    }

    /**
     * The event carries both the full url and the domain UrlCodec extracts from it.
     */
    public static void reportHotsiteClick(String url, String sitePosition) {
        StatEvent event = EventBuilder.create(
                "videobox_homepage",
                "hotsite_click")
                .add("url", url)
                .add("domain", UrlCodec.getDomain(url))
                .add("from", sitePosition);
        EventReporter.report(event);
        AppServerReporter.report(event);
    }

    /**
     * Only whether the list is empty matters; its entries are not sent, only the model id under
     * "from".
     */
    public static void reportHotsiteShow(List<SiteEntry> list, String modelId) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        StatEvent event = EventBuilder.create(
                "videobox_homepage",
                "hotsite_show")
                .add("from", modelId);
        EventReporter.report(event);
        AppServerReporter.report(event);
    }

    /**
     * isRefresh true is sent as type 1 and false as type 2; the source string goes under "mode".
     */
    public static void reportHomeRefresh(String refreshSource, boolean isRefresh, String tabId) {
        StatEvent event = EventBuilder.create(
                "videobox_refresh",
                "home_refresh")
                .add("tabid", tabId)
                .add("type", (isRefresh ? 1 : 2))
                .add("mode", refreshSource);
        EventReporter.report(event);
        AppServerReporter.report(event);
    }

}
