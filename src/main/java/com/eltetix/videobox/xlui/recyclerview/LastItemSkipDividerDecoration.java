/*
 * Divider decoration that gives the adapter's last item no offset, so no divider space trails the
 * list, while every other item keeps the usual divider offsets.
 */
package com.eltetix.videobox.xlui.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 最后一个Item不保留分割线的间距
 */
public final class LastItemSkipDividerDecoration extends DividerItemDecoration {
    public LastItemSkipDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            // Zeroing all four sides removes the divider gap for this item only.
            outRect.set(0, 0, 0, 0);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
