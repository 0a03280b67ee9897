/*
 * Binds a "more" row whose ListItem carries an Integer. Tapping the row sends that integer to the
 * adapter callback as the action value, with no item.
 */
package com.eltetix.videobox.main.library.favorite.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.videobox.R;
import com.eltetix.videobox.xlresource.adapter.BaseItemViewHolder;
import com.eltetix.videobox.xlresource.adapter.ListItem;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;

public final class MovieMoreViewHolder extends BaseItemViewHolder {
    public static MovieMoreViewHolder create(ViewGroup parent, ItemActionCallback adapter) {
        return new MovieMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_movie_more_view, parent, false), adapter);
    }

    private ItemActionCallback adapter;
    private int position;

    private MovieMoreViewHolder(View itemView, ItemActionCallback adapter) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The value sent is whatever the last bindData stored, or 0 before any bind.
                MovieMoreViewHolder.this.adapter.onItemAction(MovieMoreViewHolder.this.position, null);
            }
        });
    }

    @Override
    public final void bindData(ListItem item) {
        // item.data must be an Integer: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        position = (Integer) item.data;
    }
}
