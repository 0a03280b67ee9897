/*
 * Card with a title, a type icon, a "more" link and a nested two-column grid showing a topic's
 * items. The constructor sets up the grid with spacing supplied by the subclass, and bind hands
 * the topic's item list to GroupCardAdapter. The adapter asks the subclass for item holders and
 * caps the count with getItemLimit. Clicks on the title and on "more" both go through navigate,
 * which opens the topic's detail page and differ only in the subject they report.
 */
package com.eltetix.videobox.main.home.card;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.eltetix.videobox.xlresource.ResourceViewHolder;
import com.eltetix.videobox.xlui.recyclerview.GridSpacingDecoration;
import com.eltetix.videobox.xlui.recyclerview.HorizontalRecyclerView;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

/**
 * Card holder with recycler view inside.
 */
public abstract class GroupCardHolder extends BaseCardHolder {
    private TextView titleView;
    private ImageView iconView;
    GroupCardAdapter itemAdapter;

    public GroupCardHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.home_item_title);
        iconView = itemView.findViewById(R.id.home_item_icon);
        HorizontalRecyclerView recyclerView = itemView.findViewById(R.id.home_item_recycle_view);
        recyclerView.setIsInterceptTouchEvent(false);
        // The inner grid takes no part in nested scrolling with the feed that contains it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        // Called from the base constructor, so an override runs before the subclass's own fields
        // are set and may use only the context passed in.
        GridSpacingDecoration.SpacingConfig spacingConfig = createDecorationConfig(itemView.getContext());
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingConfig));

        itemAdapter = new GroupCardAdapter();
        // IDs are the adapter positions, so an ID follows a grid slot rather than a particular
        // media item.
        itemAdapter.setHasStableIds(true);
        recyclerView.setAdapter(itemAdapter);

        itemView.findViewById(R.id.home_item_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                navigate("more");
            }
        });
        itemView.findViewById(R.id.home_item_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                navigate("title");
            }
        });
    }

    /**
     * Does nothing before the first bind or when the card has no topic; subject labels the click
     * in the report.
     */
    protected final void navigate(String subject) {
        if (item == null || item.getTopic() == null) {
            return;
        }
        ResourceNavigator.openDetailPage(itemView.getContext(), item.getTopic(), sourceTag);
        HomeReporter.reportTopicClick(item, subject);
    }

    @Override
    public final void bind(int position, HomeInfo item) {
        super.bind(position, item);
        MediaItem mediaItem = item.getTopic();
        if (mediaItem == null) {
            return;
        }
        // A non-Topic item returns here, so the title, icon and grid keep whatever they showed
        // before.
        if (!(mediaItem instanceof Topic)) {
            return;
        }
        Topic topic = (Topic) mediaItem;
        // The title always gets one trailing space appended.
        titleView.setText(topic.title + " ");
        iconView.setImageResource(HomeIcons.getIconRes(topic.topicType));

        // The adapter reads this list directly; notifyDataSetChanged makes the grid rebind every
        // visible cell.
        itemAdapter.items = topic.items;
        itemAdapter.notifyDataSetChanged();
    }

    protected abstract int getItemLimit();

    protected abstract ResourceViewHolder<MediaItem> createItemHolder(ViewGroup parent);

    protected abstract GridSpacingDecoration.SpacingConfig createDecorationConfig(Context context);

    public final class GroupCardAdapter extends RecyclerView.Adapter {
        List<MediaItem> items;

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent);
        }

        /**
         * Each holder comes from createItemHolder, and positions stay below getItemCount, so get
         * stays within the list.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ResourceViewHolder) holder).bind(position, itemAdapter.items.get(position));
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemCount() {
            // A topic with 7 items and a limit of 4 shows 4 cells; a topic with 3 items shows 3.
            return Math.min(CollectionUtils.size(items), getItemLimit());
        }
    }
}
