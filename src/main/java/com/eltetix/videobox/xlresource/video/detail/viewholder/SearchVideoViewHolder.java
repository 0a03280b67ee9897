/*
 * Shows one recommended video as a row with poster, title and formatted duration, highlighting the
 * title of the selected video. create inflates the search-result video layout and looks up the
 * three views once; bind then fills them from a VideoItem and runs again each time the row is
 * recycled for another item.
 */
package com.eltetix.videobox.xlresource.video.detail.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.common.model.Video;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.xlresource.poster.PosterLoader;
import com.eltetix.videobox.xlresource.video.detail.model.ListItem;
import com.eltetix.videobox.xlresource.video.detail.model.VideoItem;
import com.cyvolio.vodplayer.PlayerLaunchers;

public final class SearchVideoViewHolder extends BaseViewHolder<ListItem> {
    private Context context;
    private String keyword;
    private VideoItem item;
    private Video video;
    private ImageView poster;
    private TextView titleView;
    private TextView durationView;

    @Override
    public final void bind(ListItem listItem) {
        // The cast assumes only VideoItem rows reach this holder; the item and its video are kept
        // in fields for later use.
        this.item = (VideoItem) listItem;
        video = item.video;
        titleView.setText(video.title);
        // Selected rows get the accent color and all others the normal title color; setting it on
        // every bind keeps a recycled view from carrying over a previous row's highlight.
        titleView.setTextColor(ContextCompat.getColor(item.selected ?
                ThunderApplication.getAppContext()
                : ThunderApplication.getAppContext(), item.selected ?
                R.color.colorAccent
                : R.color.search_item_title_color));
        durationView.setText(PlayerLaunchers.formatDuration(video.runtime, false));
        // Poster loading is handed to the shared loader, which receives both the video and the
        // target view.
        PosterLoader.loadPoster(video, poster);
    }

    public static SearchVideoViewHolder create(ViewGroup parent, Context context, String keyword) {
        return new SearchVideoViewHolder(inflateItemView(parent, R.layout.layout_search_result_video_view), context, keyword);
    }

    private SearchVideoViewHolder(View itemView, Context context, String keyword) {
        super(itemView);
        this.context = context;
        this.keyword = keyword;
        this.poster = itemView.findViewById(R.id.iv_poster);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.durationView = itemView.findViewById(R.id.tv_duration);
    }
}
