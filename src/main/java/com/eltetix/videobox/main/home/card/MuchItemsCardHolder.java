/*
 * Group card that fills the two-column grid with up to four video item holders, spaced 5 dp apart
 * with a 15 dp middle-bottom offset. Tapping an item reports a click on the bound topic with the
 * subject "item".
 */
package com.eltetix.videobox.main.home.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.common.model.MediaItem;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.xlresource.ResourceViewHolder;
import com.eltetix.videobox.xlresource.video.ResourceVideoViewHolder;
import com.eltetix.videobox.xlui.recyclerview.GridSpacingDecoration;
import com.eltetix.app.common.util.DensityUtils;

/**
 * A {@link GroupCardHolder} containing video items.
 */
public final class MuchItemsCardHolder extends GroupCardHolder {
    private MuchItemsCardHolder(View itemView) {
        super(itemView);
    }

    public static MuchItemsCardHolder create(ViewGroup parent) {
        return new MuchItemsCardHolder(inflateItemView(parent, R.layout.home_much_items_layout));
    }

    @Override
    protected ResourceViewHolder<MediaItem> createItemHolder(ViewGroup parent) {
        // sourceTag is read when the holder is created, so an item holder keeps the tag the card
        // held at that moment.
        ResourceVideoViewHolder holder = new ResourceVideoViewHolder(parent, sourceTag);
        holder.clickListener = new ResourceVideoViewHolder.OnResourceClickListener() {
            @Override
            public final void onResourceClick(MediaItem resource) {
                // The listener reads the card's item field when tapped, so it reports the topic
                // bound at click time rather than at creation.
                if (item == null || resource == null) {
                    return;
                }
                HomeReporter.reportTopicClick(item, "item");
            }
        };
        return holder;
    }

    @Override
    protected GridSpacingDecoration.SpacingConfig createDecorationConfig(Context context) {
        GridSpacingDecoration.SpacingConfig config = new GridSpacingDecoration.SpacingConfig();
        // Two spans, matching the two-column GridLayoutManager set up in GroupCardHolder.
        config.spanCount = 2;
        config.spacing = DensityUtils.dpToPx(context, 5.0f);
        config.middleBottomOffset = DensityUtils.dpToPx(context, 15.0f);
        return config;
    }

    @Override
    protected int getItemLimit() {
        // Four items fill two rows of two in the grid.
        return 4;
    }
}
