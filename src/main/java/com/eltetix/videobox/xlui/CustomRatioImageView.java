/*
 * Image view that sets one dimension from the other using a width-to-height ratio, 16:9 by
 * default. Normally the height is derived from the width passed in; with widthFollowsHeight set,
 * the width is derived from the height instead. The derived size is always passed on as EXACTLY,
 * so that dimension ignores the parent's own mode.
 */
package com.eltetix.videobox.xlui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.gcssloop.widget.RCImageView;

/**
 * "宽高比" imageView
 */
@Deprecated
public class CustomRatioImageView extends RCImageView {

    private float ratio = 16 / (float) 9;

    private boolean widthFollowsHeight;

    public CustomRatioImageView(Context context) {
        super(context);
    }

    public CustomRatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At 16:9, a height of 900 gives 900 × 1.778 + 0.5 = 1600 px of width, and a width of 1600
        // gives 1600 / 1.778 + 0.5 = 900 px of height; the + 0.5 rounds to the nearest pixel
        // before truncation.
        if (widthFollowsHeight) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec) * ratio + 0.5f), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio + 0.5f), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Set ratio for ImageView
     *
     * @param ratio ratio = width / height
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Neither setter requests a new layout, so call them before the view is measured or request a
     * layout afterwards.
     */
    public void setWidthFollowsHeight(boolean widthFollowsHeight) {
        this.widthFollowsHeight = widthFollowsHeight;
    }

}
