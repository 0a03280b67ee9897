/*
 * Base view holder for home feed cards, keeping the bound HomeInfo in a package-visible field that
 * subclasses read later in their click handlers. Subclasses override bind and call super first so
 * that field is current, and may override the empty onAttached and onRecycle hooks.
 */
package com.eltetix.videobox.main.home.card;

import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.main.home.HomeInfo;
import com.eltetix.videobox.main.page.FeedAdapter;

/**
 * Base holder for the cards of the home feed.
 */
public abstract class BaseCardHolder extends RecyclerView.ViewHolder {
    /**
     * Read by PlayableVideoCardHolder, which hands it to EmbeddedPlayerManager as its sender when
     * playback starts.
     */
    public FeedAdapter tracker;
    public String sourceTag;
    HomeInfo item;

    public BaseCardHolder(View itemView) {
        super(itemView);
    }

    public static View inflateItemView(ViewGroup parent, @LayoutRes int layoutRes) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // Opaque white as ARGB, so each card paints over whatever lies behind it.
        itemView.setBackgroundColor(0xffffffff);
        return itemView;
    }

    public void onAttached(RecyclerView recyclerView) {
    }

    public void onRecycle() {
    }

    /**
     * Overrides must call this so that item holds the new data before any click handler reads it.
     */
    @CallSuper
    public void bind(int position, HomeInfo item) {
        this.item = item;
    }
}
