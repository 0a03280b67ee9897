/*
 * Draws a divider under each row of a RecyclerView except header rows. getItemOffsets reserves
 * dividerHeight pixels below every non-header child and onDraw paints the same band in the divider
 * color. Both methods must use the same header test and height so the painted band stays inside
 * the reserved gap.
 */
package com.eltetix.videobox.xlresource.video.detail.viewholder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.videobox.R;

public final class HeaderSkipDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = null;
    private int dividerHeight;

    public HeaderSkipDividerDecoration(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.recycler_view_divider_color));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            // Headers reserve no gap, so drawing below one would paint over the top of the row
            // that follows.
            if (parent.getChildViewHolder(view) instanceof HeaderViewHolder) {
                continue;
            }
            // Fills the band just below each visible non-header child's bottom, which is the gap
            // that item reserved as its bottom offset.
            c.drawRect(parent.getPaddingLeft(),
                    view.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(),
                    view.getBottom() + dividerHeight,
                    paint);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For example, with a dividerHeight of 2 px a 100 px video row takes 102 px in the list,
        // while a header takes only its own height.
        if (parent.getChildViewHolder(view) instanceof HeaderViewHolder) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = dividerHeight;
        }
    }
}
