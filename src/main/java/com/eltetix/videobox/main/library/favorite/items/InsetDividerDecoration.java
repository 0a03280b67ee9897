/*
 * Draws a horizontal band below each visible RecyclerView child and reserves that band's height as
 * bottom spacing for every item. The band runs from insetStart to the parent's right edge in the
 * divider color. The strip from 0 to insetStart is painted opaque white.
 */
package com.eltetix.videobox.main.library.favorite.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.videobox.R;

public final class InsetDividerDecoration extends RecyclerView.ItemDecoration {
    protected Context context;
    protected Paint dividerPaint;
    protected int dividerHeight;

    private float insetStart;
    private Paint backgroundPaint;
    private boolean includeLast;

    public InsetDividerDecoration(Context context) {
        this.context = context;
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.recycler_view_divider_color));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.search_result_moive_list_item_divider_height);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffffffff);

        // With insetStart at 0 the white strip has zero width, so the divider spans the full row.
        insetStart = 0.0f;

        includeLast = true;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();

        // When includeLast is false, the child with the highest index gets no drawn divider, but
        // getItemOffsets still reserves space for it.
        if (!includeLast && childCount > 0) {
            childCount -= 1;
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // Example: a child ending at y=300 with dividerHeight 2 in a list 1080 wide gets a
            // band from (0,300) to (1080,302).
            float dividerTop = child.getBottom();
            float dividerLeft = insetStart;
            float dividerBottom = child.getBottom() + dividerHeight;
            float dividerRight = parent.getWidth();

            c.drawRect(0, dividerTop, dividerLeft, dividerBottom, backgroundPaint);
            c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }
}
