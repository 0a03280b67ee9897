/*
 * Base RecyclerView holder that keeps the last bound media item in the public item field;
 * subclasses extend bind to draw that item.
 */
package com.eltetix.videobox.xlresource;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.common.model.MediaItem;

/**
 * Video List Item ViewHolder
 */

abstract public class ResourceViewHolder<T extends MediaItem> extends RecyclerView.ViewHolder {
    public T item;

    public ResourceViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position, T item) {
        this.item = item;
    }
}
