/*
 * Sets grid item offsets from a SpacingConfig. Horizontal spacing is split so that every column
 * gets the same total inset. Vertical offsets depend on whether the item sits in the only, first,
 * last or a middle row. Row and column come from the item position and spanCount, and the row
 * count comes from the adapter's item count, so spanCount must be positive.
 */
package com.eltetix.videobox.xlui.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 设置网格Item间的间隙：左右均分间隙，上下按所在行设置偏移
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private SpacingConfig config;

    public GridSpacingDecoration(SpacingConfig config) {
        this.config = config;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition < 0) {
            // adapter位置无效时改用layout位置
            itemPosition = parent.getChildLayoutPosition(view);
        }

        int column = itemPosition % config.spanCount; // 列

        int spacing = config.spacing;

        // With spacing 30 and spanCount 3, columns 0, 1 and 2 get left/right of 0/20, 10/10 and
        // 20/0, so each column loses 20 and every gap between neighbours is 30.
        outRect.left = spacing * column / config.spanCount;
        outRect.right = spacing - (column + 1) * spacing / config.spanCount;

        int row = itemPosition / config.spanCount;

        int totalItemSize = parent.getAdapter().getItemCount();

        // 向上取整得到总行数
        int totalRow = (totalItemSize + config.spanCount - 1) / config.spanCount;

        // A single row takes only the top offset. Otherwise, e.g. 7 items in 3 columns make 3
        // rows: row 0 gets topOffset and middleBottomOffset, row 1 gets only middleBottomOffset,
        // and row 2 gets only bottomOffset.
        if (totalRow == 1) {
            outRect.top = config.topOffset;
            outRect.bottom = 0;
        } else if (row == totalRow - 1) {
            // 最后一行
            outRect.top = 0;
            outRect.bottom = config.bottomOffset;
        } else if (row == 0) {
            outRect.top = config.topOffset;
            outRect.bottom = config.middleBottomOffset;
        } else {
            outRect.top = 0;
            outRect.bottom = config.middleBottomOffset;
        }

    }

    /**
     * Read on every offset pass. spacing is the total gap between columns, and the three offsets
     * apply per row as chosen above.
     */
    public static final class SpacingConfig {
        public int spacing;

        public int spanCount;

        public int topOffset;

        public int bottomOffset;

        public int middleBottomOffset;
    }
}
