/*
 * Card for a single media item with a wide poster, title, type icon and subtitle. For a topic,
 * bind shows the first item's title as the subtitle and uses that item's poster when the topic has
 * none of its own. Clicks on the poster, the title and the card body choose their target the same
 * way: a topic opens its first item, anything else opens itself. They differ only in the subject
 * reported ("item", "title", "others"), and the "more" link is hidden.
 */
package com.eltetix.videobox.main.home.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Topic;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.HomeIcons;
import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.xlresource.ResourceNavigator;
import com.eltetix.videobox.xlresource.poster.PosterLoader;
import com.eltetix.videobox.xlui.CustomRatioImageView;
import com.eltetix.x.common.util.CollectionUtils;

/**
 * Holder for single item card - contains one poster.
 */
public final class SingleItemCardHolder extends BaseCardHolder {
    private CustomRatioImageView posterView;
    private TextView titleView;
    private ImageView iconView;
    private TextView subtitleView;

    private SingleItemCardHolder(View itemView) {
        super(itemView);
        posterView = itemView.findViewById(R.id.home_item_poster);
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The item is read when tapped, so the click follows the current bind.
                HomeInfo item = SingleItemCardHolder.this.item;
                if (item == null || item.getTopic() == null) {
                    return;
                }
                MediaItem mediaItem = item.getTopic();
                if ("topic".equals(mediaItem.getType())) { // Topic card opens its first item
                    // The cast relies on a "topic" type meaning the object is a Topic.
                    Topic topic = (Topic) mediaItem;
                    // A topic with no items makes the tap do nothing: no page opens and nothing is
                    // reported.
                    if (topic.items.size() > 0) {
                        mediaItem = topic.getFirstItem();
                        ResourceNavigator.openDetailPage(itemView.getContext(), mediaItem, sourceTag);
                        HomeReporter.reportTopicClick(item, "item");
                    }
                    return;

                }
                ResourceNavigator.openDetailPage(itemView.getContext(), mediaItem, sourceTag);
                HomeReporter.reportTopicClick(item, "item");
            }
        });
        // The poster keeps a fixed ratio of 2.4.
        posterView.setRatio(2.4f);
        iconView = itemView.findViewById(R.id.home_item_icon);
        titleView = itemView.findViewById(R.id.home_item_title);
        subtitleView = itemView.findViewById(R.id.single_item_res_title);

        // A single item card has no list to expand, so "more" stays hidden.
        itemView.findViewById(R.id.home_item_more).setVisibility(View.GONE);
        itemView.findViewById(R.id.home_item_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Same target choice as the poster tap, but reported with the subject "title".
                HomeInfo item = SingleItemCardHolder.this.item;
                if (item == null || item.getTopic() == null) {
                    return;
                }
                MediaItem mediaItem = item.getTopic();
                if ("topic".equals(mediaItem.getType())) { // Topic card opens its first item
                    Topic topic = (Topic) mediaItem;
                    if (topic.items.size() > 0) {
                        mediaItem = topic.getFirstItem();
                        ResourceNavigator.openDetailPage(itemView.getContext(), mediaItem, sourceTag);
                        HomeReporter.reportTopicClick(item, "title");
                    }
                    return;

                }
                ResourceNavigator.openDetailPage(itemView.getContext(), mediaItem, sourceTag);
                HomeReporter.reportTopicClick(item, "title");
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A tap anywhere else on the card follows the same choice, reported with the
                // subject "others".
                HomeInfo item = SingleItemCardHolder.this.item;
                if (item == null || item.getTopic() == null) {
                    return;
                }
                MediaItem mediaItem = item.getTopic();
                if ("topic".equals(mediaItem.getType())) { // Topic card opens its first item
                    Topic topic = (Topic) mediaItem;
                    if (topic.items.size() > 0) {
                        mediaItem = topic.getFirstItem();
                        ResourceNavigator.openDetailPage(itemView.getContext(), mediaItem, sourceTag);
                        HomeReporter.reportTopicClick(item, "others");
                    }
                    return;

                }
                ResourceNavigator.openDetailPage(itemView.getContext(), mediaItem, sourceTag);
                HomeReporter.reportTopicClick(item, "others");
            }
        });
    }

    public static SingleItemCardHolder create(ViewGroup parent) {
        return new SingleItemCardHolder(inflateItemView(parent, R.layout.home_single_item_layout));
    }

    @Override
    public final void bind(int position, HomeInfo item) {
        super.bind(position, item);
        MediaItem mediaItem = item.getTopic();
        // Checked on the card's own poster before loading, so the fallback below depends only on
        // whether the card has a poster.
        boolean emptyPoster = TextUtils.isEmpty(mediaItem.getPoster());
        PosterLoader.loadPoster(mediaItem, posterView);
        // A trailing space is appended, as in GroupCardHolder.
        titleView.setText(mediaItem.getTitle() + " ");
        if ("topic".equals(mediaItem.getType())) { // Topic card shows its first item
            Topic topic = (Topic) mediaItem;
            // The icon comes from the topic's type.
            iconView.setImageResource(HomeIcons.getIconRes(topic.topicType));
            // With no items the subtitle is hidden, and if the card also has no poster, posterView
            // shows the default poster.
            if (CollectionUtils.isEmpty(topic.items)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                // From here mediaItem is the first item: a topic with no poster and items A and B
                // loads its own poster, then A's replaces it, and the subtitle reads A's title.
                mediaItem = topic.getFirstItem();

                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(mediaItem.getTitle());

                if (emptyPoster) {
                    PosterLoader.loadPoster(mediaItem, posterView);
                }
            }
        } else {
            // A non-topic item hides the subtitle and leaves iconView as it was.
            subtitleView.setVisibility(View.GONE);
        }
    }
}
