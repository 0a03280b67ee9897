/*
 * Binds one favorite video row with poster, title and runtime, plus a menu that offers
 * unfavoriting. bindData keeps the ListItem and its Video in fields that the constructor's click
 * handlers read when they fire. A row tap opens the video detail page tagged with the source
 * "myvideo_favorite" and then reports a click event carrying the video id and title. The menu's
 * unfavorite choice is passed to the adapter callback together with the bound item.
 */
package com.eltetix.videobox.main.library.favorite.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.xlresource.adapter.BaseItemViewHolder;
import com.eltetix.videobox.xlresource.adapter.ListItem;
import com.eltetix.videobox.xlresource.poster.PosterLoader;
import com.eltetix.videobox.xlresource.video.detail.VideoDetailPageActivity;
import com.eltetix.videobox.xlui.CustomRatioImageView;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.cyvolio.vodplayer.PlayerLaunchers;

public final class FavoriteVideoViewHolder extends BaseItemViewHolder {

    private CustomRatioImageView posterView;

    private TextView titleView;

    private TextView durationView;

    private ImageView menuButton;

    private Video video;
    private ListItem item;

    public FavoriteVideoViewHolder(ViewGroup parent, final ItemActionCallback callback) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_favorite_video_view, parent, false));
        menuButton = (ImageView) itemView.findViewById(R.id.iv_menu);

        // The menu button is forced visible in code, whatever the layout sets.
        menuButton.setVisibility(View.VISIBLE);

        posterView = (CustomRatioImageView) itemView.findViewById(R.id.iv_poster);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        durationView = (TextView) itemView.findViewById(R.id.tv_duration);

        // Sets a fixed 1.5 ratio on the poster view before any data arrives.
        posterView.setRatio(1.5f);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This relies on bindData having run, because video is dereferenced here and for
                // the id and title below.
                VideoDetailPageActivity.openDetailWithInfo(itemView.getContext(), video, "myvideo_favorite");

                String id = video.id;
                String filename = video.title;

                // The same event object is sent to both EventReporter and AppServerReporter.
                StatEvent event = EventBuilder.create("videobox_myfavorite", "myfavorite_item_click")
                                              .add("tabid", "video")
                                              .add("filename", filename)
                                              .add("id", id);
                EventReporter.report(event);
                AppServerReporter.report(event);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new FavoriteMenuPopup(itemView.getContext(), new FavoriteMenuPopup.UnfavoriteListener() {
                    @Override
                    public final void onUnfavorite() {
                        callback.onItemAction(4, item);
                    }
                }).showAsDropDown(menuButton, 0, 0);
            }
        });
    }

    @Override
    public final void bindData(ListItem item) {
        this.item = item;
        // item.data must hold a Video; any other type throws ClassCastException.
        video = (Video) item.data;
        PosterLoader.loadPoster(video, posterView);
        titleView.setText(video.title);
        // A runtime of 0 or less hides the duration view, but its text is still set on the next
        // line.
        durationView.setVisibility(video.runtime > 0L ? View.VISIBLE : View.GONE);
        durationView.setText(PlayerLaunchers.formatDuration(video.runtime, false));
    }
}
