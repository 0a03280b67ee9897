/*
 * Draws a full-width divider band directly under each visible RecyclerView child in the divider
 * color. It also reserves the band's height as bottom spacing for every item, so the band fills
 * that gap instead of covering content.
 */
package com.eltetix.videobox.main.library.favorite.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.videobox.R;

public final class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
    protected Context context;
    protected Paint dividerPaint = null;
    protected int dividerHeight;

    public SimpleDividerDecoration(Context context) {
        this.context = context;
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.recycler_view_divider_color));
        // The height is read as whole pixels, which matches the int offset set in getItemOffsets.
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.search_result_moive_list_item_divider_height);
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            parent.getChildViewHolder(child);

            // The band starts at the child's bottom edge and is dividerHeight tall; for example, a
            // bottom of 120 and a height of 1 give a band from 120 to 121.
            float dividerTop = child.getBottom();
            float dividerLeft = 0;
            float dividerBottom = child.getBottom() + dividerHeight;
            float dividerRight = parent.getWidth();

            c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        parent.getChildViewHolder(view);
        // This applies to every item, including the last, so the last row also gets trailing
        // space.
        outRect.bottom = dividerHeight;
    }
}
