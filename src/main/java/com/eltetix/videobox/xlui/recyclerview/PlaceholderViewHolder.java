/*
 * Base for holders the wrapping adapter creates itself, so its instanceof checks keep them away
 * from the inner adapter; bind does nothing.
 */
package com.eltetix.videobox.xlui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 包装adapter自身创建的ViewHolder（header/footer）的基类，用于与内部adapter的ViewHolder区分
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    public static void bind() {
    }
}
