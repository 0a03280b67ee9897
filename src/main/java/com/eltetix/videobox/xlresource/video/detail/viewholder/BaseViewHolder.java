/*
 * Common base for the detail list's view holders: subclasses bind one typed item and inflate their
 * row layouts through a shared helper.
 */
package com.eltetix.videobox.xlresource.video.detail.viewholder;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);

    /**
     * Inflates with the parent for correct layout params but without attaching, because
     * RecyclerView adds the view itself.
     */
    public static View inflateItemView(ViewGroup parent, @LayoutRes int layoutResId) {
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
    }
}
