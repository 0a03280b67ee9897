/*
 * Binds one home-feed entry into a wide poster card and opens that entry's detail page when the
 * card is tapped. The static factory inflates the layout, and the private constructor looks up the
 * poster, title and duration views once. Each call to bind then fills those views for whichever
 * HomeInfo this recycled holder currently shows. The click listener reads the holder's item and
 * sourceTag when the click happens, so it always acts on the entry set by the latest bind.
 */
package com.eltetix.videobox.main.home.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.common.model.MediaItem;
import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.HomeReporter;
import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.xlresource.ResourceNavigator;
import com.eltetix.videobox.xlresource.poster.PosterLoader;
import com.eltetix.videobox.xlui.CustomRatioImageView;
import com.cyvolio.vodplayer.PlayerLaunchers;

public final class BigImageCardHolder extends BaseCardHolder {
    private CustomRatioImageView poster;
    private TextView titleView, durationView;

    private BigImageCardHolder(final View itemView) {
        super(itemView);
        poster = (CustomRatioImageView) itemView.findViewById(R.id.home_item_poster);
        // The ratio is set once here rather than in bind, because every card built from this
        // layout shares the same poster shape.
        poster.setRatio(1.8f);
        titleView = (TextView) itemView.findViewById(R.id.home_item_title);
        durationView = (TextView) itemView.findViewById(R.id.home_item_duration);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The item is read when the click happens instead of being captured at
                // construction, because the holder is reused for different entries as the list
                // scrolls.
                HomeInfo item = BigImageCardHolder.this.item;
                MediaItem data = item.getTopic();
                ResourceNavigator.openDetailPage(itemView.getContext(), data, BigImageCardHolder.this.sourceTag);
                HomeReporter.reportTopicClick(item, "item");
            }
        });
    }

    public static BigImageCardHolder create(ViewGroup viewGroup) {
        return new BigImageCardHolder(inflateItemView(viewGroup, R.layout.home_video_big_image_card_1));
    }

    @Override
    public final void bind(int pos, HomeInfo homeItem) {
        super.bind(pos, homeItem);
        MediaItem item = homeItem.getTopic();
        titleView.setText(item.getTitle());
        // Only Video items carry a runtime, so other media types hide the duration view. Setting
        // GONE in the else branch also clears a duration left behind by an earlier binding of this
        // recycled holder.
        if (item instanceof Video) {
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(PlayerLaunchers.formatDuration(((Video) item).runtime, false));
        } else {
            durationView.setVisibility(View.GONE);
        }
        PosterLoader.loadPoster(item, poster);
    }
}
