/*
 * Binds one HistoryVideoItem to a row of layout_history_normal_item: title, watched position,
 * total duration, a progress bar, a cover image and an edit-mode checkbox. The constructor looks
 * up every view once, and bind sets each of them from the item and its PlayHistoryRecord. A
 * recycled holder therefore keeps nothing from its previous item.
 */
package com.eltetix.videobox.main.library.history.video.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.ItemViewHolder;
import com.eltetix.videobox.main.library.history.video.item.HistoryVideoItem;
import com.cyvolio.snapshot.ImageLoader;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.basic.widget.PlayerSeekBar;

public final class HistoryVideoViewHolder extends ItemViewHolder {
    private CheckBox checkBox;
    private TextView descView;
    private TextView durationView;
    private ImageView coverView;
    private PlayerSeekBar progressBar;
    private TextView titleView;

    public HistoryVideoViewHolder(ViewGroup parent) {
        super(parent, R.layout.layout_history_normal_item);
        this.checkBox = (CheckBox) this.itemView.findViewById(R.id.edit_mode_select_btn);
        // Taps on the checkbox itself do not toggle it; its tick is set only from item.checked in
        // bind.
        this.checkBox.setClickable(false);
        this.titleView = (TextView) this.itemView.findViewById(R.id.tv_item_title);
        this.descView = (TextView) this.itemView.findViewById(R.id.tv_item_desc);
        this.coverView = (ImageView) this.itemView.findViewById(R.id.video_icon);
        this.progressBar = (PlayerSeekBar) this.itemView.findViewById(R.id.history_video_progress);
        this.durationView = (TextView) this.itemView.findViewById(R.id.tv_video_duration);
    }

    @Override
    public final void bind(Object obj, int position) {
        // The object is cast without a check, so only HistoryVideoItem instances may be bound
        // here.
        HistoryVideoItem item = (HistoryVideoItem) ((HistoryItem) obj);
        PlayHistoryRecord record = item.record;
        long duration = record.getDuration();
        long position2 = record.getPlaybackPosition();
        // selected (edit mode) controls visibility. checked controls the tick.
        this.checkBox.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        this.checkBox.setChecked(item.checked);
        this.titleView.setText(record.getTitle());
        // Hide the progress when nothing was watched or playback reached the end
        if (position2 == 0 || TextUtils.equals(PlayerLaunchers.formatDuration(position2, true), PlayerLaunchers.formatDuration(duration, true))) {
            this.descView.setText(PlayerLaunchers.formatDuration(0, true));
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.descView.setText(PlayerLaunchers.formatDuration(position2, true));
            this.progressBar.setVisibility(View.VISIBLE);
        }
        this.durationView.setText(PlayerLaunchers.formatDuration(record.getDuration(), false));
        // The percentage is computed in long before the cast, so position2 * 100 cannot overflow
        // int. A zero or negative duration yields 0 instead of a division by zero. For example,
        // 30000 of 120000 gives 25.
        this.progressBar.setProgress(duration > 0 ? (int) ((position2 * 100) / duration) : 0);
        // Records with play type 1 use their own URI as the cover source and all others their
        // image URL; poster_default is the placeholder.
        ImageLoader.load(record.getPlayType() == 1 ? record.getUri() : record.getImageUrl(), this.coverView, R.drawable.poster_default, 0);
    }
}
