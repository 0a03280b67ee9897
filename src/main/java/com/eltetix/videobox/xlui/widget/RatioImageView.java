/*
 * Image view that sizes one side from the other using ratio, which starts at about 16:9. By
 * default the height becomes the incoming width divided by ratio; with widthFollowsHeight set, the
 * width becomes the incoming height times ratio.
 */
package com.eltetix.videobox.xlui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RatioImageView extends AppCompatImageView {
    private float ratio = 1.7777778f;
    private boolean widthFollowsHeight;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RatioImageView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.widthFollowsHeight) {
            // Uses the size carried by the incoming spec whatever its mode. Adding 0.5 before
            // truncating rounds: a width of 1080 gives 1080 / 1.7777778 = 607.5, which becomes
            // 608.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((((float) MeasureSpec.getSize(heightMeasureSpec)) * this.ratio) + 0.5f), 1073741824), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ((((float) MeasureSpec.getSize(widthMeasureSpec)) / this.ratio) + 0.5f), 1073741824));
        }
    }

    /**
     * Neither setter requests a layout; the new value applies at the next measure.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Writes straight into the existing layout params, so they must already be set, and the change
     * shows only after the next layout.
     */
    public void setWidth(int width) {
        getLayoutParams().width = width;
    }

    public void setWidthFollowsHeight(boolean widthFollowsHeight) {
        this.widthFollowsHeight = widthFollowsHeight;
    }
}
