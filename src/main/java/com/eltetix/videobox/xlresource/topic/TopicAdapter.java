/*
 * Feeds a RecyclerView one row per media item of the current topic. Every row is bound with a
 * video holder, and each bound item is passed on to the show reporter. Row count and view type
 * both come from topicInfo, so the list is empty until topicInfo (with its items) is set. Clicks
 * on rows open the detail page inside the holder, and the listener set here also reports a topic
 * item click event through both the event reporter and the app server reporter.
 */
package com.eltetix.videobox.xlresource.topic;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.videobox.xlresource.ResourceViewHolder;
import com.eltetix.videobox.xlresource.video.ResourceVideoViewHolder;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.util.CollectionUtils;

public final class TopicAdapter extends RecyclerView.Adapter {

  ItemShowReporter reporter = new ItemShowReporter();
  Topic topicInfo;

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ResourceViewHolder viewHolder = (ResourceViewHolder) holder;

    // getItemCount is 0 while topicInfo is null, so a bind normally reaches the lookup only when
    // topicInfo and its items exist.
    final MediaItem item = topicInfo == null || topicInfo.items == null ?
        null : topicInfo.items.get(position);

    viewHolder.bind(position, item);
    // Every bind passes the item to the reporter, including a rebind after a row scrolls back into
    // view.
    reporter.add(item);
  }

  @Override
  public final int getItemViewType(int position) {
    if (topicInfo == null) {
      return 0;
    }

    // All rows share one view type, the topic's own type, so a topic renders with a single kind of
    // holder.
    return topicInfo.topicType;
  }

  @Override
  public final int getItemCount() {
    if (topicInfo == null) {
      return 0;
    }

    return CollectionUtils.size(topicInfo.items);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Topic types 2 and 3, and any other type, get a holder. All use the video holder with source
    // "app_from_topic".
    switch (viewType) {
      default:
      case 2:
      case 3: {
        ResourceVideoViewHolder holder = new ResourceVideoViewHolder(parent,
            "app_from_topic");
        holder.clickListener = new ResourceVideoViewHolder.OnResourceClickListener() {
          @Override
          public final void onResourceClick(MediaItem item) {
            // topicInfo is read at click time, so the event names the topic shown when the click
            // happens, not when the holder was created.
            if (topicInfo == null) {
              return;
            }

            String topicId = topicInfo.id;

            if (item != null) {
              // topic页面点击的事件上报
              StatEvent builder = EventBuilder.create("videobox_topic_page", "topic_itemresource_click");
              builder.add("topicid", topicId);
              builder.add("id", item.getId());
              builder.add("title", item.getTitle());
              builder.add("item_resource_type", item.getType());

              EventReporter.report(builder);
              // The same event is sent to both the event reporter and the app server reporter.
              AppServerReporter.report(builder);
            }
          }
        };
        return holder;
      }
    }
  }

  @Override
  public final long getItemId(int position) {
    // Ids are just positions, so an id only matches the same item while the list keeps its order.
    return position;
  }
}
