/*
 * Row holder for the playlist: it finds its text views, playing line and Lottie icon once, and
 * reports clicks through the adapter that last bound it. The adapter and position are read at
 * click time, so a holder that has not yet been bound ignores clicks.
 */
package com.cyvolio.vodplayer.basic.music;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvolio.vodplayer.R;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView descView;
    View playingLine;
    LottieAnimationView playingIcon;
    PlaylistAdapter adapter;
    int position;

    public static PlaylistViewHolder create(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.vod_player_music_list_item, container, false);
        return new PlaylistViewHolder(view);
    }

    private PlaylistViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descView = (TextView) itemView.findViewById(R.id.tv_desc);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.itemClickListener != null) {
                    adapter.itemClickListener.onItemClick(position);
                }
            }
        });
        playingLine = itemView.findViewById(R.id.view_playing_line);
        playingIcon = (LottieAnimationView) itemView.findViewById(R.id.iv_playing_icon);
    }
}
