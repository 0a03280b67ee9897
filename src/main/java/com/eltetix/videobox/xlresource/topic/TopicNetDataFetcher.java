/*
 * Network helper for the topic screen. It builds the summary and page URLs, parses each JSON reply
 * into a TopicResponse, and delivers it to the listener on the main thread. offset is shared
 * state: notifyDataResponse stores next_offset from each successful reply, and buildThemeListUrl
 * reads it for the next page. Pages are requested 15 items at a time.
 */
package com.eltetix.videobox.xlresource.topic;

import com.eltetix.common.util.MediaParser;
import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.videobox.xlui.net.UiBaseNetDataFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicNetDataFetcher extends UiBaseNetDataFetcher {

    /**
     * Offset of the next page. It starts at 0 and changes only on a successful response, so a
     * failed page is requested again at the same offset.
     */
    int offset;
    /**
     * Read when the posted runnable runs, not when the response arrives. A listener cleared in
     * between drops the result.
     */
    Callback listener;

    public TopicNetDataFetcher() {
        super("TopicNetDataFetcher");
    }

    static String buildThemeSummaryUrl(String topicId) {
        return "http://api.media-host.example/api/home/v1/detail/theme/summary/" + topicId + "?limit=15";
    }

    static String buildThemeListUrl(TopicNetDataFetcher fetcher, String topicId) {
        // For example, after a reply with next_offset 15, the next request ends in "&offset=15".
        return "http://api.media-host.example/api/home/v1/feature/theme_resource/list?theme_id=" + topicId + "&limit=15&offset=" + fetcher.offset;
    }

    static final class TopicResponse {
        /**
         * Defaults to -1 so that a reply without "ret" counts as a failure in isSuccess.
         */
        int ret = -1;
        String message;

        String themeId;

        int currentOffset;
        int nextOffset;
        boolean isEnd;

        Topic topic;
        List<MediaItem> items;

        public final boolean isSuccess() {
            return ret == 0;
        }
    }

    /**
     * Missing fields fall back to the opt defaults: an empty string, 0 or false. Without a "data"
     * object, only ret and message are filled in.
     */
    static TopicResponse parseTopicResponse(JSONObject jsonObject) {
        TopicResponse response = new TopicResponse();
        response.ret = jsonObject.optInt("ret", -1);
        response.message = jsonObject.optString("msg");

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            response.themeId = data.optString("theme_id");

            response.currentOffset = data.optInt("current_offset");
            response.nextOffset = data.optInt("next_offset");

            response.isEnd = data.optBoolean("is_end");

            JSONObject theme = data.optJSONObject("theme");
            if (theme != null) {
                response.topic = Topic.fromJson(theme);
            }

            JSONArray items = data.optJSONArray("items");
            if (items != null) {
                response.items = new ArrayList<>();

                int itemLength = items.length();
                // Entries that are not objects, or that MediaParser turns into null, are skipped.
                // Each kept item is tagged with the reply's theme id.
                for (int index = 0; index < itemLength; index++) {
                    JSONObject json = items.optJSONObject(index);
                    if (json != null) {
                        MediaItem media = MediaParser.parse(json);
                        Topic.bindTopicId(media, response.themeId);
                        if (media != null) {
                            response.items.add(media);
                        }
                    }
                }

                // A topic of an unsupported type is discarded together with its items, so the
                // screen shows nothing for it. This check runs only when the reply contains an
                // items array.
                if (response.topic != null) {
                    if (!Topic.isSupportedType(response.topic.topicType)) {
                        response.topic = null;
                        response.items.clear();
                    }
                }
            }
        }
        return response;
    }

    /**
     * The offset is advanced on the calling thread before the result is posted. The next page
     * request therefore already sees the new offset. first reaches the callback as its refresh
     * flag.
     */
    static void notifyDataResponse(final TopicNetDataFetcher fetcher, final TopicResponse response, final boolean error, final boolean first) {
        if (!error && response != null && response.isSuccess()) {
            fetcher.offset = response.nextOffset;
        }

        fetcher.postToMain(new Runnable() {
            public final void run() {
                if (fetcher.listener != null) {
                    fetcher.listener.onDataResult(first, response, error);
                }
            }
        });
    }

    /**
     * Result callback, always called on the main thread through postToMain. result is null on a
     * network error.
     */
    interface Callback {
        void onDataResult(boolean refresh, TopicResponse result, boolean isError);
    }
}
