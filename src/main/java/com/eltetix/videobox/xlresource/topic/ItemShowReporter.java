/*
 * Turns each batch of shown topic items into one JSON array, with topic id, item id, title and
 * resource type per item, and reports it as a single show event of the topic page. Nothing is sent
 * while topicInfo is unset.
 */
package com.eltetix.videobox.xlresource.topic;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.videobox.report.DeduplicatingBatcher;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于上报videobox的topic页面的item 展示
 */
public final class ItemShowReporter extends DeduplicatingBatcher<MediaItem> {

  /**
   * Read at batch time. While it is null, onBatch drops the whole batch without reporting it.
   */
  Topic topicInfo;

  public ItemShowReporter() {
    super(true);
  }

  @Override
  public final void onBatch(List<MediaItem> items) {
    if (topicInfo == null) {
      return;
    }
    try {
      JSONArray array = new JSONArray();
      for (MediaItem item : items) {
        JSONObject json = new JSONObject();
        json.put("topicid", topicInfo.id);
        json.put("id", item.getId());
        json.put("title", item.getTitle());
        json.put("item_resource_type", item.getType());

        array.put(json);
      }
      // The whole array goes in as one string-valued "data" field, so one event carries every item
      // of the batch.
      StatEvent builder = EventBuilder.create("videobox_topic_page", "topic_itemresource_show");
      builder.add("data", array.toString());
      EventReporter.report(builder);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
