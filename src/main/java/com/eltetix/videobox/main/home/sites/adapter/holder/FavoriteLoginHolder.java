/*
 * Cell for the empty favorites section, with an icon, a text and an action button that calls the
 * adapter listener's onLoginClick. FavoriteSectionAdapter fills the favorites-empty icon and text
 * and hides the button on each bind.
 */
package com.eltetix.videobox.main.home.sites.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.home.sites.adapter.FavoriteSectionAdapter;

/**
 * 用于展示“我的收藏”标题，在“我的收藏”为空时显示
 *
 */
public final class FavoriteLoginHolder extends RecyclerView.ViewHolder {
    private FavoriteSectionAdapter favoritesAdapter;
    public final ImageView iconView2;
    public final TextView titleView2;
    public final TextView actionButton;

    private FavoriteLoginHolder(View view) {
        super(view);
        iconView2 = (ImageView) view.findViewById(R.id.iv_icon);
        titleView2 = (TextView) view.findViewById(R.id.tv_title);
        actionButton = (TextView) view.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either may be null; the tap then does nothing.
                if (favoritesAdapter != null && favoritesAdapter.listener != null) {
                    favoritesAdapter.listener.onLoginClick();
                }
            }
        });
    }

    public static FavoriteLoginHolder create(Context ctx, ViewGroup parent, FavoriteSectionAdapter adapter) {
        FavoriteLoginHolder holder = new FavoriteLoginHolder(LayoutInflater.from(ctx)
                .inflate(R.layout.layout_my_favorite_log_in, parent, false));
        // Needed by the button's click handler; without it, taps are ignored.
        holder.favoritesAdapter = adapter;
        return holder;
    }
}
