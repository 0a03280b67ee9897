/*
 * Base holder for ListItem rows; BaseResourceAdapter casts every holder to this type before
 * calling bindData.
 */
package com.eltetix.videobox.xlresource.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract public class BaseItemViewHolder extends RecyclerView.ViewHolder {
    public BaseItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(ListItem item);
}
