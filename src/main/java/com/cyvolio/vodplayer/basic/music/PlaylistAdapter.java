/*
 * RecyclerView adapter that lists the items of a PlaylistNavigator and marks the one at the
 * queue's current index. Each bind fills in the title and a description built from the formatted
 * duration and singer names. It also hands the holder this adapter and its position, so the
 * holder's click can reach itemClickListener. The playing row's Lottie icon loops while the global
 * PlayerController reports playing, and otherwise rests at its first frame.
 */
package com.cyvolio.vodplayer.basic.music;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieDrawable;
import com.cyvolio.vodplayer.PlayerLaunchers;
import com.cyvolio.vodplayer.foreground.PlayerController;
import com.cyvolio.vodplayer.playback.MediaSource;
import com.cyvolio.vodplayer.playlist.PlaylistNavigator;
import com.cyvolio.vodplayer.param.VodParam;

public final class PlaylistAdapter extends RecyclerView.Adapter {
    PlaylistNavigator playlist;
    ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        // Set before the null check so a click on this holder can reach the listener.
        viewHolder.adapter = this;
        if (playlist != null) {
            MediaSource source = playlist.getItem(position);
            int currentIndex = playlist.queue.index;

            viewHolder.position = position;

            VodParam param = source.getInfo();
            if (param != null) {
                boolean playing = position == currentIndex;
                holder.itemView.setSelected(playing);

                viewHolder.titleView.setText(param.title);

                StringBuilder descText = new StringBuilder();

                // Duration is cast to int; zero or negative leaves it out of the description.
                int durationMs = (int) param.duration;
                if (durationMs > 0) {
                    descText.append(PlayerLaunchers.formatDuration(durationMs, false));
                }
                String singers = PlayerLaunchers.joinNames(param.singers);
                if (!TextUtils.isEmpty(singers)) {
                    // The separator is added only after a duration. Example: duration and singers
                    // give "time | names", singers alone give just the names.
                    descText.append(descText.length() > 0 ? " | " : "").append(singers);
                }
                viewHolder.descView.setText(descText.toString());

                // 正在播放图标
                viewHolder.playingLine.setVisibility(playing ? View.VISIBLE : View.GONE);
                viewHolder.playingIcon.setVisibility(playing ? View.VISIBLE : View.GONE);

                if (playing) {
                    if (PlayerController.getInstance().isPlaying()) {
                        viewHolder.playingIcon.setRepeatCount(LottieDrawable.INFINITE);
                        viewHolder.playingIcon.playAnimation();
                    } else {
                        viewHolder.playingIcon.cancelAnimation();
                        viewHolder.playingIcon.setProgress(0F);
                    }
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        // No playlist means an empty list.
        return playlist != null ? playlist.getItemCount() : 0;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // Every row uses the same holder type, so viewType is not used.
        return PlaylistViewHolder.create(parent);
    }
}
